/*
 * Drives the assistant's measuring-point screens under Robolectric, starting from app launch.
 * setUp resets AppFlow, grants storage and location permissions, and turns on Bluetooth and the
 * GPS provider. assistant() then walks from SplashActivity to MainConnectActivity, and every test
 * starts there. The helpers add names through the name dialog, read toasts and list rows only
 * after draining the main looper, and swipe rows to reveal their delete action. stored() reads
 * ClampDataDao directly, so each test checks that what the lists show matches the rows kept in
 * storage.
 */
package com.dalvenix.xhdl.dnlowpressuree.assistant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvenix.xhdl.dnlowpressuree.AppFlow;
import com.dalvenix.xhdl.dnlowpressuree.LoginActivityOld;
import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.activity.SplashActivity;
import com.dalvenix.xhdl.dnlowpressuree.assistant.bean.ClampData;
import com.dalvenix.xhdl.dnlowpressuree.db.ClampDataDao;
import com.dalvenix.xhdl.dnlowpressuree.util.SharedHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * row() only searches laid-out children, so the lists in these tests must fit on this tall screen
 * size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1000dp")
public class ClampGroupJobsTest {

    @Before
    public void setUp() throws Exception {
        AppFlow.fresh();
        Application app = RuntimeEnvironment.getApplication();
        // The flows below expect these permissions to be held and Bluetooth and GPS to be on
        // before the splash screen starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** From the app's start: the first-start question's 暂无 opens the assistant. */
    private static MainConnectActivity assistant() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // One simulated second lets the splash screen's delayed work run, so the next activity has
        // been started when AppFlow.next looks for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppFlow.next(LoginActivityOld.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.textView_confirm).performClick();
        return AppFlow.next(MainConnectActivity.class);
    }

    /** Taps the add button and confirms the name dialog with the given name; returns the dialog. */
    private static Dialog add(Activity activity, int button, String name) {
        activity.findViewById(button).performClick();
        // The dialog is fetched before confirming, so callers can check isShowing() afterwards: a
        // blank name leaves it closed and a duplicate name leaves it open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_dialog_group_name)).setText(name);
        dialog.findViewById(R.id.textView_confirm).performClick();
        return dialog;
    }

