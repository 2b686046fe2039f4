// Starts the app (not a test): the server stand-in runs, the manifest's launcher activity starts and the
// activities it opens are followed until it settles; the screen goes to target/screenshots/start.png and
// its texts are printed. -Dstart.user=user05 -Dstart.password=123456 log in on the login screen.
// mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
package com.dalvenix.xhdl.dnlowpressuree.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dalvenix.xhdl.dnlowpressuree.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        CloudServer.start();
        BleDevices.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String user = System.getProperty("start.user");
        Activity top = null;
        for (; intent != null; intent = settle()) {
            top = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            if (user != null && top.findViewById(R.id.LoginButton) != null) {
                Dialog ask = ShadowDialog.getLatestDialog();
                if (ask != null && ask.isShowing() && ask.findViewById(R.id.textView_cancel) != null) {
                    ask.findViewById(R.id.textView_cancel).performClick();
                }
                ((EditText) top.findViewById(R.id.login_user_Name)).setText(user);
                ((EditText) top.findViewById(R.id.login_Pwd)).setText(System.getProperty("start.password", ""));
                top.findViewById(R.id.LoginButton).performClick();
                user = null;
            }
        }
        Bitmap screen = InstrumentationRegistry.getInstrumentation().getUiAutomation().takeScreenshot();
        if (screen == null) {
            View root = top.getWindow().getDecorView();
            screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screen));
        }
        File png = new File(System.getProperty("screenshot.dir", "target/screenshots"), "start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder("== " + top.getClass().getSimpleName() + " -> " + png + "\n");
        texts(top.getWindow().getDecorView(), texts);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                texts.append("== dialog\n");
                texts(dialog.getWindow().getDecorView(), texts);
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            texts.append("== toast\n").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        System.out.print(texts);
    }

    /** Runs the app's clock and threads until it starts an activity (returned) or stays quiet for 3 s. */
    private static Intent settle() throws InterruptedException {
        for (int quiet = 0; quiet < 30; quiet++, Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getTransformationMethod() == null ? tv.getText()
                    : tv.getTransformationMethod().getTransformation(tv.getText(), tv);
            if (text.length() == 0 && tv.getHint() != null) {
                text = "[" + tv.getHint() + "]";
            }
            if (text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
