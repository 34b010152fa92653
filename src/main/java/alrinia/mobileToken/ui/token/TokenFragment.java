/*
 * Shows one-time passwords for stored cards: a snapping horizontal carousel of cards, a radio
 * button per token of the centered card, flipping digit views for the current code and a circular
 * countdown to the next code. onCreateView wires everything, picks the first card and its first
 * token, shows the code and starts the timer. After that, scroll settling, radio checks and timer
 * expiry each regenerate the code from selectedToken and restart the timer, which is aligned to
 * multiples of the token period on the wall clock. When SplashActivity's static flags mark an
 * external request, the matching card's code is returned as the activity result and the activity
 * finishes.
 */
package alrinia.mobileToken.ui.token;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import at.grabner.circleprogress.CircleProgressView;
import at.grabner.circleprogress.TextMode;

import com.lantefen.helpdroid.util.Converter;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.List;

import alrinia.MyApp;
import alrinia.mobileToken.R;
import alrinia.mobileToken.data.local.SecurePreference;
import alrinia.mobileToken.data.model.Card;
import alrinia.mobileToken.data.model.CardDao;
import alrinia.mobileToken.data.model.OathToken;
import alrinia.mobileToken.data.model.Token;
import alrinia.mobileToken.data.model.TokenDao;
import alrinia.mobileToken.ui.common.MainActivity;
import alrinia.mobileToken.ui.splash.SplashActivity;
import alrinia.mobileToken.ui.util.OffsetItemDecoration;
import alrinia.mobileToken.ui.util.SnackbarUtil;
import alrinia.mobileToken.ui.util.UiHelper;
import alrinia.mobileToken.util.ClipboardUtil;
import alrinia.mobileToken.util.Logger;

public class TokenFragment extends Fragment implements AccountRecyclerViewAdapter.ClickListener {
    private CircleProgressView timerView;
    private Counter countDownTimer;
    private int periodMillis;
    private RecyclerView accountRecyclerView;
    private TextView[] digitViews;
    private LinearLayout digitsLayout;
    private Button copyButton;
    private List<Token> tokens;
    private CardDao cardDao;
    private Card selectedCard;
    private Token selectedToken;
    private LinearLayout tokenLayout;
    private LinearLayout noTokenLayout;
    private TextView noTokenHelpText;
    private TextView helpLinkText;
    private SegmentedGroup pinTypeGroup;
    private View rootView;
    private OnTokenListener listener;
    private SnapHelper snapHelper;

    @Override
    public void onAddAccountClick() {
        listener.onAddCardRequested();
    }

    /**
     * onAttach requires the host activity to implement this; add-account taps and the help link
     * are forwarded to it.
     */
    public interface OnTokenListener {
        void onAddCardRequested();

