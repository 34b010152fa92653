/*
 * Shows the first-run introduction as five slides built on AppIntro. When Done is pressed, it
 * records that the first start is over and opens MainActivity as the only activity in its task.
 * The base context is wrapped by the app's locale manager, so slide text comes from the chosen
 * language's resources. Styling is applied in configureSlides before onCreate adds the slides.
 */
package alrinia.mobileToken.ui.intro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;

import alrinia.MyApp;
import alrinia.mobileToken.R;
import alrinia.mobileToken.ui.common.MainActivity;

public class IntroActivity extends AppIntro {
    private void configureSlides() {
        setDoneTextTypeface("fonts/IranSansMediumEnglish.ttf");
        // With the skip button hidden, Done is the only finish button the library shows.
        showSkipButton(false);
        setDoneText(getResources().getString(R.string.app_intro_done_button));
        setSeparatorColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setIndicatorColor(ContextCompat.getColor(this, R.color.colorPrimary), ContextCompat.getColor(this, R.color.colorPrimary));
        setColorDoneText(ContextCompat.getColor(this, R.color.colorPrimary));
        setNextArrowColor(ContextCompat.getColor(this, R.color.colorPrimary));
    }

    private void markFirstStartDone() {
        // Writes first_start as false in the default shared preferences; commit writes
        // synchronously, so the flag is stored before MainActivity is started.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("first_start", false);
        editor.commit();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping here, before the activity creates any views, makes every resource lookup in it
        // use the locale manager's language.
        super.attachBaseContext(MyApp.localeManager.wrap(base));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureSlides();
        addSlide(IntroFragment.newInstance(R.drawable.intro_1, getString(R.string.tv_intro1_title), getString(R.string.tv_intro1_description)));
        addSlide(IntroFragment.newInstance(R.drawable.intro_2, getString(R.string.tv_intro2_title), getString(R.string.tv_intro2_description)));
        addSlide(IntroFragment.newInstance(R.drawable.intro_3, getString(R.string.tv_intro3_title), getString(R.string.tv_intro3_description)));
        addSlide(IntroFragment.newInstance(R.drawable.intro_4, getString(R.string.tv_intro4_title), getString(R.string.tv_intro4_description)));
        addSlide(IntroFragment.newInstance(R.drawable.intro_5, getString(R.string.tv_intro5_title), getString(R.string.tv_intro5_description)));
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        markFirstStartDone();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("url", "mobile_token");
        // NEW_TASK together with CLEAR_TASK removes this activity and any others in the task, so
        // Back from MainActivity does not return to the introduction. The url extra carries the
        // value mobile_token to MainActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
