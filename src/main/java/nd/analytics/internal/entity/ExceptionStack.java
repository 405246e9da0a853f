/*
 * Plain data holder for a version, a time and text content.
 */
package nd.analytics.internal.entity;

public class ExceptionStack {
	public String version;
	public long time;
	public String content;
}
