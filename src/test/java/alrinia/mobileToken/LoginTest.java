package alrinia.mobileToken;

import static org.junit.Assert.assertTrue;

import com.google.android.material.textfield.TextInputEditText;

import org.junit.Test;

import alrinia.mobileToken.ui.authentication.AuthenticationFragment;
import alrinia.mobileToken.ui.token.TokenFragment;

public class LoginTest extends AppTest {
    @Test
    public void passwordOpensTokenScreen() {
        register(0, PASSWORD);
        startMain();
        assertTrue(shown() instanceof AuthenticationFragment);
        TextInputEditText input = view(R.id.textinputedittext_authenticationdefinition_password);
        input.setText(PASSWORD);
        view(R.id.btnConfirm).performClick();
        idle();
        assertTrue(String.valueOf(shown()), shown() instanceof TokenFragment);
    }
}
