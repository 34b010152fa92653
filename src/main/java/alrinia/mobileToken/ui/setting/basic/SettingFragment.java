/*
 * Hosts the settings list and routes row clicks. The lock timer and SMS rows open single-choice
 * dialogs that pass the pick to the presenter, the authentication row opens
 * AuthenticationDefinitionFragment, and the card row opens CardSettingFragment. onCreate makes a
 * SettingPresenter, which registers itself through setPresenter, and onCreateView binds the views
 * and shows the app version. The presenter saves and then calls refreshRows or
 * refreshRowsIfChanged, which rebind every row from stored values. onStop closes any open dialog
 * and the activity's wait dialog.
 */
package alrinia.mobileToken.ui.setting.basic;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lantefen.helpdroid.application.Version;

import java.util.Arrays;
import java.util.List;

import alrinia.MyApp;
import alrinia.mobileToken.R;
import alrinia.mobileToken.data.model.ApplicationSettings;
import alrinia.mobileToken.ui.base.BaseActivity;
import alrinia.mobileToken.ui.base.BaseFragment;
import alrinia.mobileToken.ui.common.MainActivity;
import alrinia.mobileToken.ui.registration.authenticationdefinition.AuthenticationDefinitionFragment;
import alrinia.mobileToken.ui.setting.card.CardSettingFragment;
import alrinia.mobileToken.ui.util.MaterialAlertDialogHelper;
import alrinia.mobileToken.ui.util.SimpleDividerItemDecoration;
import alrinia.mobileToken.ui.util.UiHelper;
import alrinia.mobileToken.util.Logger;

public class SettingFragment extends BaseFragment implements CustomSettingsAdapter.ClickListener, SettingContract.View {
  private RecyclerView recyclerView;
  /**
   * Keeps only the latest dialog shown so onStop can close it.
   */
  private MaterialAlertDialogHelper dialogHelper;
  private SettingContract.Presenter presenter;
  private TextView versionView;

  /**
   * A failed package lookup is logged and leaves the version text as it was.
   */
  private void showVersion() {
    try {
      versionView.setText(getString(R.string.setting_version, Version.getVersionName(MyApp.getInstance().getApplicationContext())));
    } catch (PackageManager.NameNotFoundException e) {
      Logger.getInstance().logException(e);
    }
  }

  @Override
  public void onCardSettingClick() {
    CardSettingFragment cardSettingFragment = new CardSettingFragment();
    // Replacing the container and adding a back stack entry lets the back button return to this
    // list.
    getFragmentManager().beginTransaction().replace(R.id.fragment_container, cardSettingFragment)
        .addToBackStack(null).commit();
  }

  @Override
  protected void submitInput() {
    // Relies on setupListeners having set the adapter first; the listener must be set before rows
    // are created, because holders copy it only at creation.
    CustomSettingsAdapter adapter = (CustomSettingsAdapter) recyclerView.getAdapter();
    adapter.setClickListener(this);
  }

