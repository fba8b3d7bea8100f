/*
 * A base fragment that inflates the layout from getLayoutResId into rootView, then calls initViews
 * and loadData from onViewCreated. It keeps a fragmentIndex taken from its arguments, or from
 * saved state when the arguments give -1. Hosting BaseActivity code calls handleBackPressed on
 * back presses and refresh once connectivity returns.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    protected View rootView;
    protected int fragmentIndex;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back.
        outState.putInt("vn.norvavan.core.ecommerce.base.fragment_index", fragmentIndex);
    }

    public View findRootViewById(int id) {
        // Null until onCreateView has created the view.
        if (rootView != null) {
            return rootView.findViewById(id);
        }

        return null;
    }

    public int getLayoutResId() {
        return 0;
    }

    public void initViews() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews runs before loadData, so views are ready when data arrives.
        initViews();
        loadData();
    }

    public boolean handleBackPressed() {
        return false;
    }

    public void refresh() {

    }

    public void loadData() {

    }

    public void showDialog(CharSequence message, DialogInterface.OnClickListener callback) {
        if (getActivity() instanceof BaseActivity)
            ((BaseActivity) getActivity()).showDialog(message, callback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // A missing key in the arguments reads as -1.
            fragmentIndex = args.getInt("vn.norvavan.core.ecommerce.base.fragment_index", -1);
        }

        // Saved state is read only when the arguments gave -1; with no arguments the index stays
        // at the field default of 0. A missing saved key also reads as 0.
        if (fragmentIndex == -1 && savedInstanceState != null)
            fragmentIndex = savedInstanceState.getInt("vn.norvavan.core.ecommerce.base.fragment_index");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutResId = getLayoutResId();
        // A resource id of 0 falls back to the base Fragment view, which may be null, leaving
        // findRootViewById returning null.
        rootView = layoutResId > 0 ? inflater.inflate(layoutResId, container, false) : super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }
}
