// Starts the app as its host does and shows the first screen: not part of the test suite
// (README: mvn -q test -Dtest=StartApp).
package start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import alrinia.mobileToken.ui.common.MainActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("alrinia.mobileToken");
        System.out.println("Launcher: " + launcher.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Signing check: " + (next == null ? "refused this build, the app closed" : "passed, next " + next));
        System.out.println("Behind the check: MainActivity");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        next = shadowOf(main).getNextStartedActivity();
        Activity shown = main;
        if (next != null) {
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        ShadowLooper.idleMainLooper();
        System.out.println("Shown: " + shown.getClass().getSimpleName());
        View root = shown.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        print(root, 0);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    /** Prints the texts on screen: x is the view's left edge, pages scrolled aside are skipped. */
    private static void print(View view, int x) {
        if (view.getVisibility() != View.VISIBLE || x >= 1080 || x + view.getWidth() <= 0) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                print(child, x + child.getLeft() - view.getScrollX());
            }
        }
    }
}
