package vn.norvavan.support.view.video.standard.cast;

import android.content.Context;
import android.util.AttributeSet;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.MediaInfo;

/**
 * Cast route button that, when tapped, hands the media of its MediaLoader to MediaCastManager:
 * played at once on a connected device, otherwise queued to play when a session starts.
 */
public class CustomMediaRouteButton extends MediaRouteButton {
    private MediaLoader mMediaLoader;

    public interface MediaLoader {
        MediaInfo getMediaInfo();
    }

    public CustomMediaRouteButton(Context context) {
        super(context);
    }

    public CustomMediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaLoader(MediaLoader mediaLoader) {
        mMediaLoader = mediaLoader;
    }

    @Override
    public boolean performClick() {
        MediaInfo media = mMediaLoader == null ? null : mMediaLoader.getMediaInfo();
        if (media != null) {
            MediaCastManager manager = MediaCastManager.getInstance();
            if (manager.hasCastDevice()) manager.loadMedia(media, true, 0);
            else manager.queueMedia(media);
        }
        return super.performClick();
    }
}
