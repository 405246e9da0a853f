/*
 * Forwards a role-information report to NdAnalyticsImpl.postRoleInformation through a weak
 * reference, doing nothing once the impl is collected; calls on one instance are serialized.
 */
package nd.analytics.internal;

import android.content.Context;

import java.lang.ref.WeakReference;

public class SessionRoleInformation {
	
	private WeakReference<NdAnalyticsImpl> mImplRef;
	
	public SessionRoleInformation(NdAnalyticsImpl impl) {
		mImplRef = new WeakReference<NdAnalyticsImpl>(impl);
	}
	
	public synchronized void startRoleInformation(Context context){
		onStartRoleInformation();
	}
	
	//角色信息上报
	private void onStartRoleInformation(){
		NdAnalyticsImpl impl = mImplRef.get();
		if (impl != null) {
			impl.postRoleInformation();
		}
	}
}
