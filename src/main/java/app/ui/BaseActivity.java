/*
 * A base activity that runs a fixed creation sequence in onCreate, which subclasses shape by
 * overriding hook methods that are empty or return defaults here. Between onStart and onStop a
 * connectivity receiver refreshes BaseFragment children once the connection returns. Between
 * onResume and onPause a command receiver on BroadcastDispatcher passes commands on to onCommand.
 * The launchAllowed flag stops a second outside activity from starting until the next onResume.
 * Resource loading through ResourceManager either falls back through onResourceFallback or reports
 * through onResourceLoaded, which is posted to the UI thread as onResourceReady.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jallevia.app.silax.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.List;

import app.broadcast.BroadcastDispatcher;

import vn.norvavan.support.appinfo.ResourceItem;
import vn.norvavan.support.appinfo.ResourceManager;
import vn.norvavan.support.helper.DeviceHelper;
import vn.norvavan.support.loader.image.ImageLoader;
import vn.norvavan.support.util.NetworkUtil;
import vn.norvavan.support.util.Util;

public abstract class BaseActivity extends AppCompatActivity implements ResourceManager.OnResourceLoadListener {
    private static final String TAG = "a";

    /**
     * Set by a broadcast that finds no connection and cleared by the next one that finds it, so
     * fragments refresh only after a lost-then-restored change, not on every broadcast.
     */
    private boolean pendingRefresh;
    /**
     * Cleared by a successful launch in sendEmail or startActivityOnce and set again in onResume.
     */
    private boolean launchAllowed = true;

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!NetworkUtil.hasInternetConnection(getApplicationContext())) {
                pendingRefresh = true;
            } else {
                if (pendingRefresh) {
                    pendingRefresh = false;
                    refreshFragments();
                }
            }
        }
    };
    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, which is rejected as an invalid command.
            int cmd = intent.getIntExtra("vn.norvavan.app.support.cmd", 0);
            if (cmd == 0) {
                Log.w("xxx", "onReceive NewsReceiver receive a broadcast with invalid command");
                return;
            }
            handleCommand(cmd, intent);
        }
    };


    private void checkAppResource() {
        if (!shouldCheckResources())
            return;

        String[] keys = getResourceKeys();
        // With no keys, no loader is created and the fallback runs at once.
        if (keys == null || keys.length < 1) {
            onResourceFallback();
            return;
        }
        Log.i(TAG, "checkAppResource() called");
        ResourceManager resourceManager = new ResourceManager();
        int status = resourceManager.startLoadingResource(this, this, keys);
        // Statuses 1, -10 and -1 lead to the fallback; any other status is only logged.
        if (status == 1 || status == -10 || status == -1) {
            Log.e(TAG, "Resource not ready. use default");
            onResourceFallback();
        } else
            Log.e(TAG, "Resource ready. code: " + status);
    }

    private void handleCommand(int cmd, Intent intent) {
        switch (cmd) {
            // Command 1 stops here and never reaches onCommand.
            case 1:

                break;
            default:
                onCommand(cmd, intent);
                break;
        }
    }

    protected void applyTheme() {
        int themeResId = getThemeResId();
        // Zero or negative keeps the theme from the manifest; onCreate calls this before
        // super.onCreate.
        if (themeResId > 0)
            setTheme(themeResId);
    }

    public boolean isIntentResolvable(Intent intent) {
        List<ResolveInfo> apps = getPackageManager().queryIntentActivities(intent, 0);
        return Util.isListValid(apps);
    }

    protected boolean isCreateAllowed(Bundle savedInstanceState) {
        return true;
    }

    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // When nothing has focus, the decor root view supplies the window token, so the hide still
        // targets this window.
        View focus = getCurrentFocus();
        if (focus != null) {
            focus.clearFocus();
        } else {
            focus = getWindow().getDecorView().getRootView();
        }
        inputManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    protected int getLayoutResId() {
        return 0;
    }

    public int getThemeResId() {
        return 0;
    }

    protected void beforeContentView() {

    }

    protected void initImageLoader() {
        try {
            ImageLoader.getInstance().init(vn.norvavan.support.loader.image.Util.getDiskCacheDir(this, "cache"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    protected void onContentSet() {

    }

    protected void bindListeners() {

    }

    /**
     * Returning true skips the whole content setup in onCreate, layout included, and runs only
     * onRestore and afterCreate.
     */
    protected boolean shouldRestoreOnly(Bundle savedInstanceState) {
        return false;
    }

    /**
     * A negative value makes onCreate report it and stop after the layout is set.
     */
    protected int getInitialResult(Bundle savedInstanceState) {
        return 0;
    }

    public boolean isActivityAlive() {
        // isDestroyed exists only from API 17, so older versions check finishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            return !(isFinishing() || isDestroyed());
        else
            return !isFinishing();
    }

    protected void afterCreate() {

    }

    protected void onResourceReady(ResourceItem item, Bitmap drawable) {

    }

    public void onResourceFallback() {

    }

    protected void beforeInit() {

    }

    protected void onRestore(Bundle savedInstanceState) {

    }

    protected void reportInvalid(int code) {
        // A code of -2 gives the message "Invalid!!!-2".
        String errorMessage = "Invalid!!!" + code;

        showMessage(errorMessage);
    }

    protected void refreshFragments() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (Util.isListValid(fragments)) {
            for (Fragment f : fragments) {
                // Only BaseFragment children are refreshed; other fragments are passed over.
                if (f instanceof BaseFragment)
                    ((BaseFragment) f).refresh();
            }
        }
    }

    protected boolean onCommand(int cmd, Intent intent) {
        // override this when necessary
        return true;
    }

    protected String[] getResourceKeys() {
        return null;
    }

    protected boolean shouldCheckResources() {
        return true;
    }

    protected void checkResources() {
        if (shouldCheckResources())
            checkAppResource();
    }

    protected void onRestoreState(Bundle savedInstanceState) {

    }

    public void sendFeedback() {
        // The format string gets three arguments: manufacturer, OS version and a fixed app version
        // string.
        sendEmail(getString(R.string.text_feedback_to),
                getString(R.string.text_feedback_subject),
                String.format(getString(R.string.text_feedback_content),
                        DeviceHelper.getManufacturer(), DeviceHelper.getOSVersion(), "1.2.4"));
    }

    public void sendEmail(String to, String subject, String message) {
        if (!launchAllowed)
            return;

        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the matching apps to email clients.
        intent.setType("message/rfc822");

        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);

        // The flag is cleared only when some app can handle the intent, so a failed attempt does
        // not block later ones.
        if (isIntentResolvable(intent)) {
            launchAllowed = false;
            startActivity(intent);
        } else
            showMessage(getString(R.string.msg_no_activity_found));
    }

    protected void initFragments(Bundle savedInstanceState) {

    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getFragments() != null) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                // Fragments are asked in list order, and the first BaseFragment that returns true
                // consumes the press.
                if (f instanceof BaseFragment) {
                    if (((BaseFragment) f).handleBackPressed())
                        return;
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These three steps run before super.onCreate, so the theme is set before the window is
        // built.
        beforeInit();

        initImageLoader();
        applyTheme();

        if (!isCreateAllowed(savedInstanceState)) {
            // Passing null drops the saved state, so no fragments are restored; returning here
            // also skips afterCreate.
            super.onCreate(null);
            return;
        } else
            super.onCreate(savedInstanceState);

        if (shouldRestoreOnly(savedInstanceState)) {
            // Content and resource setup are skipped on this path, but afterCreate still runs.
            onRestore(savedInstanceState);
        } else {
            beforeContentView();

            int layoutId = getLayoutResId();
            if (layoutId > 0)
                setContentView(layoutId);

            int reportResult = getInitialResult(savedInstanceState);
            if (reportResult < 0) {
                reportInvalid(reportResult);
                // This return also skips afterCreate.
                return;
            }

            // The order matters: BaseContractActivity finds its views in onContentSet, which runs
            // after setContentView, and builds its fragment in initFragments.
            onRestoreState(savedInstanceState);

            onContentSet();

            bindListeners();

            initData();

            initFragments(savedInstanceState);

            onDataReady();

            checkResources();
        }

        afterCreate();
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // Pairs with the registration in onResume; the catch covers a receiver that is not
            // registered.
            if (commandReceiver != null)
                BroadcastDispatcher.getInstance(this).unregisterReceiver(commandReceiver);
        } catch (IllegalArgumentException e) {
            // keep safe
        }
    }

    @Override
    public void onResourceLoaded(ResourceItem item, Bitmap bmp) {
        // Whatever thread delivers the result, onResourceReady runs on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onResourceReady(item, bmp);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        launchAllowed = true;

        BroadcastDispatcher.getInstance(this).registerReceiver(commandReceiver, new IntentFilter("vn.norvavan.app.support.intent.action.news_service_rsp"));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered on the context itself for the system broadcast, not through
        // BroadcastDispatcher, and removed in onStop.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (connectivityReceiver != null)
                unregisterReceiver(connectivityReceiver);
        } catch (IllegalArgumentException e) {
            // keep safe
        }
    }

    protected void initData() {

    }

    public void onDataReady() {

    }

    public void showDialog(CharSequence message, DialogInterface.OnClickListener callback) {
        // Nothing is shown once the activity is finishing.
        if (isFinishing())
            return;

        AlertDialog.Builder dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        dialog.setMessage(message);
        dialog.setPositiveButton(getString(vn.norvavan.support.R.string.ok), callback);
        dialog.setNegativeButton(getString(vn.norvavan.support.R.string.cancel), null);
        dialog.show();
    }

    public void showMessage(CharSequence message) {
        showSnackbar(message, Snackbar.LENGTH_SHORT, null, null);
    }


    public void showSnackbar(CharSequence text, int length, String action, View.OnClickListener listener) {
        // The content frame is the Snackbar anchor; without it, no message is shown.
        View root = getWindow().getDecorView().findViewById(android.R.id.content);
        if (root == null)
            return;

        Snackbar snackbar = Snackbar.make(root, text, length);
        snackbar.getView().setBackgroundColor(Color.BLACK);
        // An action is added only for non-empty text, and a null listener is replaced by one that
        // does nothing, so the button still shows and a tap only dismisses.
        if (action != null && action.length() > 0)
            snackbar.setAction(action, listener == null ? (view) -> {
            } : listener);
        snackbar.show();
    }

    public void startActivityOnce(Intent intent) {
        // Same guard as sendEmail: only the first call after onResume starts an activity.
        if (!launchAllowed)
            return;

        launchAllowed = false;
        startActivity(intent);
    }
}
