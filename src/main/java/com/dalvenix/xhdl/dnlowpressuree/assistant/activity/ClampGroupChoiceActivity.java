/*
 * Shows the clamp groups stored by ClampDataDao in a swipe-menu list and lets the user mark one as
 * current, add a group, or delete groups by swipe or in bulk. choiceType sets the mode: at 0 the
 * adapter shows listShowData and a tap marks one group current; at 1 it shows listDeleteData,
 * built from the same ClampData objects, and a tap toggles a selection. The current field on each
 * ClampData therefore carries both the default marker and the multi-select flag, which is why
 * leaving multi-select reloads listShowData from the DAO. Adds, deletes and default changes go to
 * the DAO before the in-memory lists change and notifyDataSetChanged redraws.
 */
package com.dalvenix.xhdl.dnlowpressuree.assistant.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.View.MyDialogOld;
import com.dalvenix.xhdl.dnlowpressuree.View.MySwipeMenuListView;
import com.dalvenix.xhdl.dnlowpressuree.View.MyToast;
import com.dalvenix.xhdl.dnlowpressuree.assistant.adapter.ClampGroupChoiceAdapter;
import com.dalvenix.xhdl.dnlowpressuree.assistant.bean.ClampData;
import com.dalvenix.xhdl.dnlowpressuree.db.ClampDataDao;
import com.dalvenix.xhdl.dnlowpressuree.inter.CurDefaultPosition;
import com.dalvenix.xhdl.dnlowpressuree.inter.DialogListener;
import com.dalvenix.xhdl.dnlowpressuree.inter.ILoadListener;
import com.dalvenix.xhdl.dnlowpressuree.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 夹块组选择
 */
