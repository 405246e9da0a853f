/*
 * Forwards an account-information report to NdAnalyticsImpl.postAccountInformation. The impl is
 * held weakly, so a call after it is collected does nothing; synchronized serializes calls on one
 * instance.
 */
package nd.analytics.internal;

import android.content.Context;

import java.lang.ref.WeakReference;

public class SessionAccountInformation {

	private WeakReference<NdAnalyticsImpl> mImplRef;

	public SessionAccountInformation(NdAnalyticsImpl impl) {
		mImplRef = new WeakReference<NdAnalyticsImpl>(impl);
	}

	public synchronized void startAccontInformation(Context context) {
		onStartAccountInformation();
	}

	// 账户信息上报
	private void onStartAccountInformation() {
		NdAnalyticsImpl impl = mImplRef.get();
		if (impl != null) {
			impl.postAccountInformation();
		}
	}
}
