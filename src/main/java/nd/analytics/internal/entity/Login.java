/*
 * Plain data holder for a uid, a time and a network type.
 */
package nd.analytics.internal.entity;

public class Login {
	public long uid;
	public long time;
	public int netType;
}
