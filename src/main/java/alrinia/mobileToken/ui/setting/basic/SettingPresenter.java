/*
 * Stores a settings choice from the screen. Each method reloads the saved settings, changes one
 * field and saves, and only when the save returns true does it refresh the view and, for the lock
 * timer, reset the screen locker.
 */
package alrinia.mobileToken.ui.setting.basic;

import alrinia.mobileToken.data.model.ApplicationSettings;
import alrinia.mobileToken.util.ScreenLocker;

public class SettingPresenter implements SettingContract.Presenter {
  private SettingContract.View view;

  SettingPresenter(SettingContract.View view) {
    this.view = view;
    view.setPresenter(this);
  }


  @Override
  public void setLockTimer(int timer) {
    boolean isChanged;
    ApplicationSettings settings = ApplicationSettings.loadSettings();
    settings.setLockScreenTimer(timer);
    isChanged = settings.saveSettings();
    if (isChanged) {
      // The timer is multiplied by 1000 before being passed, e.g. 15 becomes 15000.
      ScreenLocker.getInstance().resetTimeout(timer * 1000);
      view.refreshRowsIfChanged(true);
    }
  }

  @Override
  public void setSmsSender(boolean isSmsWarning) {
    ApplicationSettings settings = ApplicationSettings.loadSettings();
    settings.setSmsWarning(isSmsWarning);
    if (settings.saveSettings()) {
      // The rows are redrawn only after a successful save.
      view.refreshRows();
    }

  }
}