public class ClampGroupChoiceActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = "ClampGroupChoiceActivity";

    /**
     * Holds this activity so the anonymous listeners can hand it to ClampDataDao and MyToast.
     */
    private Context context;

    /**
     * 夹块组datas
     */
    private List<ClampData> listShowData = null;
    /**
     * Used only in multi-select mode; each time that mode starts it is refilled with the entries
     * of listShowData, so earlier content is replaced.
     */
    private List<ClampData> listDeleteData = null;
    /**
     * Draws whichever list was last passed to setClampDataList, which is listShowData until
     * multi-select starts.
     */
    private ClampGroupChoiceAdapter adapter = null;

    private ImageView returnButton;
    private LinearLayout linear_title;
    private Button tv_confirm_delete;
    private Button tv_cancel_delete;
    private TextView tv_delete_data;
    private LinearLayout linear_footer_parent;

    MySwipeMenuListView item_clamp_group;
    Button btn_add_clampgroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_clamp_group_choice);

        // When the activity is recreated from saved state, MainConnectActivity is started in a new
        // task with the existing task cleared; init below still runs for this instance.
        if (savedInstanceState != null) {
            Intent intent = new Intent(this, MainConnectActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        context = this;

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startLoadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化
     */
    private void init() {
        choiceType = 0;
        returnButton = findViewById(R.id.returnButton);
        returnButton.setOnClickListener(this);
        tv_confirm_delete = findViewById(R.id.tv_confirm_delete);
        tv_cancel_delete = findViewById(R.id.tv_cancel_delete);
        tv_confirm_delete.setOnClickListener(this);
        tv_cancel_delete.setOnClickListener(this);
        tv_delete_data = findViewById(R.id.tv_delete_data);
        tv_delete_data.setOnClickListener(this);

        linear_footer_parent = findViewById(R.id.linear_footer_parent);

        item_clamp_group = findViewById(R.id.list_clamp_group);
        btn_add_clampgroup = findViewById(R.id.btn_add_clampgroup);
        btn_add_clampgroup.setOnClickListener(this);


        // A null result from getAll is replaced by an empty list, so the size() and add() calls
        // below always have a list.
        listShowData = ClampDataDao.getInstance(this).getAll();
        if (listShowData == null) {
            listShowData = new ArrayList<>();
        }
        listDeleteData = new ArrayList<>();

        Log.e(TAG, "init listShowData.size(): " + listShowData.size());
        adapter = new ClampGroupChoiceAdapter(listShowData, this);
        // The adapter reports a position through this callback; it is kept in defaultPosi for
        // setClampGroupDefault.
        adapter.setCurDefaultPosition(new CurDefaultPosition() { //记录当前默认位置
            @Override
            public void defaultPosition(int firstPosition) {
                defaultPosi = firstPosition;
            }
        });

        item_clamp_group.setAdapter(adapter);

        item_clamp_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Default mode: with four groups and a tap on i = 2, the DAO records entry 2's
                // savetime as in use, entry 2 gets current 1 and entries 0, 1 and 3 get 0.
                if (choiceType == 0) { //默认
                    if (listShowData.size() > i) {
                        ClampDataDao.getInstance(context).updateUse(listShowData.get(i).getSavetime());
                        for (int m = 0; m < listShowData.size(); m++) {
                            if (m == i) {
                                listShowData.get(m).setCurrent(1);
                                MyToast.showToast(ClampGroupChoiceActivity.this, "将测量点" + listShowData.get(m).getName() + "设置为默认");
                            } else {
                                listShowData.get(m).setCurrent(0);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else if (choiceType == 1) {
                    if (listShowData.size() > i) {
                        // Passes the tapped entry's savetime to updateDeleteUse, then flips that
                        // one entry's current between 0 and 1; any other value is left as it is.
                        ClampDataDao.getInstance(context).updateDeleteUse(listDeleteData.get(i).getSavetime());
                        for (int m = 0; m < listDeleteData.size(); m++) {
                            if (m == i) {
                                if (listDeleteData.get(m).getCurrent()==0){
                                    listDeleteData.get(m).setCurrent(1);
                                }else if (listDeleteData.get(m).getCurrent()==1){
                                    listDeleteData.get(m).setCurrent(0);

                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        //载入更多
        item_clamp_group.setOnILoadListener(new ILoadListener() {
            @Override
            public void loadData() {
                // Called when the list asks for more items; getLoadData only logs.
                getLoadData();
            }
        });

        //右滑菜单
        item_clamp_group.setMenuCreator(menuCreator);

        item_clamp_group.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                Log.d(TAG, "onMenuItemClick position:" + position);
                // Swipe delete always asks first; position indexes the list the adapter shows.
                msgDialogDeleteDB(position);
                return true;
            }
        });

        //滑动监听
        item_clamp_group.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // The fling state leaves the background unchanged.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) { //拖动时添加按钮半透明, 停止时恢复
                    // The add button turns translucent while a finger drags the list and returns
                    // to its normal background once scrolling stops.
                    btn_add_clampgroup.setBackground(getDrawable(R.drawable.add_btn_selector_alpha));
                } else if (scrollState == SCROLL_STATE_IDLE) {
                    btn_add_clampgroup.setBackground(getDrawable(R.drawable.add_btn_selector));
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        linear_title = findViewById(R.id.linear_title);
        // Top padding equal to the status bar height keeps the title clear of it, and the height
        // adds that padding to 50dp. For example, a 72px status bar at density 3 gives 72 + 150 =
        // 222px.
        linear_title.setPadding(0, Utils.getStateHeight(this), 0, 0);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(this, 50) + Utils.getStateHeight(this));
        linear_title.setLayoutParams(titleParams);

    }

    /**
     * Builds one 80dp-wide delete item for each row's swipe menu; its click is handled by the
     * listener set in init.
     */
    SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(ClampGroupChoiceActivity.this);
            deleteItem.setBackground(getResources().getDrawable(R.drawable.btn_delete_bg_selector, null));
            // set item width
            deleteItem.setWidth(Utils.dip2px(ClampGroupChoiceActivity.this, 80));
            // set item title
            deleteItem.setTitle("删除");
            // set item title color
            deleteItem.setTitleColor(Color.parseColor("#ffffff"));
            // set item title fontsize
            deleteItem.setTitleSize(12);
            // add to menu
            menu.addMenuItem(deleteItem);
        }
    };

    /**
     * Last position reported by the adapter callback; -1 means none has been reported yet.
     */
    private int defaultPosi = -1;

    private void msgDialogDeleteDB(final int position) {
        // Touching outside does not close the dialog, so only the two buttons dismiss it.
        SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleText("提示")
                .setContentText("确定要删除当前分组吗?")
                .setConfirmText("是").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                Log.d(TAG, "listsize:" + listShowData.size() + " position:" + position);
                // The group shown at position is deleted in the DAO by its savetime, then removed
                // from both lists, since multi-select shows listDeleteData.
                ClampData clampData = (ClampData) adapter.getItem(position);
                clampData.getName();
                ClampDataDao.getInstance(context).delete(clampData.getSavetime());
                // remove(Object) drops the first element equal to clampData; if the entry is not
                // in one of the lists, that call changes nothing.
                listShowData.remove(clampData);
                listDeleteData.remove(clampData);
                adapter.notifyDataSetChanged();

                dialog.dismissWithAnimation();
            }
        }).setCancelText("否");
        // The dialog is shown only while the activity is alive, because a dialog cannot attach to
        // the window of a finishing or destroyed activity.
        if (!this.isFinishing() && !this.isDestroyed()) {
            dialog.show();
        }
    }

    /**
     * 添加新分组并设为默认
     */
    void addClampGroupDialog() {
        // Asks for a group name. A valid new name is saved through the DAO and the new group
        // becomes the only current entry in listShowData.
        new MyDialogOld.Builder(ClampGroupChoiceActivity.this)
                .setTitle("提示")
                .setMessage("请设置新故障分组的名称")
                .setPositiveButton("确定",
                        new DialogListener() {
                            @Override
                            public void onClick(DialogInterface dialog, String name) {
                                // Surrounding spaces are trimmed first, so a name made only of
                                // spaces counts as empty.
                                name = name.trim();
                                Log.d(TAG, "addClampGroupDialog : " + name);
                                if (!TextUtils.isEmpty(name)) {
                                    // Names are cut to 20 characters, e.g. a 25-character name
                                    // keeps its first 20. The duplicate check below then tests the
                                    // shortened name.
                                    if (name.length() > 20) { //最多设置20字符
                                        name = name.substring(0, 20);
                                    }
                                    if (!ClampDataDao.getInstance(context).isHas(name)) { //不存在
                                        // The current time in milliseconds becomes the group's
                                        // savetime, the key used by the later updateUse and delete
                                        // calls.
                                        long time = System.currentTimeMillis();
                                        if (ClampDataDao.getInstance(context).add(time, name) >= 0) {
                                            // Clears current on every shown group so the new
                                            // group, added with current 1, is the only one marked.
                                            for (int i = 0; i < listShowData.size(); i++) {
                                                listShowData.get(i).setCurrent(0); //默认全部为0
                                            }
                                            ClampData clampData = new ClampData(time, name);
                                            clampData.setCurrent(1);
                                            listShowData.add(clampData);
                                            adapter.notifyDataSetChanged();
                                            Log.d(TAG, "addClampGroupDialog add ok name:" + clampData.getName() + " " + clampData.getSavetime());
                                        } else {
                                            MyToast.showToast(ClampGroupChoiceActivity.this, "建立失败");
                                        }
                                    } else {
                                        MyToast.showToast(context, "该名字已存在");
                                        // Returns without dismissing, so the dialog stays open and
                                        // the user can enter a different name.
                                        return;
                                    }
                                } else {
                                    MyToast.showToast(ClampGroupChoiceActivity.this, "名称不可为空");
                                }
                                // Reached after a successful add, a failed add, or an empty name,
                                // and closes the dialog in each case.
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消",
                new DialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String name) {
                        dialog.dismiss();
                    }
                }
        ).create().show();
    }

    /**
     * 设置当前为默认
     *
     * @param index
     */
    private void setClampGroupDefault(int index, String name) {
        // Sends name to updateUse, clears current on the entry at defaultPosi if that index lies
        // inside the list, then marks the entry at index.
        Log.d(TAG, "listsize:" + listShowData.size() + " name:" + name);

        ClampDataDao.getInstance(context).updateUse(name);
        // The range check skips the reset when defaultPosi is still -1 or points past a list that
        // has since shrunk.
        if (defaultPosi >= 0 && defaultPosi < listShowData.size()) {
            listShowData.get(defaultPosi).setCurrent(0);
        }
        listShowData.get(index).setCurrent(1);
        adapter.notifyDataSetChanged();
    }


    /**
     * 加载数据 子线程
     */
    private void startLoadData() {
        // If init already found groups, nothing is loaded, so returning from another screen leaves
        // the list unchanged.
        if (listShowData.size() > 0) {
            return;
        }
        // The worker thread calls getLoadData and then hands the redraw to showList.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getLoadData();
                showList();
            }
        }).start();
    }

    /**
     * 显示数据
     */
    private void showList() {
        // The adapter refresh is posted to the UI thread, because views may only be touched there
        // and startLoadData calls this method from a worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 获取数据
     */
    private void getLoadData() {
        Log.d(TAG, "getLoadData()");
    }

    /**
     * 0 is default mode and 1 is multi-select. It is read by the item click listener and changed
     * only in onClick.
     */
    private int choiceType = 0;  //0默认状态 1多选

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // Cancel leaves multi-select: it hides the footer, reloads groups from the DAO so
            // default markers reset by multi-select return, and shows that fresh list.
            case R.id.tv_cancel_delete:
                choiceType = 0;
                linear_footer_parent.setVisibility(View.GONE);
                adapter.setChoiceType(choiceType);
                listShowData = ClampDataDao.getInstance(context).getAll();
                adapter.setClampDataList(listShowData);
                adapter.notifyDataSetChanged();

                tv_delete_data.setTextColor(Color.WHITE);
                break;

            case R.id.tv_confirm_delete: //选择删除
                tv_delete_data.setTextColor(Color.WHITE);
                if (choiceType == 1) {//需要删除的数据集合
                    List<Long> listLongs = new ArrayList<>(); //用于删除的时间
                    boolean hasSelected = false;
                    // Collects the savetime of each entry whose current is 1. For example, with
                    // entries 1 and 3 of 5 selected, listLongs becomes [savetime of 3, savetime of
                    // 1].
                    for (int i = listDeleteData.size() - 1; i >= 0; i--) { //倒序循环
                        //size未变,索引可继续使用
                        Log.d(TAG, "for DeleteData i:" + i + " " + listDeleteData.get(i).toString());
                        if (listDeleteData.get(i).getCurrent() == 1) {
                            if (!hasSelected) {
                                hasSelected = true;
                            }
                            listLongs.add(listDeleteData.get(i).getSavetime());
                        }

                    }
                    for (int i = 0; i < listLongs.size(); i++) {
                        Log.d(TAG, "for i:" + i + " " + listLongs.get(i));
                    }
                    // With nothing selected, the method returns before the footer is hidden, so
                    // multi-select stays active.
                    if (!hasSelected) {
                        MyToast.showToast(context, "请选择需要删除的测量点");
                        return;
                    }
                    // One selection uses the single-key delete and several use the list overload.
                    if (listLongs.size() == 1) {
                        ClampDataDao.getInstance(context).delete(listLongs.get(0));
                    } else {
                        ClampDataDao.getInstance(context).delete(listLongs);
                    }

                    // After deleting, the list is reloaded from the DAO instead of editing the
                    // lists in memory, so the screen shows what storage now holds.
                    choiceType = 0;
                    listShowData = ClampDataDao.getInstance(context).getAll();
                    for (int i = 0; i < listShowData.size(); i++) {
                        Log.d(TAG, "for end i:" + i + " " + listShowData.get(i).toString());
                    }
                    adapter.setChoiceType(choiceType);
                    adapter.setClampDataList(listShowData);
                    adapter.notifyDataSetChanged();
                }
                // The footer is hidden even when choiceType was already 0.
                linear_footer_parent.setVisibility(View.GONE);

                break;

            case R.id.btn_add_clampgroup:
                addClampGroupDialog();
                break;
            case R.id.tv_delete_data:
                // Entering multi-select copies the shown ClampData objects into listDeleteData and
                // sets each current to 0, so no entry starts selected and the same objects in
                // listShowData lose their default marker.
                if (choiceType == 0) {
                    MyToast.showToast(this, "请选择您要删除的测量点(多选)");
                    choiceType = 1;
                    tv_delete_data.setTextColor(Color.RED);
                    linear_footer_parent.setVisibility(View.VISIBLE);

                    listDeleteData.clear();
                    listDeleteData.addAll(listShowData);
                    for (int m = 0; m < listDeleteData.size(); m++) {
                        listDeleteData.get(m).setCurrent(0);
                    }
                    adapter.setClampDataList(listDeleteData);
                    adapter.notifyDataSetChanged();
                } else {
                    tv_delete_data.setTextColor(Color.WHITE);
                    choiceType = 0;
                    linear_footer_parent.setVisibility(View.GONE);
                    // Reloads from the DAO, as cancel does, because entering multi-select reset
                    // current on the same objects that listShowData holds.
                    listShowData = ClampDataDao.getInstance(context).getAll();
                    adapter.setClampDataList(listShowData);
                    adapter.notifyDataSetChanged();

                    listDeleteData.clear();
                }
                // Runs for both branches, so the adapter always learns the new mode before this
                // second redraw.
                adapter.setChoiceType(choiceType);
                adapter.notifyDataSetChanged();
                break;
            case R.id.returnButton:
                finish();
                break;
            default:
                break;
        }
    }
}
