/*
 * Interface requiring implementers to supply a Context; its presenter type parameter appears in no
 * member.
 */
package app.fragment;

import android.content.Context;

import app.presenter.ContractPresenter;

public interface ContextProvider<T extends ContractPresenter> {
    Context getContext();
}
