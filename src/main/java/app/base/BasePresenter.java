package app.base;

import app.fragment.ContextProvider;
import app.presenter.ContractPresenter;

/**
 * Holds the view a presenter serves; attach goes through attachView so subclasses can hook it.
 */
public class BasePresenter implements ContractPresenter {
    private ContextProvider<?> view;

    @Override
    public void attach(ContextProvider<?> view) {
        attachView(view);
    }

    public void attachView(ContextProvider<?> view) {
        setView(view);
    }

    public void setView(ContextProvider<?> view) {
        this.view = view;
    }

    public ContextProvider<?> getView() {
        return view;
    }
}
