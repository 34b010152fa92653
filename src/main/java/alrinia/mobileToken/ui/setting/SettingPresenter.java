/*
 * Applies a choice made on the settings screen. Each method loads the stored settings, changes one
 * field and saves, and only when the save returns true does it update the view and, for the lock
 * timer, the screen locker.
 */
package alrinia.mobileToken.ui.setting;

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
      // The timer is multiplied by 1000 before being passed, e.g. 30 becomes 30000.
      ScreenLocker.getInstance().resetTimeout(timer * 1000);
      view.refreshRowsIfChanged(true);
    }
  }

  @Override
  public void setSmsSender(boolean isSmsWarning) {
    ApplicationSettings settings = ApplicationSettings.loadSettings();
    settings.setSmsWarning(isSmsWarning);
    if (settings.saveSettings()) {
      // A failed save leaves the rows showing the old value.
      view.refreshRows();
    }

  }
}
