// Stand-in for the Google Cast SDK (play-services-cast-framework, not served on Maven Central):
// a connection to the receiver on the picked route, with its media client.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession {
    private final String mSessionId;
    private final RemoteMediaClient mClient = new RemoteMediaClient();
    private boolean mConnected = true;

    CastSession(String sessionId) {
        mSessionId = sessionId;
    }

    String getSessionId() {
        return mSessionId;
    }

    void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Null once the session has ended.
     */
    public RemoteMediaClient getRemoteMediaClient() {
        return mConnected ? mClient : null;
    }
}
