/*
 * Dialog click listener whose onClick does nothing, shared through one static instance; the
 * private constructor stops other code from creating more.
 */
package app.ads;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();


    private NoOpClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
