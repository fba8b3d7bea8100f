package app.fragment;

import app.presenter.ContractPresenter;

public class BaseHost<T extends ContractPresenter> extends app.ui.BaseFragment implements ContextProvider<T> {
    /**
     * Holds the presenter; it is null until setModel is called.
     */
    private T model;

    public T getModel() {
        return model;
    }

    public void setModel(T model) {
        this.model = model;
    }
}
