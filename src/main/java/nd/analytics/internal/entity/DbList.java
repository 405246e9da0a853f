/*
 * Pairs a batch of buffered rows with MaxId; -1 means nothing was read.
 */
package nd.analytics.internal.entity;

import java.util.List;

public class DbList<T> {
	public long MaxId;
	public List<T> list;
	
	public DbList() {
		MaxId = -1;
	}
}
