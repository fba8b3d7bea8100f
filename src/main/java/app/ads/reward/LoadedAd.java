package app.ads.reward;

/**
 * A rewarded ad that finished loading for its ad unit.
 */
public abstract class LoadedAd {
}
