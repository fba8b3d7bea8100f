package app.item;

/**
 * The full-height loading row (type 400) shown alone while page 1 loads; as a LoadingItem it is
 * the adapter's single loading item.
 */
public class PlaceholderItem extends LoadingItem {
    @Override
    public int getDefaultViewType() {
        return 400;
    }
}
