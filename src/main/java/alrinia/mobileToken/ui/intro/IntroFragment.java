/*
 * Displays one introduction slide: an image and two lines of text in the Persian font. Values pass
 * through newInstance into the fragment's arguments and are read back into fields in onCreate.
 * They are put on the views in setupListeners, which needs the rootView inflated by onCreateView.
 */
package alrinia.mobileToken.ui.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import alrinia.mobileToken.R;
import alrinia.mobileToken.ui.base.BaseFragment;
import alrinia.mobileToken.ui.util.UiHelper;

public class IntroFragment extends BaseFragment {
    private String firstTitle;
    private String secondTitle;
    private int imageResId; // drawable resource
    private View rootView;

    /**
     * Keeping the values in the arguments bundle rather than in constructor parameters lets the
     * system restore them when it recreates the fragment.
     */
    public static IntroFragment newInstance(int imageResId, String firstTitle, String secondTitle) {
        IntroFragment fragment = new IntroFragment();
        Bundle args = new Bundle();
        args.putInt("IMAGE_RES_ID", imageResId);
        args.putString("FIRST_TITLE", firstTitle);
        args.putString("SECOND_TITLE", secondTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void submitInput() {
    }

    @Override
    protected void setupListeners() {
        // rootView must already be inflated by onCreateView, or these lookups fail.
        TextView tvFirstTitle = rootView.findViewById(R.id.textview_intro_firsttitle);
        TextView tvSecondTitle = rootView.findViewById(R.id.textview_intro_secondtitle);
        ImageView imageView = rootView.findViewById(R.id.imageview);

        tvFirstTitle.setTypeface(UiHelper.persianFont);
        tvSecondTitle.setTypeface(UiHelper.persianFont);
        tvFirstTitle.setText(firstTitle);
        tvSecondTitle.setText(secondTitle);
        imageView.setImageResource(imageResId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields are filled only when all three keys are present; otherwise the titles stay null
        // and imageResId stays 0.
        if (getArguments() != null && getArguments().containsKey("IMAGE_RES_ID") &&
                getArguments().containsKey("FIRST_TITLE") && getArguments().containsKey("SECOND_TITLE")) {
            imageResId = getArguments().getInt("IMAGE_RES_ID");
            firstTitle = getArguments().getString("FIRST_TITLE");
            secondTitle = getArguments().getString("SECOND_TITLE");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_intro, container, false);

        return rootView;
    }
}
