/*
 * Swaps fragments into a container view through FragmentManager transactions, with or without a
 * back stack entry, and can pop the whole back stack. The private null check makes the @NonNull
 * parameters fail fast at runtime, because the annotations alone enforce nothing.
 */
package alrinia.mobileToken.util;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentUtil {
    private static<T> T requireNonNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        } else {
            return value;
        }
    }

    public static void clearBackStack(@NonNull FragmentManager fragmentManager) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public static void replaceFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment, int containerId) {
        requireNonNull(fragmentManager);
        requireNonNull(fragment);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(containerId, fragment);
        fragmentTransaction.commit();
    }

    public static void replaceFragmentWithBackStack(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment, int containerId) {
        requireNonNull(fragmentManager);
        requireNonNull(fragment);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(containerId, fragment);
        // The entry is named by the fragment's class name, so pressing back restores the fragment
        // shown before.
        fragmentTransaction.addToBackStack(fragment.getClass().getName());
        fragmentTransaction.commit();
    }
}
