/*
 * Plain data holder for a string uid and two long fields, GameOut and start.
 */
package nd.analytics.internal.entity;

public class OutData {
	public String uid;
	public long GameOut;
	public long start;
}
