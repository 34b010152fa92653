/*
 * Holds the storage and import logic behind the import fragment. The atm part typed by the user is
 * kept in a plain preference store under one key until an import succeeds. The full message is
 * normalised and saved as a token in the secure store, and a successful import also registers a
 * card derived from the token and clears the kept part.
 */
package alrinia.mobileToken.ui.importtoken;

import android.os.Bundle;

import alrinia.mobileToken.data.local.PlainElement;
import alrinia.mobileToken.data.local.SecurePreference;
import alrinia.mobileToken.data.model.CardDao;
import alrinia.mobileToken.data.model.TokenDao;
import alrinia.mobileToken.util.Logger;
import alrinia.mobileToken.util.StringHelper;

/**
 * The presenter of import token screen
 * relate to {@link ImportTokenContract} and at the other side {@link ImportTokenFragment}
 */
public class ImportTokenPresenter implements ImportTokenContract.Presenter {

    private ImportTokenContract.View view;

    /**
     * Registers itself with the view, so creating the presenter is enough to wire both sides
     * together.
     */
    ImportTokenPresenter(ImportTokenContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void loadSavedTokenPart() {
        // PlainElement is a shared instance, so every access first selects this prefs name, which
        // keeps reads, writes and removal in the same store.
        PlainElement.getInstance().setPrefsName("MT-TOKEN-PART");
        String atmPart = PlainElement.getInstance().getValue("TOKEN-PART");
        view.showAtmPart(atmPart);
    }

    @Override
    public void saveTokenPart(String tokenPart) {
        PlainElement.getInstance().setPrefsName("MT-TOKEN-PART");
        boolean saved = PlainElement.getInstance().putValue("TOKEN-PART", tokenPart);
        if (saved)
            view.showFirstPartMessage();
        else
            view.onTokenPartSaveFailed();
    }

    private void clearSavedTokenPart() {
        PlainElement.getInstance().setPrefsName("MT-TOKEN-PART");
        PlainElement.getInstance().remove("TOKEN-PART");
    }

    @Override
    public void importToken(final String message) {
        // A null result from saveToken selects the failure branch below. A returned token needs at
        // least three characters for the card number to be cut from it; for example, 19 characters
        // give a 16-character card number.
        String tempToken = StringHelper.normalize(message);
        String token = new TokenDao(SecurePreference.getInstance()).saveToken(tempToken);
        Bundle bundle = new Bundle();
        // The logged event records only whether a token came back, never the token itself.
        bundle.putBoolean("result", token != null);
        Logger.getInstance().logEvent("import_token", bundle);
        // Token is imported, now we should add card to the card list
        if (token != null) {
            // The card number is the token without its last three characters
            String cardNumber = token.substring(0, token.length() - 3);
            CardDao cardDao = new CardDao(SecurePreference.getInstance());
            cardDao.addCard(cardNumber);
            view.showSuccess();
            view.finishImport();
            // The kept atm part is removed only after success, so a failed import leaves it for
            // the next attempt.
            clearSavedTokenPart();
        } else {
            view.showFailure();
        }
    }
}
