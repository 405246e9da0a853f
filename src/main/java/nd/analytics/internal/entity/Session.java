/*
 * Plain data holder for a uid with start and stop values.
 */
package nd.analytics.internal.entity;

public class Session {
	public long uid;
	public long start;
	public long stop;
}
