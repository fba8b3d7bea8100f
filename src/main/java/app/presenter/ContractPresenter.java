package app.presenter;

import app.fragment.ContextProvider;

/**
 * Presenter of a contract screen; the activity attaches it to the fragment it serves.
 */
public interface ContractPresenter {
    void attach(ContextProvider<?> view);
}
