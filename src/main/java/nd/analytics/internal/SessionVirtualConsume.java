/*
 * Forwards a virtual-consumption report to NdAnalyticsImpl.postVirtual through a weak reference,
 * doing nothing once the impl is collected; calls on one instance are serialized.
 */
package nd.analytics.internal;

import android.content.Context;

import java.lang.ref.WeakReference;

public class SessionVirtualConsume {
	private WeakReference<NdAnalyticsImpl> mImplRef;

	public SessionVirtualConsume(NdAnalyticsImpl impl) {
		mImplRef = new WeakReference<NdAnalyticsImpl>(impl);
	}

	public synchronized void startVirtualConsume(Context context) {
		onStartVirtualConsume();
	}

	// 虚拟消费上报
	private void onStartVirtualConsume() {
		NdAnalyticsImpl impl = mImplRef.get();
		if (impl != null) {
			impl.postVirtual();
		}
	}
}
