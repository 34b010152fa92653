/*
 * Defines the two sides of the import screen. The view shows the saved part, status messages and
 * the end of the import. The presenter loads and saves the atm part and imports the combined
 * token.
 */
package alrinia.mobileToken.ui.importtoken;

import alrinia.mobileToken.ui.base.BasePresenter;
import alrinia.mobileToken.ui.base.BaseView;

/**
 * This is a contract between view(ImportTokenFragment) and Presenter(ImportTokenPresenter)
 */
public interface ImportTokenContract {
    interface View extends BaseView<Presenter> {
        void showAtmPart(String tokenPart);

        void finishImport();

        void showFirstPartMessage();

        void showSuccess();

        void showFailure();

        void onTokenPartSaveFailed();
    }

    interface Presenter extends BasePresenter {
        void loadSavedTokenPart();

        void saveTokenPart(String tokenPart);

        void importToken(final String message);
    }

}
