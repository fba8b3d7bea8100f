package app.fragment;

import app.presenter.ContractPresenter;

/**
 * Adds no members to BaseHost; subclasses inherit its presenter holder unchanged.
 */
public class BaseFragment<T extends ContractPresenter> extends BaseHost<T> {
}
