/*
 * Plain data holder pairing an event id and label with a count and time.
 */
package nd.analytics.internal.entity;

public class EventAcc {
	public int eventId;
	public String label;
	public long count;
	
	public long time;
	
	public int moduleId = 0;
}
