package app.fragment;

import app.presenter.ContractPresenter;

public class BaseHost<T extends ContractPresenter> extends app.ui.BaseFragment implements ContextProvider<T> {
    /**
     * Holds the presenter; it is null until setPresenter is called.
     */
    private T presenter;

    public T getPresenter() {
        return presenter;
    }

    public void setPresenter(T presenter) {
        this.presenter = presenter;
    }
}
