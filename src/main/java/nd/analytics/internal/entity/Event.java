/*
 * Plain mutable data holder for one event record with uid, session, time and payload fields;
 * moduleId defaults to 0.
 */
package nd.analytics.internal.entity;

import java.util.Map;

public class Event {
	public long uid;
	public long session;
	public long time;
	
	public int eventId;
	public String label;
	public String extra;
	public Map<String, String> map;
	public String params;
	public int netType;
	
	public int moduleId = 0;
}