        void onHelpClick();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnTokenListener) {
            listener = (OnTokenListener) context;
        } else {
            // Fails at attach time, so listener is set before any click handler from onCreateView
            // can run.
            throw new ClassCastException(context.getClass().getCanonicalName() + " must implement "
                    + getClass().getCanonicalName() + " OnTokenListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_token, container, false);
        timerView = rootView.findViewById(R.id.cpvTokenTimer);
        tokenLayout = rootView.findViewById(R.id.llToken);
        noTokenLayout = rootView.findViewById(R.id.llNoToken);
        noTokenHelpText = rootView.findViewById(R.id.tvNoTokenHelp);
        helpLinkText = rootView.findViewById(R.id.tvHelpLink);
        accountRecyclerView = rootView.findViewById(R.id.rvAccount);
        pinTypeGroup = rootView.findViewById(R.id.sgPinTypes);
        digitsLayout = rootView.findViewById(R.id.linearlayout_token_digits);
        copyButton = rootView.findViewById(R.id.btCopy);
        copyButton.setTypeface(UiHelper.persianFont);
        TokenDao tokenDao = new TokenDao(SecurePreference.getInstance());
        // tokens is kept for the external-request lookup and the options menu check, while cardDao
        // groups tokens into the cards shown in the carousel and token buttons.
        tokens = tokenDao.getTokens();
        cardDao = new CardDao(tokenDao.getTokens());
        AccountRecyclerViewAdapter adapter = new AccountRecyclerViewAdapter(cardDao.getCards(), this);
        accountRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        accountRecyclerView.setAdapter(adapter);
        accountRecyclerView.addItemDecoration(new OffsetItemDecoration(getContext(),
                (int) Converter.dpToPx(8, getContext())));
        // LinearSnapHelper settles the carousel with one item centered; the scroll listener asks
        // it which view that is.
        snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(accountRecyclerView);
        setupViews();
        // Order matters: selectDefaultCard sets selectedToken, which startTimer and showOtp read
        // next, and handlePickResult runs last because it may finish the activity.
        selectDefaultCard();
        setupListeners();
        startTimer(selectedToken);
        showOtp(generateOtp(selectedToken));
        handlePickResult();
        return rootView;
    }

    // When started by another app for a card, returns that card's OTP as the activity result.
    private void handlePickResult() {
        if (SplashActivity.isEagleCaller) {
            Token requestedToken = null;
            if (getActivity() != null) {
                for (Token token : tokens) {
                    // Picks the first token whose account number starts with the requested number;
                    // the search is skipped when there is no activity.
                    if (token.getAccount().getNumber().startsWith(SplashActivity.cardRequestNumber)) {
                        requestedToken = token;
                        break;
                    }
                }
            }
            // The static request flags are cleared before answering, so a later onCreateView does
            // not answer the same request again.
            SplashActivity.isEagleCaller = false;
            SplashActivity.cardRequestNumber = "";
            if (requestedToken != null) {
                // The code comes from the matched token, independent of the card shown in the
                // carousel.
                String otp = generateOtp(requestedToken);
                Intent data = new Intent();
                data.putExtra(SplashActivity.otpExtraKey, otp);
                getActivity().setResult(Activity.RESULT_OK, data);
            } else {
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_CANCELED);
                } else {
                    // Without an activity there is nothing to set a result on or finish.
                    return;
                }
            }
            getActivity().finish();
        }
    }

    private void setupViews() {
        // With no cards the no-token layout is shown, the same layout used when the add slot is
        // centered.
        if (!cardDao.isEmpty()) {
            tokenLayout.setVisibility(View.VISIBLE);
            noTokenLayout.setVisibility(View.GONE);
        } else {
            tokenLayout.setVisibility(View.GONE);
            noTokenLayout.setVisibility(View.VISIBLE);
        }
        timerView.setTextTypeface(UiHelper.persianFont);
        noTokenHelpText.setTypeface(UiHelper.persianFont);
        helpLinkText.setTypeface(UiHelper.persianFont);
        if (!cardDao.isEmpty()) {
            // Builds buttons for the first card, matching the carousel's initial selection at
            // position 0; their check listeners read selectedCard when tapped, not this argument.
            populateTokenButtons(cardDao.getCard(0));
        }
        ((MainActivity) getActivity()).getSupportActionBar()
                .setTitle(getString(R.string.drawer_home));
        ((MainActivity) getActivity()).selectDrawerItem(1);
    }

    private void setupListeners() {
        accountRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reacts only once scrolling stops, so positions passed during a fling do not
                // regenerate codes.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View centerView = snapHelper.findSnapView(recyclerView.getLayoutManager());
                    int position = recyclerView.getLayoutManager().getPosition(centerView);
                    ((AccountRecyclerViewAdapter) accountRecyclerView.getAdapter())
                            .setSelectedPosition(position);
                    // A position equal to the card count is the adapter's trailing add-account
                    // slot, which has no token to show.
                    if (position == cardDao.getCardCount()) {
                        tokenLayout.setVisibility(View.GONE);
                        noTokenLayout.setVisibility(View.VISIBLE);
                    } else {
                        tokenLayout.setVisibility(View.VISIBLE);
                        noTokenLayout.setVisibility(View.GONE);
                        selectedCard = cardDao.getCard(position);
                        populateTokenButtons(selectedCard);
                        // Switching cards resets to the card's first token, matching the button
                        // populateTokenButtons checks.
                        selectedToken = selectedCard.getToken(0);
                        String otp = generateOtp(selectedToken);
                        showOtp(otp);
                        startTimer(selectedToken);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });
        helpLinkText.setOnClickListener(v -> listener.onHelpClick());
        copyButton.setOnClickListener(v -> copyOtp());
        // Tapping the digits does the same as the copy button.
        digitsLayout.setOnClickListener(v -> copyOtp());
    }

    private void selectDefaultCard() {
        if (cardDao.getCardCount() > 0) {
            // selectedCard and selectedToken are set only when the first card has at least one
            // token; otherwise both stay null.
            if (cardDao.getCard(0).getTokenCount() > 0) {
                selectedCard = cardDao.getCard(0);
                selectedToken = selectedCard.getTokens().get(0);
            }
        }
    }

    private void updateOptionsMenu() {
        // The menu is only turned on here, never off, and only once some tokens exist.
        if (tokens != null && tokens.size() > 0) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_token_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_copy) {
            copyOtp();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static, so the timer holds no implicit reference to the fragment; its behavior comes
     * entirely from the callback.
     */
    private static class Counter extends CountDownTimer {
        private CounterCallback callback;

        Counter(long millisInFuture, long countDownInterval, CounterCallback callback) {
            super(millisInFuture, countDownInterval);
            this.callback = callback;
        }

        @Override
        public void onFinish() {
            callback.onFinish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            callback.onTick(millisUntilFinished);
        }
    }

    private void copyOtp() {
        // Generates a fresh code at copy time instead of reading the digit views, which get their
        // text only when each flip ends.
        String otp = generateOtp(selectedToken);
        ClipboardUtil.copyToClipboard(MyApp.getInstance().getApplicationContext(),
                otp);
        SnackbarUtil.showSnackbarMessage(rootView,
                getString(R.string.sb_otp_copied), getContext());
        Logger.getInstance().logEvent("copy_otp", null);
    }

    private String generateOtp(Token token) {
        if (token != null) {
            // The token's generator is cast to OathToken; any other generator type makes this
            // throw ClassCastException.
            OathToken oath = ((OathToken) token.getCryptoModule().getGenerator());
            Bundle bundle = new Bundle();
            bundle.putString("crypto_module_id", oath.getAlgorithmCode());
            Logger.getInstance().logEvent(
                    "generate_otp", bundle);
            return oath.generateCode();
        }
        // A null token yields null, which showOtp treats as nothing to display.
        return null;
    }

    private void animateDigit(TextView digitView, final String text) {
        // Flips the view one full turn around the X axis, from 360 down to 0 degrees.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(digitView, "rotationX",
                360, 0);
        objectAnimator.setDuration(
                getResources().getInteger(R.integer.token_flip_anim_duration));
        objectAnimator.setRepeatCount(
                getResources().getInteger(R.integer.token_flip_anim_repeat));
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.start();
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The new digit is written only when the flip ends, so freshly created digit views
                // stay blank until their animation finishes.
                digitView.setText(text);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void populateTokenButtons(Card card) {
        pinTypeGroup.removeAllViews();
        if (card == null) {
            return;
        }
        // Buttons are added from the last token back to the first, so the group lists tokens in
        // reverse and the first token's button is added last.
        for (int i = card.getTokens().size() - 1; i >= 0; i--) {
            Token token = card.getToken(i);
            final RadioButton button = (RadioButton) getLayoutInflater()
                    .inflate(R.layout.radiobutton_token, null, false);
            // An empty StateListDrawable hides the radio indicator, leaving only the text.
            button.setButtonDrawable(new StateListDrawable());
            button.setId(View.generateViewId());
            button.setTypeface(UiHelper.persianFont);
            // Code 1 labels the button as the first password and 2 as the second; any other number
            // leaves it without text, and a non-numeric code makes parseInt throw
            // NumberFormatException.
            int algoCode = Integer.parseInt(((OathToken) token.getCryptoModule().getGenerator()).getAlgorithmCode());
            if (algoCode == 1) {
                button.setText(R.string.first_pass);
            } else if (algoCode == 2) {
                button.setText(R.string.second_pass);
            }
            final int index = i;
            pinTypeGroup.addView(button);
            pinTypeGroup.updateBackground();
            // Checked before the listener below is attached, so this initial check does not
            // regenerate the code.
            if (i == 0) {
                button.setChecked(true);
            }
            button.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    // index is this token's position in the card, captured per button, but the
                    // lookup goes through selectedCard as it stands when the button is checked.
                    selectedToken = selectedCard.getToken(index);
                    showOtp(generateOtp(selectedToken));
                    startTimer(selectedToken);
                }
                pinTypeGroup.updateBackground();
            });
        }
    }

    private void createDigitViews(int digitCount) {
        digitsLayout.removeAllViews();
        digitViews = new TextView[digitCount];
        for (int i = 0; i < digitCount; i++) {
            digitViews[i] = new TextView(getContext());
            digitsLayout.addView(digitViews[i], i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 17);
            // The weight of 17 passed above is replaced by an equal share; with six digits each
            // view gets about 0.167 and a zero base width, so all get the same width.
            params.weight = 1.0f / digitViews.length;
            digitViews[i].setLayoutParams(params);
            digitViews[i].setTypeface(UiHelper.persianFont);
            digitViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
            digitViews[i].setBackground(
                    getResources().getDrawable(android.R.drawable.dialog_holo_light_frame));
            digitViews[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            digitViews[i].setGravity(Gravity.CENTER);
        }
    }

    /**
     * Each digit's flip is delayed by token_flip_anim_interval times its index, giving a
     * left-to-right ripple; with an interval of 100 ms the third digit starts at 200 ms.
     */
    private void animateOtp(String otp) {
        Handler handler = new Handler();
        for (int i = 0; i < digitViews.length; i++) {
            final int j = i;
            handler.postDelayed(() -> {
                try {
                    // digitViews is read when the runnable runs, so if showOtp rebuilt the array
                    // in between, the newer views are used; a RuntimeException from this is logged
                    // instead of crashing.
                    animateDigit(digitViews[j], otp.substring(j, j + 1));
                } catch (RuntimeException runtimeException) {
                    Logger.getInstance().logException(runtimeException);
                }
            }, getResources()
                    .getInteger(R.integer.token_flip_anim_interval) * i);
        }
    }

    /**
     * Also empties the progress ring, but only if a timer was ever created.
     */
    private void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            timerView.setValue(0);
            timerView.setText("");
        }
    }

    private void startTimer(final Token token) {
        if (!cardDao.isEmpty()) {
            // The token period is in seconds and converted to milliseconds here.
            periodMillis = (((OathToken) token.getCryptoModule().getGenerator()).getPeriod() * 1000);
            // The countdown is aligned to wall-clock multiples of the period: for a 30000 ms
            // period, if 12000 ms have passed since the last boundary, the timer runs the
            // remaining 18000 ms.
            long nextInterval = System.currentTimeMillis() % periodMillis;
            long millis = periodMillis - nextInterval;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // The ring starts at the fraction already elapsed; in the example 12000 / 30000 gives
            // 40.
            timerView.setValue(nextInterval / (float) periodMillis * 100f);
            countDownTimer = new Counter(millis, 1000, new CounterCallback() {
                @Override
                public void onFinish() {
                    // Restarts from selectedToken, the current selection, rather than the token
                    // this timer was started for, then shows the new code.
                    startTimer(selectedToken);
                    String otp = generateOtp(selectedToken);
                    showOtp(otp);
                }

                @Override
                public void onTick(long millisUntilFinish) {
                    // With 17500 ms left the text shows 17 and the ring is set to (30000 - 17500)
                    // * 100 / 30000, which is 41 after long division.
                    int seconds = (int) (millisUntilFinish / 1000);
                    timerView.setText("" + seconds);
                    timerView.setTextMode(TextMode.TEXT);
                    timerView.setValue(
                            (periodMillis - millisUntilFinish) * 100 / periodMillis);
                }
            });
            countDownTimer.start();
        }
    }

    private void showOtp(String otp) {
        if (otp != null) {
            // Digit views are rebuilt for every code, so codes of different lengths get the right
            // number of views.
            createDigitViews(otp.length());
            animateOtp(otp);
        }
    }

    private interface CounterCallback {
        void onFinish();

        void onTick(long millisUntilFinish);
    }

    @Override
    public void onPause() {
        // Cancels the countdown so its callbacks stop regenerating codes while the fragment is
        // paused.
        stopTimer();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateOptionsMenu();
        ((MainActivity) getActivity()).showNavigationDrawerToggle();
        ((MainActivity) getActivity()).showToolbar();
        ((MainActivity) getActivity()).openNavigationDrawer();
    }
}
