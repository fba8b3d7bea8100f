package ads;

import com.google.android.gms.ads.AdRequest;

/**
 * One ad load's request; the loader is given its request data.
 */
public final class AdLoadRequest {
    private final AdRequest requestData;

    public AdLoadRequest(AdRequest requestData) {
        this.requestData = requestData;
    }

    public AdRequest getRequestData() {
        return requestData;
    }
}
