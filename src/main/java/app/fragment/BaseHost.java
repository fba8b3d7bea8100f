package app.fragment;

import app.core.CoreFragment;
import app.presenter.ContractPresenter;

public class BaseHost<T extends ContractPresenter> extends CoreFragment implements ContextProvider<T> {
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
