package app.ads;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

/**
 * API 26: the network type is the data network's, which needs READ_PHONE_STATE; without that
 * permission it is unknown (0). Public so the later levels can build on it.
 */
public class VersionCompatApi26 extends VersionCompatApi24 {

    @Override
    public int getNetworkType(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDataNetworkType();
    }
}
