/*
 * Forwards a task-reward report to NdAnalyticsImpl.postTaskReward through a weak reference, doing
 * nothing once the impl is collected; calls on one instance are serialized.
 */
package nd.analytics.internal;

import android.content.Context;

import java.lang.ref.WeakReference;

public class SessionTaskReward {

	private WeakReference<NdAnalyticsImpl> mImplRef;
	
	public SessionTaskReward(NdAnalyticsImpl impl) {
		mImplRef = new WeakReference<NdAnalyticsImpl>(impl);
	}
	
	public synchronized void startTaskReward(Context context){
		onStartTaskReward();
	}
	
	//任务奖励事件上报
	private void onStartTaskReward(){
		NdAnalyticsImpl impl = mImplRef.get();
		if (impl != null) {
			impl.postTaskReward();
		}
	}
	
}
