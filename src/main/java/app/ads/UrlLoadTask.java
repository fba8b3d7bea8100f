/*
 * Background task that hands its URL to a wm0 loader built with a user agent.
 */
package app.ads;

import android.content.Context;

import app.services.ServiceRegistry;

import com.google.android.gms.internal.ads.wm0;

public final class UrlLoadTask extends BackgroundTask {

    private final wm0 loader;
    private final String url;

    public UrlLoadTask(Context context, String userAgentTag, String url) {
        // The user agent is looked up once, from the context and tag, when the task is built
        // rather than when it runs.
        String userAgent = ServiceRegistry.utilities().getUserAgent(context, userAgentTag);
        this.loader = new wm0(userAgent);
        this.url = url;
    }

    @Override
    public final void execute() {
        loader.q(url);
    }
}
