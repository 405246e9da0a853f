/*
 * Tracks one analytics session with a reference count. The first start either resumes the stored
 * relay session or begins a new one and posts startup. stop saves the current session's id and end
 * time so the next start can resume it. A stored session older than Constant.continueSessionMills
 * is deleted and posted through postSession before the new one begins.
 */
package nd.analytics.internal;

import android.content.Context;

import java.lang.ref.WeakReference;

import nd.analytics.internal.entity.Session;

public class SessionRelayer {
	private WeakReference<NdAnalyticsImpl> mImplRef;
	private int refCount = 0;
	private long sessionId = 0;

	public SessionRelayer(NdAnalyticsImpl impl) {
		mImplRef = new WeakReference<NdAnalyticsImpl>(impl);
	}

	public synchronized void start(Context context) {
		// Only the first start after a stop does any work; nested starts just raise the count.
		refCount++;
		if (refCount > 1) {
			return;
		}
		long curTime = System.currentTimeMillis();
		//判断是否是继续上次的session
		Session lastSession = _resumeLastSession(curTime);
		if (lastSession == null) {
			LogUtil.log("91Analytics", "Start new session.");
			// A new session's id is its start time in milliseconds.
			sessionId = curTime;
			onStartup();
		} else {
			LogUtil.log("91Analytics", "Resume last session.");
			// A resumed session keeps its stored begin as the id, so the same id carries on.
			sessionId = lastSession.start;
		}
	}

	private void onStartup() {
		NdAnalyticsImpl impl = mImplRef.get();
		if (impl != null) {
			impl.postStartup();
		}
	}

	private void onNewSession(Session lastSession) {
		NdAnalyticsImpl impl = mImplRef.get();
		if (impl != null) {
			impl.postSession(lastSession);
		}
	}

	public synchronized void stop(Context context) {
		if (refCount <= 0) {
			return;
		}
		// Resets the count to zero whatever its value, so one stop closes the session after
		// several starts.
		refCount = 0;
		LogUtil.log("91Analytics", "Stop session.");
		// Saves sessionId as the begin time, so a resumed session keeps its original start.
		_recordRelaySession(sessionId, System.currentTimeMillis());
		sessionId = 0;
	}

	public synchronized long getSessionId() {
		return sessionId;
	}

	//判断是否需要继续上次的session 需要的话返回上次的session
	private Session _resumeLastSession(long curTime) {
		Session lastSession = NdPreferenceFile.getTmpSession();
		if (lastSession != null) {
			// A clock earlier than the stored stop discards the session without posting it.
			if (curTime < lastSession.stop) {
				// timestamp exception, session invalid.
				_deleteRelaySession(lastSession.start, lastSession.stop);
				return null;
			}

			// For example, with a 30,000 ms window and a stored stop at T, a start at T+10,000
			// resumes. A start at T+40,000 deletes the stored session, posts it and begins a new
			// one.
			if (curTime - lastSession.stop < Constant.continueSessionMills) {
				// The stored session is not deleted on resume; the next stop overwrites it.
				return lastSession;
			} else {
				// session invalid.
				_deleteRelaySession(lastSession.start, lastSession.stop);
				onNewSession(lastSession);
			}
		}
		return null;
	}

	private void _recordRelaySession(long sessionStart, long sessionStop) {
		NdPreferenceFile.recordTmpSession(sessionStart, sessionStop,
				Constant.uid);
	}

	private void _deleteRelaySession(long sessionStart, long sessionStop) {
		NdPreferenceFile.deleteTmpSession(sessionStart, sessionStop);
	}
}
