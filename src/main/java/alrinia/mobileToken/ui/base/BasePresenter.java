/*
 * Marker interface with no methods; it is the presenter type that views bind to.
 */
package alrinia.mobileToken.ui.base;

public interface BasePresenter {
}
