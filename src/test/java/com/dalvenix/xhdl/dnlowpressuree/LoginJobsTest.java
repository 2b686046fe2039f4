/*
 * Drives the splash, login and first-start screens under Robolectric and checks which screen each
 * path opens. Every test starts from AppFlow.fresh(), and setUp clears the first-start flag, so
 * the account question appears only in the test that sets it back to true. The private helpers
 * build a login screen, type the credentials and press the button. route and opened then poll with
 * AppFlow.until until AppFlow.started() reports an intent. This lets each test wait for the
 * asynchronous login answer instead of reading the started intent at once.
 */
package com.dalvenix.xhdl.dnlowpressuree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvenix.xhdl.dnlowpressuree.activity.ChoseEnterActivity;
import com.dalvenix.xhdl.dnlowpressuree.activity.SplashActivity;
import com.dalvenix.xhdl.dnlowpressuree.assistant.activity.MainConnectActivity;
import com.dalvenix.xhdl.dnlowpressuree.db.DBxhdlHelper;
import com.dalvenix.xhdl.dnlowpressuree.insurance.activity.FullMainActivity;
import com.dalvenix.xhdl.dnlowpressuree.model.User;
import com.dalvenix.xhdl.dnlowpressuree.util.SharedHelper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J1-J4: splash, login, the first start's account question, LoginActivity -> ChoseEnterActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Preferences on the application context: tests write is_first_enter here and read back the
     * is_save_password value the remember switch writes.
     */
    private SharedHelper prefs;
    /**
     * Database the login screens read and write: the splash test stores a user in it, and the
     * remember test checks which rows login saved.
     */
    private DBxhdlHelper db;

    @Before
    public void setUp() throws Exception {
        // Called before the helpers below are opened, so they work on the state AppFlow.fresh
        // leaves.
        AppFlow.fresh();
        prefs = SharedHelper.getInstance(RuntimeEnvironment.getApplication());
        // With the flag false, the login screen opens without the account question dialog.
        prefs.savePS("is_first_enter", false);
        db = new DBxhdlHelper(RuntimeEnvironment.getApplication());
    }

    @Test
    public void splashOpensLoginOrLogsTheStoredUserIn() throws Exception {
        // With no stored user, the splash ends on the old login screen.
        splash();
        AppFlow.next(LoginActivityOld.class);

        User user = new User();
        user.setUserName("user18");
        user.setUserPhone("123456");
        // Once user18 is stored, the same splash skips login and goes straight to that user's
        // leakage monitoring screen.
        db.insertUserMessage(user);
        splash();
        AppFlow.next(LeakageProtectionMonitorActivity.class);
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        LoginActivityOld login = loginScreen(null);
        // An empty password is refused synchronously: the toast is read right after the click,
        // with no wait.
        click(login, "user05", "");
        assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());

        click(login, "user05", "654321");
        // A wrong password is refused only after the asynchronous login answer, hence the wait; no
        // screen is started.
        AppFlow.until("the refusal", () -> "用户信息有误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AppFlow.started());
    }

    @Test
    public void loginRoutesByTheUsersTypes() throws Exception {
        // The user's type picks the screen: user05 goes to MainActivity, user11 to
        // FullMainActivity, and user18 to leakage monitoring with its stations joined by '#', here
        // "S01#S02".
        assertEquals(MainActivity.class.getName(), route("user05").getComponent().getClassName());
        assertEquals(FullMainActivity.class.getName(), route("user11").getComponent().getClassName());
        Intent leakage = route("user18");
        assertEquals(LeakageProtectionMonitorActivity.class.getName(), leakage.getComponent().getClassName());
        assertEquals("S01#S02", leakage.getStringExtra("STATIONIDARRAY"));

        // user0511 has two types, so this login shows a list dialog of the two systems instead of
        // routing; row 1 is the drop-out fuse system and opens FullMainActivity.
        click(loginScreen(null), "user0511", "123456");
        AppFlow.until("the system choice", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, choice.getListView().getCount());
        assertEquals("跌落保险", choice.getListView().getItemAtPosition(1));
        shadowOf(choice).clickOnItem(1);
        assertEquals(FullMainActivity.class.getName(), opened().getComponent().getClassName());
    }

    @Test
    public void rememberSwitchAndEyeToggle() throws Exception {
        LoginActivityOld login = loginScreen(null);
        // The read's default is the opposite of the expected value, so the assert passes only if
        // the toggle really wrote false.
        login.findViewById(R.id.iv_switch).performClick();
        assertFalse(prefs.readBooleanPS("is_save_password", true));
        click(login, "user05", "123456");
        opened();
        // With remembering off, a successful login saves no user row.
        assertTrue(db.queryUserDescMessage().isEmpty());

        login = loginScreen(null);
        // The new screen starts from the stored false, so the same toggle now turns remembering
        // back on.
        login.findViewById(R.id.iv_switch).performClick();
        assertTrue(prefs.readBooleanPS("is_save_password", false));
        click(login, "user05", "123456");
        opened();
        // The saved row's getUserPhone returns the typed password, 123456.
        assertEquals("123456", db.queryUserDescMessage().get(0).getUserPhone());

        // A third screen fills the user name from the saved row.
        EditText password = loginScreen(null).findViewById(R.id.login_Pwd);
        assertEquals("user05", ((EditText) password.getRootView().findViewById(R.id.login_user_Name)).getText().toString());
        // A tap 5 pixels from the right edge toggles between plain and hidden text, and a second
        // such tap hides it again; a tap at x=10 leaves it hidden.
        tap(password, password.getWidth() - 5);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        tap(password, password.getWidth() - 5);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        tap(password, 10);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void firstStartAsksForAnAccount() throws Exception {
        // Sets the flag back on so the next login screen opens with the account question dialog.
        prefs.savePS("is_first_enter", true);
        loginScreen(null);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您是否拥有T-Cloud账号？", ((TextView) ask.findViewById(R.id.tv_dialog_msg)).getText().toString());
        // Cancel only closes the dialog and starts nothing; the flag stays true, as the new dialog
        // on the next screen shows.
        ask.findViewById(R.id.textView_cancel).performClick();
        assertFalse(ask.isShowing());
        assertNull(AppFlow.started());

        LoginActivityOld login = loginScreen(null);
        Dialog ask2 = ShadowDialog.getLatestDialog();
        assertTrue(ask2 != ask && ask2.isShowing());
        // Confirm starts the assistant's MainConnectActivity, finishes the login screen and clears
        // the flag.
        ask2.findViewById(R.id.textView_confirm).performClick();
        assertEquals(MainConnectActivity.class.getName(), AppFlow.started().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertFalse(prefs.readBooleanPS("is_first_enter", true));

        prefs.savePS("is_first_enter", true);
        // When login is opened from the assistant with this extra, no dialog is shown even with
        // the flag true, so the latest dialog is still ask2.
        loginScreen(new Intent().putExtra("is_enter_login_from_assistant", true));
        assertEquals(ask2, ShadowDialog.getLatestDialog());
    }

    @Test
    public void choseEnterListsTheSystemsAndTheAssistant() throws Exception {
        // Unlike LoginActivityOld, this screen sends the two-type user0511 to ChoseEnterActivity
        // rather than showing a dialog.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user_Name)).setText("user0511");
        ((EditText) login.findViewById(R.id.login_Pwd)).setText("123456");
        login.findViewById(R.id.LoginButton).performClick();
        Intent chose = opened();
        assertEquals(ChoseEnterActivity.class.getName(), chose.getComponent().getClassName());

        // Row 1 opens FullMainActivity with device type "11" and area "A01"; row 2 opens the
        // assistant.
        Intent system = choose(chose, 1);
        assertEquals(FullMainActivity.class.getName(), system.getComponent().getClassName());
        assertEquals("11", system.getStringExtra("DEVICETYPEIDARRAY"));
        assertEquals("A01", system.getStringExtra("AORIDARRAY"));
        assertEquals(MainConnectActivity.class.getName(), choose(chose, 2).getComponent().getClassName());
    }

    /** Builds ChoseEnterActivity (低压监测, 跌落保险, 巡查助手 for user0511), taps a row, returns what it opens. */
    private static Intent choose(Intent intent, int row) throws Exception {
        RecyclerView list = Robolectric.buildActivity(ChoseEnterActivity.class, intent).setup().get()
                .findViewById(R.id.recyclerView);
        // Three rows: the user's two systems, then the assistant at index 2.
        assertEquals(3, list.getChildCount());
        assertEquals("巡查助手", ((TextView) list.getChildAt(2).findViewById(R.id.textName)).getText().toString());
        // The click goes to the row's linearLayout_item view, which opens the next screen.
        list.getChildAt(row).findViewById(R.id.linearLayout_item).performClick();
        return opened();
    }

    /**
     * Logs the user in with the shared password 123456 on a new old-style login screen and returns
     * the intent it starts.
     */
    private static Intent route(String user) throws Exception {
        click(loginScreen(null), user, "123456");
        return opened();
    }

    private static Intent opened() throws Exception {
        // A captured local must be effectively final, so the lambda passes the found intent back
        // through a one-element array.
        final Intent[] intent = new Intent[1];
        AppFlow.until("a screen to open", () -> (intent[0] = AppFlow.started()) != null);
        return intent[0];
    }

    private static void splash() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Advances the main looper by one second so anything the splash posts within that time
        // runs and starts the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The intent lets a test add extras such as is_enter_login_from_assistant; most callers pass
     * null.
     */
    private static LoginActivityOld loginScreen(Intent intent) {
        return Robolectric.buildActivity(LoginActivityOld.class, intent).setup().get();
    }

    /**
     * Types both fields and presses login; any wait for the answer is up to the caller.
     */
    private static void click(LoginActivityOld login, String user, String password) {
        ((EditText) login.findViewById(R.id.login_user_Name)).setText(user);
        ((EditText) login.findViewById(R.id.login_Pwd)).setText(password);
        login.findViewById(R.id.LoginButton).performClick();
    }

    private static void tap(EditText field, float x) {
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at height 50 is enough for the eye toggle, which judges the tap by
        // its x position.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 50, 0));
    }
}
