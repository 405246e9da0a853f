/*
 * Forwards a no-recharge report to NdAnalyticsImpl.postnorecharge through a weak reference, doing
 * nothing once the impl is collected; calls on one instance are serialized.
 */
package nd.analytics.internal;

import android.content.Context;

import java.lang.ref.WeakReference;

public class SessionNorecharge {

	private WeakReference<NdAnalyticsImpl> mImplRef;

	 public SessionNorecharge(NdAnalyticsImpl impl) {
		mImplRef = new WeakReference<NdAnalyticsImpl>(impl);
	 }

	public synchronized void startNorecharge(Context context) {
		onStartNorecharge();
	}
	private void onStartNorecharge() {
		 NdAnalyticsImpl impl = mImplRef.get();
		 if (impl != null) {
			 impl.postnorecharge();
		 }
	}

}
