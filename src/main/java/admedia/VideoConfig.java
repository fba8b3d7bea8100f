package admedia;

/**
 * Video settings of a native ad request: whether videos start muted.
 */
public final class VideoConfig {
    private final boolean startMuted;

    public VideoConfig(boolean startMuted) {
        this.startMuted = startMuted;
    }

    public boolean isStartMuted() {
        return startMuted;
    }
}
