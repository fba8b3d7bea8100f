/*
 * Dialog click listener that writes the clicked index into a shared AtomicInteger, so any code
 * holding the same counter can read the last choice.
 */
package app.ads;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicInteger;

public final class ValueSettingListener implements DialogInterface.OnClickListener {
    public final AtomicInteger value;


    public ValueSettingListener(AtomicInteger value) {
        this.value = value;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        value.set(which);
    }
}
