/*
 * Shows the settings screen as a list of rows with titles from the given list. On each bind, the
 * first three rows read their values fresh from saved settings and the authentication record, and
 * row 3 gets only its title. getItemViewType gives type 1, the title-and-value layout, to rows 0
 * to 3 and -1 to any later row, and onCreateViewHolder builds a holder for each type. Every holder
 * registers itself as its row's click handler and forwards clicks by position to the ClickListener
 * it received when created, with row 3 going to onCardSettingClick.
 */
package alrinia.mobileToken.ui.setting.basic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import alrinia.mobileToken.R;
import alrinia.mobileToken.data.model.ApplicationSettings;
import alrinia.mobileToken.data.model.Authentication;
import alrinia.mobileToken.ui.util.UiHelper;

class CustomSettingsAdapter extends RecyclerView.Adapter<CustomSettingsAdapter.TypeHolder> {

  private List<String> items;
  /**
   * Each holder copies this field in onCreateViewHolder, so setClickListener must be called before
   * any holder is built; existing holders do not see later changes.
   */
  private ClickListener listener;

  CustomSettingsAdapter(List<String> items) {
    this.items = items;
  }

  public void setClickListener(ClickListener listener) {
    this.listener = listener;
  }

  @Override
  public void onBindViewHolder(TypeHolder holder, int position) {
    // Row 3 leaves value null, which its type 1 value view displays as empty text; positions above
    // 3 return early without binding.
    String value = null;
    String title = null;
    switch (position) {
      case 0:
        // Shows the saved timer as digits, e.g. 60 is shown as "60".
        value = Integer.toString(ApplicationSettings.loadSettings().getLockScreenTimer());
        title = items.get(position);
        break;
      case 1:
        // Authentication type 0 maps to the password label, and any other value maps to the
        // pattern label.
        value = holder.itemView.getContext().getResources().getString
            (Authentication.load().getAuthenticationType()==0?R.string.rb_password:R.string.rb_pattern);
        title = items.get(position);
        break;
      case 2:
        // Entry 0 stands for SMS warning on and entry 1 for off, the same order
        // SettingFragment.onSmsSenderClick relies on.
        String[] optionsSmsSender = holder.itemView.getContext().getResources().getStringArray(R.array.options_sms_sender);
        value = ApplicationSettings.loadSettings().isSmsWarning() ? optionsSmsSender[0] : optionsSmsSender[1];
        title = items.get(position);
        break;
      case 3:
        title = items.get(position);
        break;
      default:
        return;
    }
    holder.bind(title, value);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @NonNull
  @Override
  public CustomSettingsAdapter.TypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v;
    switch (viewType) {
      case 1:
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_setting_type1, parent, false);
        // The holder captures the listener that is current at creation time.
        return new Type1Holder(v, listener);
      case 2:
          v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_setting_type2, parent, false);
          return new Type2Holder(v, listener);

      default:
        // Thrown for any type getItemViewType does not map, such as its -1 fallback for positions
        // past 3.
        throw new IllegalStateException("Undefine type!");
    }
  }

  @Override
  public int getItemViewType(int position) {
    switch (position) {
      case 0:
        return 1;
      case 1:
        return 1;
      case 2:
        return 1;
      case 3:
        // Row 3 also uses the title-and-value layout, so its value view is present but bound with
        // null.
        return 1;
    }
    return -1;
  }

  /**
   * Title-only holder; bind uses the title and ignores the value.
   */
  public static class Type2Holder extends CustomSettingsAdapter.TypeHolder {
    private TextView titleView;


    private Type2Holder(View itemView, ClickListener listener) {
      super(itemView, listener);
      titleView = itemView.findViewById(R.id.tvSettingRowTitle);
      applyTypeface();
    }


    private void applyTypeface() {
      titleView.setTypeface(UiHelper.persianFont);
    }

    @Override
    void bind(String title, String value) {
      titleView.setText(title);
    }
  }

  /**
   * Holder showing a title and a value, both in the shared Persian typeface.
   */
  public static class Type1Holder extends CustomSettingsAdapter.TypeHolder {

    private TextView titleView;
    private TextView valueView;

    private Type1Holder(View itemView, ClickListener listener) {
      super(itemView, listener);
      titleView = itemView.findViewById(R.id.tvSettingRowTitle);
      valueView = itemView.findViewById(R.id.tvSettingRowValue);
      applyTypeface();
    }

    private void applyTypeface() {
      titleView.setTypeface(UiHelper.persianFont);
      valueView.setTypeface(UiHelper.persianFont);
    }

    @Override
    void bind(String title, String value) {
      titleView.setText(title);
      valueView.setText(value);
    }


  }

  /**
   * Base holder that turns the entire row into a click target and dispatches through the listener
   * by adapter position.
   */
  public static abstract class TypeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ClickListener listener;

    private TypeHolder(View itemView, ClickListener listener) {
      super(itemView);
      this.listener = listener;
      // The holder registers itself, so every tap on the row lands in onClick.
      itemView.setOnClickListener(this);
    }

    abstract void bind(String header, String body);

    /**
     * NO_POSITION (-1), returned during adapter updates, and positions above 3 match no case, so
     * those taps do nothing.
     */
    @Override
    public void onClick(View v) {
      // dispatch by the row's position
      switch (getAdapterPosition()) {
        case 0:
          listener.onLockScreenTimerClick();
          break;
        case 1:
          listener.onAuthenticationSettingClick();
          break;
        case 2:
          listener.onSmsSenderClick();
          break;
        case 3:
          listener.onCardSettingClick();
          break;
      }
    }
  }

  /**
   * Implemented by SettingFragment, with one callback for each of rows 0 to 3.
   */
  public interface ClickListener {
    void onLockScreenTimerClick();

    void onAuthenticationSettingClick();

    void onSmsSenderClick();

    void onCardSettingClick();

  }
}