  @Override
  protected void setupListeners() {
    // Title order in setting_items must follow the adapter's fixed positions: 0 timer, 1
    // authentication, 2 SMS, 3 card.
    String[] settings = getContext().getResources().getStringArray(R.array.setting_items);
    List<String> settingList = Arrays.asList(settings);
    CustomSettingsAdapter adapter = new CustomSettingsAdapter(settingList);
    recyclerView.setAdapter(adapter);
    LinearLayoutManager manager = new LinearLayoutManager(getContext());
    manager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(manager);
    versionView.setTypeface(UiHelper.loadPersianFont());
    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.drawer_setting));
  }

  @Override
  public void showWaitDialog() {
    ((BaseActivity) getActivity()).showWaitDialog();
  }

  @Override
  public void hideWaitDialog() {
    ((BaseActivity) getActivity()).hideWaitDialog();
  }

  @Override
  public void setPresenter(SettingContract.Presenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void refreshRowsIfChanged(boolean isChanged) {
    // When the flag is false, nothing is redrawn.
    if (isChanged) {
      recyclerView.getAdapter().notifyDataSetChanged();

    }
  }

  @Override
  public void refreshRows() {
    // Rebinds every row, so the adapter reloads stored values.
    recyclerView.getAdapter().notifyDataSetChanged();
  }



  @Override
  public void onAuthenticationSettingClick() {
    AuthenticationDefinitionFragment authenticationDefinitionFragment = new AuthenticationDefinitionFragment();
    // Added to the back stack so back returns to the settings list.
    getFragmentManager().beginTransaction().replace(R.id.fragment_container, authenticationDefinitionFragment)
        .addToBackStack(null).commit();
  }

  @Override
  public void onSmsSenderClick() {
    String[] optionsSmsSender = getResources().getStringArray(R.array.options_sms_sender);
    MaterialDialog.Builder selectSmsSenderDialog = new MaterialDialog.Builder(getContext());
    // Option 0 is warning on and option 1 is off, matching how the adapter displays the value.
    int currentSelected = ApplicationSettings.loadSettings().isSmsWarning() ? 0 : 1;
    selectSmsSenderDialog.typeface(UiHelper.persianFont, UiHelper.persianFont)
            .title(R.string.ad_sms_sender_title)
            .contentColor(getResources().getColor(R.color.dialogItemsColor))
            .positiveColor(getResources().getColor(R.color.dialogOkColor))
            .negativeColor(getResources().getColor(R.color.dialogCancelColor))
            .widgetColor(getResources().getColor(R.color.primary))
            .items(optionsSmsSender).itemsCallbackSingleChoice(currentSelected, (dialog, v, which, text) -> {
      // Reselecting the current option just closes the dialog.
      if (which != currentSelected) {
        boolean isSmsWarning = which == 0;
        // Choosing on without SEND_SMS granted only requests the permission with request code 201,
        // and nothing is saved here. Choosing off, or on with the permission already granted,
        // saves through the presenter.
        if (isSmsWarning && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.SEND_SMS) !=
                PackageManager.PERMISSION_GRANTED)
          ActivityCompat.requestPermissions(getActivity(),
                  new String[]{Manifest.permission.SEND_SMS}, 201);
        else
          presenter.setSmsSender(isSmsWarning);
      }
      dialog.dismiss();
      // Returning true lets the dialog library accept the choice.
      return true;
    }).positiveText(R.string.ad_ok).negativeText(R.string.ad_cancel);
    dialogHelper = new MaterialAlertDialogHelper(selectSmsSenderDialog);
    dialogHelper.show();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The constructor calls setPresenter(this), which is how the presenter field gets its value.
    new SettingPresenter(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_setting, container, false);
    recyclerView = v.findViewById(R.id.rvAppSettings);
    versionView = v.findViewById(R.id.textview_version);
    recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
    showVersion();

    return v;
  }

  /**
   * Casts the host to MainActivity, so hosting this fragment in any other activity throws
   * ClassCastException.
   */
  @Override
  public void onResume() {

    super.onResume();
    ((MainActivity) getActivity()).showToolbar();
    ((MainActivity) getActivity()).showNavigationDrawerToggle();
  }

  @Override
  public void onStop() {
    // Closes a still-open dialog so it does not outlive the stopped screen, and hides the
    // activity's wait dialog.
    if (dialogHelper != null)
      dialogHelper.dismiss();
    ((BaseActivity) getActivity()).hideWaitDialog();
    super.onStop();
  }

  @Override
  public void onLockScreenTimerClick() {
    String[] optionsLockScreenTimer = getResources().getStringArray(R.array.options_lock_screen_timer);
    MaterialDialog.Builder lockScreenTimerDialog = new MaterialDialog.Builder(getContext());
    int savedTimer = ApplicationSettings.loadSettings().getLockScreenTimer();
    int currentSelected = 0;
    // Looks for the option equal to the saved timer. With no match the dialog preselects index 0,
    // and with repeats the last match wins. E.g. options 15, 30, 60 with a saved 60 give index 2.
    // A non-numeric entry makes Integer.parseInt throw NumberFormatException.
    for (int i = 0; i < optionsLockScreenTimer.length; i++) {
      if (savedTimer == Integer.parseInt(optionsLockScreenTimer[i])) {
        currentSelected = i;
      }
    }
    // The lambda needs an effectively final value, and currentSelected is reassigned in the loop.
    int selectedIndex = currentSelected;
    lockScreenTimerDialog.title(R.string.ad_lock_screen_timer_title)
        .typeface(UiHelper.persianFont, UiHelper.persianFont)
        .contentColor(getResources().getColor(R.color.dialogItemsColor))
        .positiveColor(getResources().getColor(R.color.dialogOkColor))
        .negativeColor(getResources().getColor(R.color.dialogCancelColor))
        .widgetColor(getResources().getColor(R.color.primary))
        .items(optionsLockScreenTimer).itemsCallbackSingleChoice(currentSelected, (dialog, v, which, text) -> {
      if (which != selectedIndex) {
        // Reparses the chosen entry, e.g. which 0 among 15, 30, 60 sends 15.
        int timer = Integer.parseInt(getResources().getStringArray(R.array.options_lock_screen_timer)[which]);
        presenter.setLockTimer(timer);
      }
      dialog.dismiss();
      return true;
    }).positiveText(R.string.ad_ok).negativeText(R.string.ad_cancel);
    dialogHelper = new MaterialAlertDialogHelper(lockScreenTimerDialog);
    dialogHelper.show();
  }
}
