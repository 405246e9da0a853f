/*
 * Forwards an enter-game report to NdAnalyticsImpl.postEnterInformation through a weak reference,
 * doing nothing once the impl is collected; calls on one instance are serialized.
 */
package nd.analytics.internal;

import android.content.Context;

import java.lang.ref.WeakReference;

public class SessionEnter {
	
	private WeakReference<NdAnalyticsImpl> mImplRef;
	
	public SessionEnter(NdAnalyticsImpl impl) {
		mImplRef = new WeakReference<NdAnalyticsImpl>(impl);
	}
	
	public synchronized void startEnterInformation(Context context){
		onStartEnterInformation();
	}
	
	//进入游戏事件上报
	private void onStartEnterInformation(){
		NdAnalyticsImpl impl = mImplRef.get();
		if (impl != null) {
			impl.postEnterInformation();
		}
	}
}
