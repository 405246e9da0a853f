/*
 * Forwards a task-accept report to NdAnalyticsImpl.postTask through a weak reference, doing
 * nothing once the impl is collected; calls are serialized.
 */
package nd.analytics.internal;

import android.content.Context;

import java.lang.ref.WeakReference;

public class SessionTask {

private WeakReference<NdAnalyticsImpl> mImplRef;
	
	public SessionTask(NdAnalyticsImpl impl) {
		mImplRef = new WeakReference<NdAnalyticsImpl>(impl);
	}
	
	public synchronized void startTask(Context context){
		onStartTask();
	}
	
	//任务接受事件上报
	private void onStartTask(){
		NdAnalyticsImpl impl = mImplRef.get();
		if (impl != null) {
			impl.postTask();
		}
	}
}
