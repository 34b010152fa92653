/*
 * Minimal view contract: wait-dialog control plus receiving its presenter.
 */
package alrinia.mobileToken.ui.base;

public interface BaseView<V> {
    void showWaitDialog();

    void setPresenter(V presenter);

    void hideWaitDialog();
}
