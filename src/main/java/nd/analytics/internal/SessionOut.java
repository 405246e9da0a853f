/*
 * Reports the player-out event either at once or after a 30-second delay, with the shared flag
 * Constant.isOut making sure the delayed post happens only if nothing marked the player out first.
 * startOut(false) sets the flag and posts immediately. startOut(true) calls
 * NdAnalytics.onOutinformation and then starts a countdown whose finish posts only if the flag is
 * still false.
 */
package nd.analytics.internal;

import android.content.Context;
import android.os.CountDownTimer;

import java.lang.ref.WeakReference;

import nd.analytics.NdAnalytics;
import nd.analytics.internal.entity.Session;

public class SessionOut {
	private WeakReference<NdAnalyticsImpl> mImplRef1;
	private MyCount mc;

	public SessionOut(NdAnalyticsImpl impl) {
		mImplRef1 = new WeakReference<NdAnalyticsImpl>(impl);
	}

	public synchronized void startOut(Context context, boolean isOut) {

		if (isOut) {
			NdAnalytics.onOutinformation(context);
		} else {
			Constant.isOut = true;
		}

		if (!isOut) {
			onStartOut();
		} else {
			// Counts down 30,000 ms in 1,000 ms ticks. onTick is empty, so only onFinish matters.
			// A new call replaces the reference to any earlier timer.
			mc = new MyCount(30000, 1000);
			mc.start();
		}
	}

	// 玩家退出事件
	private void onStartOut() {
		// Setting the flag here makes any pending countdown skip its post when it finishes.
		Constant.isOut = true;

		NdAnalyticsImpl impl = mImplRef1.get();
		if (impl != null) {
			impl.postOut();
		}
	}

	/**
	 * Returns the stored relay session if it ended less than Constant.continueSessionMills before
	 * curTime. Otherwise it deletes the stored session, also when the clock reads earlier than its
	 * stop, and returns null without posting anything.
	 */
	private Session _resumeLastSession(long curTime) {
		Session lastSession = NdPreferenceFile.getTmpSession();
		if (lastSession != null) { //上次階段數據存在
			if (curTime < lastSession.stop) { //當前時間不能早於上次接力會話結束時間
				// timestamp exception, session invalid.
				_deleteRelaySession(lastSession.start, lastSession.stop);
				return null;
			}

			if (curTime - lastSession.stop < Constant.continueSessionMills) {

				return lastSession;
			} else {
				// session invalid.
				_deleteRelaySession(lastSession.start, lastSession.stop);
			}
		}
		return null;
	}

	private void _deleteRelaySession(long sessionStart, long sessionStop) {
		NdPreferenceFile.deleteTmpSession(sessionStart, sessionStop);
	}

	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			if (!Constant.isOut) {
				onStartOut();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

	}
}
