/*
 * Abstract fragment that, once its view exists, registers listeners and then calls submitInput
 * straight away. A subclass's submitInput must therefore cope with running before the user has
 * entered anything.
 */
package alrinia.mobileToken.ui.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {


    protected abstract void submitInput();

    protected abstract void setupListeners();

    @Override
    public void onViewCreated(@NonNull android.view.View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupListeners();
        submitInput();
    }
}
