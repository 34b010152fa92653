/*
 * Pairs the settings view and presenter: the presenter saves the lock timer or SMS choice, and the
 * view then redraws its rows.
 */
package alrinia.mobileToken.ui.setting;

import alrinia.mobileToken.ui.base.BasePresenter;
import alrinia.mobileToken.ui.base.BaseView;

public interface SettingContract {

  interface View extends BaseView<Presenter> {
    void refreshRowsIfChanged(boolean isChanged);

    void refreshRows();
  }

  interface Presenter extends BasePresenter {
    void setLockTimer(int setting);

    void setSmsSender(boolean sender);

  }
}
