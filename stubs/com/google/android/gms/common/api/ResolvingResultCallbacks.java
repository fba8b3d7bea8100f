// Stand-in for Google Play services base (play-services-base, not served on Maven Central):
// splits a result into success and failure. The stand-in has no resolutions to offer, so every
// failure is unresolvable.
package com.google.android.gms.common.api;

import android.app.Activity;

public abstract class ResolvingResultCallbacks<R extends Result> implements ResultCallback<R> {
    protected ResolvingResultCallbacks(Activity activity, int requestCode) {
    }

    @Override
    public final void onResult(R result) {
        Status status = result.getStatus();
        if (status.isSuccess()) onSuccess(result);
        else onUnresolvableFailure(status);
    }

    public abstract void onSuccess(R result);

    public abstract void onUnresolvableFailure(Status status);
}
