// Stand-in for the Google Cast SDK (play-services-cast-framework, not served on Maven Central):
// the full-screen Cast controller; apps replace its layout (cast_expanded_controller_activity)
// with their own.
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import vn.norvavan.support.R;

public class ExpandedControllerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cast_expanded_controller_activity);
    }
}