    private static String toast() {
        // Toasts are posted to the main looper, so it is drained first; otherwise the text of an
        // earlier toast would be returned.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static ListView list(Activity activity) {
        // Draining first lets posted adapter changes reach the ListView, which is why tests call
        // list() again after each action instead of reusing one result.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.list_clamp_group);
    }

    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows are matched by their name text; only attached children are scanned, so the
            // names must be on screen.
            if (name.equals(((TextView) row.findViewById(R.id.tv_clamp_group_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static boolean isDefault(ListView list, String name) {
        return ((RadioButton) row(list, name).findViewById(R.id.rb_group_choice)).isChecked();
    }

    private static void tap(ListView list, String name) {
        View row = row(list, name);
        // indexOfChild is used as the item position, which matches the adapter position only while
        // the list is scrolled to its top.
        list.performItemClick(row, list.indexOfChild(row), 0);
    }

    private static void swipeLeft(ListView list, View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        // A drag of 380 px from x=400 to x=20 across the row's vertical centre: moves at t+10 to
        // t+40 ms, then the up at t+60 ms.
        float[] xs = {400, 300, 200, 100, 20};
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
    }

    /** Swipes the named row left, taps its 删除 and returns the confirm dialog. */
    private static Dialog swipeDelete(ListView list, String name) {
        View row = row(list, name);
        swipeLeft(list, row);
        // The row itself scrolls to reveal its hidden action, so a positive scrollX shows the
        // swipe took effect before its delete view is searched for.
        assertTrue(row.getScrollX() > 0);
        ArrayList<View> delete = new ArrayList<>();
        row.findViewsWithText(delete, "删除", View.FIND_VIEWS_WITH_TEXT);
        delete.get(0).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static List<ClampData> stored() {
        return ClampDataDao.getInstance(RuntimeEnvironment.getApplication()).getAll();
    }

    @Test
    public void measuringPointsAreAddedListedSetAsDefaultAndDeleted() throws Exception {
        MainConnectActivity main = assistant();
        add(main, R.id.tv_qianbiao_add, "一号");
        // Adding from the main screen confirms with a toast.
        assertEquals("已添加", toast());
        add(main, R.id.tv_qianbiao_add, "二号");
        main.findViewById(R.id.tv_qianbiao_look).performClick();
        // The look button opens the list only once points exist; the second test shows it refused
        // when storage is empty.
        ClampGroupChoiceActivity points = AppFlow.next(ClampGroupChoiceActivity.class);
        add(points, R.id.btn_add_clampgroup, "三号");

        ListView list = list(points);
        // Footers are subtracted so only point rows are counted.
        assertEquals(3, list.getCount() - list.getFooterViewsCount());
        // The newest point, 三号, is checked as default.
        assertTrue(isDefault(list, "三号"));
        assertFalse(isDefault(list, "一号"));

        tap(list, "一号");
        assertEquals("将测量点一号设置为默认", toast());
        assertTrue(isDefault(list(points), "一号"));
        // The DAO's group id equals the savetime of the first stored row, 一号, so the default is
        // kept by savetime.
        assertEquals(stored().get(0).getSavetime(), ClampDataDao.getInstance(points).getGroupId());
        // tv_delete_data toggles a selection mode in which a tap selects a row instead of making
        // it default, so tapping 二号 leaves 一号 checked.
        points.findViewById(R.id.tv_delete_data).performClick();
        tap(list(points), "二号");
        points.findViewById(R.id.tv_delete_data).performClick();
        assertTrue(isDefault(list(points), "一号"));
        assertFalse(isDefault(list(points), "二号"));

        Dialog confirm = swipeDelete(list, "二号");
        assertEquals("确定要删除当前分组吗?",
                ((TextView) confirm.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Confirming removes both the row and its stored record: 3 → 2.
        assertEquals(2, list(points).getCount() - list.getFooterViewsCount());
        assertEquals(2, stored().size());

        add(points, R.id.btn_add_clampgroup, "四号");
        points.findViewById(R.id.tv_delete_data).performClick();
        // Swipe deletion still works while selection mode is on: 一号 and 三号 plus 四号 make 3, and
        // deleting 一号 leaves 2.
        swipeDelete(list(points), "一号").findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(2, list(points).getCount() - list.getFooterViewsCount());
        assertEquals(2, stored().size());
        tap(list(points), "三号");
        tap(list(points), "四号");
        // Both remaining rows are selected, then deleted together.
        points.findViewById(R.id.tv_confirm_delete).performClick();
        assertEquals(0, list(points).getCount() - list.getFooterViewsCount());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void namesAndDeletionsThatAreRefused() throws Exception {
        MainConnectActivity main = assistant();
        main.findViewById(R.id.tv_qianbiao_look).performClick();
        // With nothing stored, the look button only shows a toast and starts no activity.
        assertEquals("暂无数据，请添加默认测量点并保存数据", toast());
        assertNull(AppFlow.started());
        // A name of only spaces counts as empty.
        assertFalse(add(main, R.id.tv_qianbiao_add, "  ").isShowing());
        assertEquals("名称不可为空", toast());
        add(main, R.id.tv_qianbiao_add, "一号");
        assertTrue(add(main, R.id.tv_qianbiao_add, "一号").isShowing());
        assertEquals("该名字已存在", toast());

        main.findViewById(R.id.tv_qianbiao_look).performClick();
        ClampGroupChoiceActivity points = AppFlow.next(ClampGroupChoiceActivity.class);
        assertTrue(add(points, R.id.btn_add_clampgroup, "一号").isShowing());
        assertEquals("该名字已存在", toast());
        points.findViewById(R.id.tv_delete_data).performClick();
        // Confirming with nothing selected is refused, and the single stored point stays.
        points.findViewById(R.id.tv_confirm_delete).performClick();
        assertEquals("请选择需要删除的测量点", toast());
        assertEquals(1, stored().size());
    }

    @Test
    public void faultJudgementAsksAndOpensTheLoginScreen() throws Exception {
        MainConnectActivity main = assistant();
        main.findViewById(R.id.btn_xinhao_judge).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否借助TCloud系统中跌落保险检测的异频电流进行故障判断",
                ((TextView) ask.findViewById(R.id.tv_dialog_msg)).getText().toString());
        // as when the assistant is entered from ChoseEnterActivity, the first-start mark is still set
        SharedHelper.getInstance(main).savePS("is_first_enter", true);
        ask.findViewById(R.id.textView_confirm).performClick();
        assertTrue(main.isFinishing());
        // Counting shown dialogs before the login screen is taken, and comparing after, proves the
        // login screen opens no dialog of its own even with the first-start mark set.
        int shown = ShadowDialog.getShownDialogs().size();
        LoginActivityOld login = AppFlow.next(LoginActivityOld.class);
        assertTrue(login.getIntent().getBooleanExtra("is_enter_login_from_assistant", false));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
