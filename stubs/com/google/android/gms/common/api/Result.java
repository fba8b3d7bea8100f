// Stand-in for Google Play services base (play-services-base, not served on Maven Central):
// the outcome of an API call.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
