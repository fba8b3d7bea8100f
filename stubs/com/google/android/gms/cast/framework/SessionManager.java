// Stand-in for the Google Cast SDK (play-services-cast-framework, not served on Maven Central):
// holds the current session (one exists only while a Cast route is picked) and tells the
// listeners as sessions start and end.
package com.google.android.gms.cast.framework;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Session IDs are made locally as "session-" plus a counter, where the Cast SDK takes them from
 * the receiver, and listeners are told only of starts and ends, never of failures, suspensions or
 * resumptions.
 */
public class SessionManager {
    private final List<SessionManagerListener<CastSession>> mListeners = new CopyOnWriteArrayList<>();
    private CastSession mCurrentSession;
    private int mSessionCount;

    SessionManager() {}

    public CastSession getCurrentCastSession() {
        return mCurrentSession;
    }

    @SuppressWarnings("unchecked")
    public <T> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        if (listener != null && sessionClass.isAssignableFrom(CastSession.class) && !mListeners.contains(listener))
            mListeners.add((SessionManagerListener<CastSession>) listener);
    }

    public <T> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        mListeners.remove(listener);
    }

    void startSession() {
        if (mCurrentSession != null) return;
        CastSession session = new CastSession("session-" + (++mSessionCount));
        for (SessionManagerListener<CastSession> l : mListeners) l.onSessionStarting(session);
        mCurrentSession = session;
        for (SessionManagerListener<CastSession> l : mListeners) l.onSessionStarted(session, session.getSessionId());
    }

    void endSession() {
        CastSession session = mCurrentSession;
        if (session == null) return;
        for (SessionManagerListener<CastSession> l : mListeners) l.onSessionEnding(session);
        mCurrentSession = null;
        session.disconnect();
        for (SessionManagerListener<CastSession> l : mListeners) l.onSessionEnded(session, 0);
    }
}
