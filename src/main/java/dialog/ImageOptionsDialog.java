/*
 * Builds the options dialog in code from a vertical LinearLayout with a label and SeekBar per
 * effect; no layout file is used. The three bars live in fields so that any single slider change
 * can re-read all of them and send the full set of values at once. Listener choice happens on each
 * change, so setListener may be called before or after the dialog is shown.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jallevia.app.silax.R;

import app.filter.FilterSettings;
import vn.norvavan.support.util.Converter;

/**
 * Three sliders (blur radius, dim, greyscale) seeded from the saved effects; every change goes to
 * the listener, and the dismissal to the host activity when it listens for it.
 */
public class ImageOptionsDialog extends DialogFragment implements SeekBar.OnSeekBarChangeListener {
    public interface ImageOptionsListener {
        void onEffectParamsChanged(float blurRadius, float dim, float greyscale);
    }

    /** Blur radius in pixels; dim and greyscale run 0..1 in hundredths. */
    private static final int MAX_BLUR = 25;
    private static final int MAX_LEVEL = 100;

    /**
     * Only set through setListener; while it is null, onProgressChanged falls back to the host
     * activity if that implements ImageOptionsListener.
     */
    private ImageOptionsListener listener;
    /**
     * Created in onCreateDialog; onProgressChanged reads all three, so it needs every bar to exist
     * before it runs.
     */
    private SeekBar blurBar;
    private SeekBar dimBar;
    private SeekBar greyscaleBar;

    public void setListener(ImageOptionsListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp of padding on every side, converted to pixels and rounded to a whole pixel.
        int pad = Math.round(Converter.dpToPx(context, 16));
        root.setPadding(pad, pad, pad, pad);
        blurBar = addSlider(root, R.string.options_blur, MAX_BLUR, Math.round(FilterSettings.INSTANCE.getBlurRadius()));
        // Saved levels are stored as 0..1 and scaled to the bar: a dim of 0.37 gives round(37.0) =
        // 37. Blur is only rounded, so 12.6 px starts at 13.
        dimBar = addSlider(root, R.string.options_dim, MAX_LEVEL, Math.round(FilterSettings.INSTANCE.getDim() * MAX_LEVEL));
        greyscaleBar = addSlider(root, R.string.options_greyscale, MAX_LEVEL, Math.round(FilterSettings.INSTANCE.getGreyscale() * MAX_LEVEL));
        return new AlertDialog.Builder(context).setView(root).create();
    }

    private SeekBar addSlider(LinearLayout root, int label, int max, int progress) {
        TextView text = new TextView(root.getContext());
        text.setText(label);
        root.addView(text);
        SeekBar bar = new SeekBar(root.getContext());
        bar.setMax(max);
        // Progress is seeded before the listener is attached, so seeding fires no
        // onProgressChanged while later bars are still null.
        bar.setProgress(progress);
        bar.setOnSeekBarChangeListener(this);
        root.addView(bar);
        return bar;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // An explicitly set listener wins; the activity is consulted only when none is set. The
        // call happens for user drags and programmatic changes alike, since fromUser is not
        // checked.
        ImageOptionsListener target = listener;
        if (target == null && getActivity() instanceof ImageOptionsListener) {
            target = (ImageOptionsListener) getActivity();
        }
        if (target != null) {
            // Sends all three current values, not just the changed one: a dim bar at 40 becomes
            // 0.4f, and blur goes out in pixels as a float.
            target.onEffectParamsChanged(blurBar.getProgress(),
                    dimBar.getProgress() / (float) MAX_LEVEL, greyscaleBar.getProgress() / (float) MAX_LEVEL);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // super runs first, so the fragment finishes its own dismissal before the activity hears
        // about it.
        if (getActivity() instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) getActivity()).onDismiss(dialog);
        }
    }
}
