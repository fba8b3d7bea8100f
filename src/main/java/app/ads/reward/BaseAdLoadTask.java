/*
 * Abstract ads.BaseAdCallback fixed to the LoadedAd result type; it adds no members.
 */
package app.ads.reward;

public abstract class BaseAdLoadTask extends ads.BaseAdCallback<LoadedAd>
{
}
