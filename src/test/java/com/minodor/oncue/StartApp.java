/*
 * Runs the app's start under Robolectric. start resolves the manifest's launcher activity and
 * passes it to show, which builds the activity, prints texts through printTexts and saves a PNG.
 * The intent that this activity starts, if any, goes through show as well.
 */
package com.minodor.oncue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does, with Robolectric as the host: the launcher activity of the
 * manifest, then whatever that activity starts over itself. Prints each screen's visible texts
 * and writes its screenshot to target/screenshots/. An example, not a test: it asserts nothing
 * and runs only when named (see the README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setPackage limits the lookup to this app's own launcher entry.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        // The explicit class name is what show reads back through getComponent.
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);

        Activity screen = show(launch, "main");
        // Only the first activity started by the launcher screen is followed.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            show(next, "next");
        }
    }

    private Activity show(Intent intent, String name) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // visible() shows the window, so the decor view has been laid out with a size to draw at.
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        View decor = activity.getWindow().getDecorView();

        System.out.println("== " + type.getSimpleName() + " (" + activity.getTitle() + ")");
        printTexts(decor);

        // createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        // mkdirs creates target/screenshots on the first run; later runs find the folder already
        // there.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality of 100 has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file.getPath());
        return activity;
    }

    private void printTexts(View view) {
        // A hidden or gone view skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // getText is the shown text, not the hint, and empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
