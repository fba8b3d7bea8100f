/*
 * An activity that hosts one BaseHost fragment in R.id.lo_container under the tag "frag_tag" and
 * pairs it with a presenter from createPresenter. On a fresh create it builds the fragment through
 * createFragment and commits it. After recreation it finds the restored fragment by tag and only
 * binds a new presenter to it. An optional header with a back button and a title is placed at the
 * top of the root container.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.fragment.BaseHost;

import app.presenter.ContractPresenter;

import com.jallevia.app.silax.R;

public abstract class BaseContractActivity extends BaseActivity {
    private ViewGroup rootContainer;
    private BaseHost fragment;


    private void bindPresenter(BaseHost fragment) {
        ContractPresenter presenter = createPresenter(fragment);
        // With a null presenter the fragment is still shown, just without one.
        if (presenter != null) {
            // The presenter is set before attach, so the fragment already has its presenter when
            // attach runs.
            fragment.setPresenter(presenter);
            presenter.attach(fragment);
        }
    }

    protected abstract BaseHost createFragment();

    protected abstract ContractPresenter createPresenter(BaseHost fragment);

    protected CharSequence getHeaderTitle() {
        return null;
    }

    private TextView titleView;

    public BaseHost getFragment() {
        return fragment;
    }

    public ViewGroup getRootContainer() {
        return rootContainer;
    }

    @Override
    protected int getLayoutResId() {
        // This layout must hold both lo_contract_root and lo_container, or the lookups and
        // transaction below fail.
        return R.layout.ecore_activity_contract;
    }

    protected boolean shouldShowHeader() {
        return false;
    }

    @Override
    protected void onContentSet() {
        super.onContentSet();

        // Runs from onContentSet, after setContentView, so the view exists.
        rootContainer = findViewById(R.id.lo_contract_root);
        addHeader();
    }

    private void addHeader() {
        if (shouldShowHeader()) {
            View header = getLayoutInflater().inflate(R.layout.ecore_layout_contract_activity_header_simple, rootContainer, false);

            View ibBack = header.findViewById(R.id.ib_back_contract_header);
            if (ibBack != null) {
                ibBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }

            titleView = header.findViewById(R.id.tv_title_contract_header);
            // Called after titleView is assigned, so the header shows the title; the default title
            // is null.
            setTitle(getHeaderTitle());

            // Index 0 places the header above all other children.
            rootContainer.addView(header, 0);
        }
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);

        if (savedInstanceState != null) {
            fragment = (BaseHost) getSupportFragmentManager().findFragmentByTag("frag_tag");
            if (fragment != null)
                bindPresenter(fragment);
        }

        // Also reached when the restored state held no fragment under the tag.
        if (fragment == null) {
            fragment = createFragment();
            if (fragment != null) {
                bindPresenter(fragment);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (useBackStack())
                    ft.addToBackStack(fragment.getClass().getName());
                ft.replace(R.id.lo_container, fragment, "frag_tag").commit();
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);

        // Without a header titleView stays null, and only the activity title changes.
        if (titleView != null)
            titleView.setText(title);
    }

    protected boolean useBackStack() {
        return false;
    }
}
