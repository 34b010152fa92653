/*
 * Shows the bundled help.html asset in a WebView inside MainActivity. setupListeners hides the
 * WebView behind a progress bar and swaps them once the page has finished loading; it also sets
 * the toolbar title and selects drawer item 4. It reads rootView, so it depends on onCreateView
 * having run first. onResume asks the activity to show the toolbar and the drawer toggle. Both
 * casts of getActivity() mean the fragment works only inside MainActivity.
 */
package alrinia.mobileToken.ui.help;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import alrinia.mobileToken.R;
import alrinia.mobileToken.ui.base.BaseFragment;
import alrinia.mobileToken.ui.common.MainActivity;
import alrinia.mobileToken.util.NavigationDrawerUtil;

public class HelpFragment extends BaseFragment {

    private ProgressBar progressBar;
    private View rootView;

    @Override
    protected void submitInput() {

    }

    @Override
    protected void setupListeners() {

        progressBar = rootView.findViewById(R.id.progressBar);
        WebView webView = rootView.findViewById(R.id.webview_helpfragment);

        progressBar.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);

        ((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.drawer_help));

        NavigationDrawerUtil navigationDrawerUtil = NavigationDrawerUtil.getInstance();
        navigationDrawerUtil.setSelection(4);

        webView.getSettings().setBuiltInZoomControls(true);

        // Hardware layer rendering is used from KitKat onward, and software rendering on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        else {

            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.setWebViewClient(new WebViewClient(){

            // Called when the asset has loaded; until then only the progress bar is visible.
            @Override
            public void onPageFinished(WebView view, String url) {

                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });

        webView.loadUrl("file:///android_asset/help.html");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_help, container, false);
        return rootView;
    }

    @Override
    public void onResume() {

        super.onResume();

        ((MainActivity)getActivity()).showToolbar();
        ((MainActivity)getActivity()).showNavigationDrawerToggle();
    }
}
