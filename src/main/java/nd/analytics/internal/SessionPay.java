/*
 * Forwards a payment report to NdAnalyticsImpl.postPayInformation through a weak reference, doing
 * nothing once the impl is collected; calls on one instance are serialized.
 */
package nd.analytics.internal;

import android.content.Context;

import java.lang.ref.WeakReference;

public class SessionPay {

	private WeakReference<NdAnalyticsImpl> mImplRef;
	
	public SessionPay(NdAnalyticsImpl impl) {
		mImplRef = new WeakReference<NdAnalyticsImpl>(impl);
	}
	
	public synchronized void startPayInformation(Context context){
		onStartPayInformation();
	}
	
	//支付信息上报
	private void onStartPayInformation(){
		NdAnalyticsImpl impl = mImplRef.get();
		if (impl != null) {
			impl.postPayInformation();
		}
	}
}
