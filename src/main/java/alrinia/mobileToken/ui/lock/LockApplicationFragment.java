/*
 * Shows a lock screen layout whose single text view uses the app's Persian font. While the screen
 * is visible it hides the host's toolbar and locks its navigation drawer, and when paused it hides
 * the keyboard. onResume casts the host to MainActivity and onPause casts it to BaseActivity, so
 * the host must be castable to both.
 */
package alrinia.mobileToken.ui.lock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import alrinia.mobileToken.R;
import alrinia.mobileToken.ui.base.BaseActivity;
import alrinia.mobileToken.ui.common.MainActivity;
import alrinia.mobileToken.ui.util.UiHelper;

public class LockApplicationFragment extends Fragment {
    private View rootView;
    private TextView text;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it, because the fragment manager adds the
        // returned view to the container itself.
        rootView = inflater.inflate(R.layout.fragment_lock, container, false);

        text = rootView.findViewById(R.id.tvLockApplication);
        applyTypeface();
        return rootView;
    }

    private void applyTypeface() {
        text.setTypeface(UiHelper.persianFont);
    }

    @Override
    public void onPause() {
        ((BaseActivity) getActivity()).hideKeyboard();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).hideToolbar();
        ((MainActivity) getActivity()).lockNavigationDrawer();
    }

}
