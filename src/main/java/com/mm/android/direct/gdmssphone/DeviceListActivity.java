/*
 * Shows a tree of channels from the local database, grouped under favorite groups and devices, and
 * lets the user pick one channel or check many to return to the caller. onCreate reads the
 * "openChannels", "type" and "source" extras, initData builds the rows, and getViewElement wires
 * the title bar, list and start button; that order is needed because initData reads the extras and
 * the button label counts rows. Three lists share the same row objects: mAllList holds every row,
 * mParentList the headers, groups and devices, and mShowList the rows now visible. Checked state
 * lives on the rows themselves and is kept in step across copies of the same channel and their
 * owning rows.
 */
package com.mm.android.direct.gdmssphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.devicemanager.DeviceTypeActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.UIUtility;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.Group;
import com.mm.db.GroupManager;

import java.util.ArrayList;
import java.util.List;

public class DeviceListActivity extends BaseActivity {
    /**
     * Request code for the add-device screen; onActivityResult compares against it to tell that
     * screen's results from the date screen, which is started with request code 0.
     */
    private static final int ADDDEVICELOCAL = 100;

    /**
     * Result code that, when the add-device screen returns it, makes this screen pass that
     * screen's data straight back to its own caller with RESULT_FIRST_USER and close.
     */
    public static final int RESULT_STARTPREVIEW = 101;

    /**
     * Values of the "source" extra. Live and emap return a tapped channel at once, playback and
     * picture open DateActivity first, and only live shows the add button and keeps zero channels
     * (previewNo other than -1) in the list.
     */
    public static final String SOURCE_LIVE = "live";
    public static final String SOURCE_PLAYBACK = "playback";
    public static final String SOURCE_PLAYPITCURE = "playpitcure";
    public static final String SOURCE_EMAP = "emap";

    /**
     * Values of the "type" extra. Only TYPE_MULTI is ever compared; any other value, including a
     * missing extra, gives single selection without check icons.
     */
    public static final String TYPE_SINGLE = "singleopen";
    public static final String TYPE_MULTI = "multiopen";

    /**
     * Sentinel values: TITLE is the id of the two section header rows and is matched by id to skip
     * clicks and draw headers, while DEVICE and GROUP are passed to top-level rows in the slot
     * where channel rows pass their owner's id.
     */
    private static final int GROUP = -3;
    private static final int DEVICE = -2;
    private static final int TITLE = -4;

    private String mType;

    private String mSource;

    /**
     * Visible rows in display order, read by the adapter by position. Expanding a parent inserts
     * its children after it and collapsing removes them again.
     */
    private ArrayList<ListElement> mShowList = new ArrayList<ListElement>();

    /**
     * Top-level rows only; used to find a channel's owning row and the one parent that is
     * currently expanded.
     */
    private ArrayList<ListElement> mParentList = new ArrayList<ListElement>();

    /**
     * Every row, including collapsed children. A channel that sits both under its device and
     * inside a group appears here as two rows with the same id, which refreshSameChannel keeps in
     * step.
     */
    private ArrayList<ListElement> mAllList = new ArrayList<ListElement>();

    /**
     * Channel ids already open in the caller; initData preselects them and single mode refuses
     * them. It is iterated without a null check, so the caller must supply the extra.
     */
    private ArrayList<Integer> mOpendList;

    private MyAdapter mAdapter;
    private ListView mListView;

    private LinearLayout mBtnStartPreview;
    private TextView mTextStartPreview;
    private View.OnClickListener mCBoxClickListener;

    /**
     * Row last tapped; onActivityResult reads its id, number, name and owner name once the date
     * screen returns.
     */
    private ListElement mCurrentElement;

    /**
     * Set on the first click of the start button; while it is true, further clicks do nothing.
     */
    private boolean mHasStartPreview = false;

    /**
     * Finds the device that owns channel cid, then unchecks every leaf row whose id is one of that
     * device's zero channels and copies that state to the duplicates. The caller rechecks the
     * tapped zero channel right after, so that device ends with only the tapped zero channel
     * checked.
     */
    private void checkZeroChannelHasSelectedById(int cid) {
        Device device = DeviceManager.instance().getDeviceByChannelID(cid);
        if (device != null) {
            List<Channel> zcs = ChannelManager.instance().getZeroChannelsByDid(device.getId());
            // 取消该设备零通道的选中状态
            for (ListElement elm : mAllList) {
                for (Channel zc : zcs) {// zero channel
                    // The leaf test keeps a group or device row whose id happens to equal a zero
                    // channel id from being unchecked.
                    if ((zc.getId() == elm.getId()) && !elm.isMhasChild()) {
                        elm.setShow(false);
                        refreshSameChannel(elm);
                    }
                }
            }
        }
    }

    /**
     * Empties and nulls the three lists and drops the last tapped row. The adapter is notified
     * while mShowList is null, which getCount reports as 0 rows. Any later call that walks
     * mAllList would fail, so this runs only right before finish or in onDestroy.
     */
    private void clear() {
        if (mShowList != null) {
            mShowList.clear();
            mShowList = null;
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
        if (mAllList != null) {
            mAllList.clear();
            mAllList = null;
        }

        if (mParentList != null) {
            mParentList.clear();
            mParentList = null;
        }

        mCurrentElement = null;
        System.gc();
    }

    /**
     * Counts the ordinary channels under a parent in the same section, leaving zero channels out.
     * upDateChannelState adds this to the current selection to check the 256 limit before checking
     * a whole parent; a device with 4 ordinary and 1 zero channel gives 4.
     */
    private int getChildCount(ListElement parent) {
        int count = 0;
        for (ListElement elm : mAllList) {
            // A previewNum of -1 marks an ordinary channel; any other value marks a zero channel.
            if ((parent.getId() == elm.getParent()) && parent.getIsFavorite() == elm.getIsFavorite() && elm.previewNum == -1) {// 去除零通道
                count++;
            }
        }
        return count;
    }

    /**
     * Looks up a row's owner among the top-level rows. Matching on the favorite flag as well as
     * the id keeps a group and a device that share an id apart.
     */
    private ListElement getParentById(ListElement elm) {
        for (ListElement item : mParentList) {
            if (item.getId() == elm.getParent() && item.getIsFavorite() == elm.getIsFavorite()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Collects the distinct ids of checked leaf rows outside the favorites section. Favorite rows
     * are skipped and the contains test keeps each id once, so channel 7 checked under both a
     * device and a group still gives [7].
     */
    private ArrayList<Integer> getSelectedChannels() {
        ArrayList<Integer> channels = new ArrayList<Integer>();
        for (ListElement elm : mAllList) {
            if (!elm.isMhasChild()) {
                if (elm.isShow() && elm.getIsFavorite() != 1) {
                    if (!channels.contains(elm.getId())) {
                        channels.add(elm.getId());
                    }
                }
            }
        }
        return channels;
    }

    /**
     * Sets up the title bar, the list with its adapter and click listener, and the start button.
     * It reads getSelectedChannels, so it must run after initData has filled mAllList.
     */
    private void getViewElement() {
        ImageView imgBack = (ImageView) findViewById(R.id.title_left_image);
        imgBack.setBackgroundResource(R.drawable.title_btn_back);
        imgBack.setVisibility(View.INVISIBLE);
        // Both title icons are made visible again below.
        findViewById(R.id.title_left_image).setVisibility(View.GONE);

        TextView tv = (TextView) findViewById(R.id.title_center);
        tv.setText(R.string.common_dev_list);

        ImageView imgMsg = (ImageView) findViewById(R.id.title_right_image);
        imgMsg.setBackgroundResource(R.drawable.title_add_btn);
        findViewById(R.id.title_right_image).setVisibility(View.GONE);

        mListView = (ListView) findViewById(R.id.list_tree);
        mAdapter = new MyAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new DevcieItemClickListener());
        
        imgBack.setVisibility(View.VISIBLE);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imgMsg.setVisibility(View.VISIBLE);
        imgMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DeviceListActivity.this, DeviceTypeActivity.class);
                startActivityForResult(intent, ADDDEVICELOCAL);
                overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
            }
        });
        // The add-device button is offered only when the screen was opened from live preview.
        if (!SOURCE_LIVE.equals(mSource)) {
            imgMsg.setVisibility(View.GONE);
        }

        mBtnStartPreview = (LinearLayout) findViewById(R.id.start_parent);
        mTextStartPreview = (TextView) findViewById(R.id.start_preview);

        // The button label gets the selected count appended, so three checked channels add "(3)".
        String strPreview = getString(R.string.dev_start_preview);
        int count = getSelectedChannels().size();
        strPreview = strPreview + "(" + count + ")";
        mTextStartPreview.setText(strPreview);

        // In multi mode the button is shown, and with nothing selected it starts disabled and
        // faded; updateConfirnText toggles this as rows are checked. In other modes its visibility
        // is left as the layout sets it.
        if (mType != null && mType.equals(TYPE_MULTI)) {
            mBtnStartPreview.setVisibility(View.VISIBLE);
            if (count == 0) {
                mBtnStartPreview.setEnabled(false);
                mBtnStartPreview.setAnimation(UIUtility.changeAlpha());
            }
        }

        mBtnStartPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected ids go back to the caller under "gIds" with RESULT_FIRST_USER, and
                // the lists are cleared before finishing.
                if (!mHasStartPreview) {
                    mHasStartPreview = true;
                    ArrayList<Integer> channels = getSelectedChannels();
                    if (channels.size() == 0) {
                        mHasStartPreview = true;
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putIntegerArrayListExtra("gIds", channels);
                    setResult(Activity.RESULT_FIRST_USER, intent);
                    clear();
                    finish();
                }
            }
        });
    }

    /**
     * Rebuilds all rows from the database: a favorites header, each group with its channels, a
     * devices header, then each device with its channels. It clears the lists first, so it also
     * reloads the tree after a device is added.
     */
    private void initData() {
        mShowList.clear();
        mAllList.clear();
        mParentList.clear();
        ListElement preTitle = null;

        preTitle = new ListElement(TITLE, -1, getString(R.string.fun_favorite), false, true, DEVICE, null, 0, false, 1, 0, -1);
        mShowList.add(preTitle);
        mAllList.add(preTitle);
        mParentList.add(preTitle);

        ListElement deGroup = null;
        List<Group> groups = GroupManager.instance().getAllGroups();
        // Groups with no channels get no row. A group whose channels are all zero channels,
        // outside live mode, has its row added and then removed again when hasChannel stays false.
        for (Group group : groups) {
            List<Channel> channels = GroupManager.instance().getChannels(group);
            if (channels.size() > 0) {
                deGroup = new ListElement(group.getGroupId(), -1, group.getGroupName(), false, true, GROUP, null, 0, false, 1, 1, group.getGroupId());
                mShowList.add(deGroup);
                mAllList.add(deGroup);
                mParentList.add(deGroup);
                boolean hasChannel = false;
                for (Channel ch : channels) {
                    ListElement childmElement = new ListElement(ch.getId(), ch.getNum(), ch.getName(), true, false, group.getGroupId(), group.getGroupName(), 1, false, 1, 1, group.getGroupId());
                    // Channels listed in mOpendList start out checked.
                    if (isChannelSelected(ch.getId())) {
                        childmElement.setShow(true);
                    }
                    int previewNo = ch.getPreviewNo();
                    // A zero channel is kept, with its preview number, only in live mode; in every
                    // other mode it is skipped and does not count toward hasChannel.
                    if (previewNo != -1) {
                        if (SOURCE_LIVE.equals(mSource)) {
                            childmElement.setPreviewNum(previewNo);
                            // Zero channels are added to mAllList at once, while a device's
                            // ordinary channels wait in childs and are appended after the loop, so
                            // a device's zero channels come first in mAllList and so also on
                            // screen when it is expanded.
                            mAllList.add(childmElement);
                        } else {
                            continue;
                        }
                    } else {
                        mAllList.add(childmElement);
                    }
                    hasChannel = true;
                }
                if (!hasChannel) {
                    mShowList.remove(deGroup);
                    mAllList.remove(deGroup);
                    mParentList.remove(deGroup);
                }
                // A group or device row starts out checked when all its ordinary channels are
                // preselected; groups are checked with section flag 1 and devices with 0.
                if (isAllSelected(group.getGroupId(), 1)) {
                    deGroup.setShow(true);
                }
            }
        }
        preTitle = new ListElement(TITLE, -1, getString(R.string.fun_device), false, true, DEVICE, null, 0, false, 1, 0, -1);
        mShowList.add(preTitle);
        mAllList.add(preTitle);
        mParentList.add(preTitle);
        for (Device device : DeviceManager.instance().getAllDevice()) {
            ListElement deviceElement = new ListElement(device.getId(), -1, device.getDeviceName(), false, true, DEVICE, null, 0, false, 1, 0, -1);
            mShowList.add(deviceElement);
            mAllList.add(deviceElement);
            mParentList.add(deviceElement);
            List<Channel> channels = ChannelManager.instance().getChannelsByDid(device.getId());
            List<ListElement> childs = new ArrayList<ListElement>();
            for (Channel ch : channels) {
                ListElement childmElement = new ListElement(ch.getId(), ch.getNum(), ch.getName(), true, false, device.getId(), device.getDeviceName(), 1, false, 1, 0, -1);
                if (isChannelSelected(ch.getId())) {
                    childmElement.setShow(true);
                }
                int previewNo = ch.getPreviewNo();
                if (previewNo != -1) {
                    if (SOURCE_LIVE.equals(mSource)) {
                        childmElement.setPreviewNum(previewNo);
                        mAllList.add(childmElement);
                    } else {
                        continue;
                    }
                } else {
                    childs.add(childmElement);
                }
            }
            mAllList.addAll(childs);
            if (isAllSelected(device.getId(), 0)) {
                deviceElement.setShow(true);
            }
        }
    }

    /**
     * True only when at least one ordinary leaf row under did in section type exists and every
     * such row is checked; zero channels are ignored. Three children with two checked give false,
     * and a parent with no children also gives false because count stays 0.
     */
    private boolean isAllSelected(int did, int type) {
        boolean isAll = false;
        int count = 0;
        for (ListElement em : mAllList) {
            if ((em.getParent() == did) && em.getIsFavorite() == type && !em.isMhasChild() && em.previewNum == -1) {
                count++;
                if (!em.isShow()) {
                    return isAll;
                }
            }
        }
        if (count != 0) {
            isAll = true;
        }
        return isAll;
    }

    /**
     * Plain linear scan; each Integer is unboxed before being compared with id.
     */
    private boolean isChannelSelected(int id) {
        for (Integer openedId : mOpendList) {
            if (openedId == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Recomputes the owner's checkmark from all its children in the same section. Both branches
     * count the child and only an unchecked one clears the flag, so the parent ends checked
     * exactly when it has children and all of them, zero channels included, are checked.
     */
    private void refreshParentStatus(ListElement elm) {
        int parentID = elm.getParent();
        ListElement parent = getParentById(elm);
        if (parent != null) {
            int type = elm.getIsFavorite();
            int count = 0;
            boolean isAllSeleced = true;
            for (ListElement em : mAllList) {
                if (parentID == em.getParent() && em.getIsFavorite() == type) {
                    if (em.previewNum != -1 && em.isShow()) {
                        count++;
                    } else {
                        count++;
                        if (!em.isShow()) {
                            isAllSeleced = false;
                        }
                    }
                }
            }
            parent.setShow(isAllSeleced && count > 0);
        }
    }

    /**
     * Copies a leaf's checked state to every other leaf row with the same id, such as the same
     * channel under its device and in a group, and recomputes each copy's owner. It does not
     * recurse, so the copies are not propagated again.
     */
    private void refreshSameChannel(ListElement elm) {
        for (ListElement copy : mAllList) {
            if (elm != copy && elm.getId() == copy.getId() && !copy.isMhasChild()) {
                copy.setShow(elm.isShow());
                refreshParentStatus(copy);
            }
        }
    }

    /**
     * Pushes a parent's new state down to its children in the same section. When checking, zero
     * channels are left alone; when unchecking, every child is cleared. Children are collected
     * first so all of them change before their copies and the copies' owners are updated.
     */
    private void syncPrarentElement(ListElement elm) {
        List<ListElement> sameElms = new ArrayList<ListElement>();
        for (ListElement child : mAllList) { // 在点爱好的时候设置由零通道打开了的通道好色
            int type = elm.getIsFavorite();
            if (elm.getId() == child.getParent() && child.getIsFavorite() == type) {
                if ((child.previewNum == -1) || !elm.isShow()) {
                    child.setShow(elm.isShow());
                    sameElms.add(child);
                }
            }
        }
        for (ListElement e : sameElms) {
            refreshSameChannel(e);

        }
    }

    /**
     * Toggles the tapped row. A top-level row checks or unchecks all its children, refused with a
     * toast when the current count plus its ordinary children would exceed 256; with 250 selected,
     * a device with 8 ordinary channels gives 258 and is refused. A leaf row toggles alone and
     * then updates its owner and duplicates. Both paths refresh the button and the list.
     */
    private void upDateChannelState(ListElement elm) { // 用于根据用户的点击而更新UI
        if (!elm.isMhasParent()) {
            if (elm.isShow()) {
                elm.setShow(false);
                syncPrarentElement(elm);// 用于取消全选
            } else {
                int count = getChildCount(elm);
                int selected = getSelectedChannels().size();
                if (selected + count <= 256) {
                    elm.setShow(true);
                    syncPrarentElement(elm);// 用于全选
                } else {
                    showToast(R.string.preview_atmost_open_max_camera);
                }
            }
        } else {
            if (elm.isShow()) {
                elm.setShow(false);
            } else {
                if (elm.previewNum != -1) {// 点击的是零通道没选，零通道亮起
                    checkZeroChannelHasSelectedById(elm.getId());
                    elm.setShow(true);
                }
                int nums = getSelectedChannels().size();
                // One more channel must still fit within 256, so 255 selected allows the tap and
                // 256 gives the toast.
                if (nums + 1 <= 256) {
                    elm.setShow(true);
                } else {
                    showToast(R.string.preview_atmost_open_max_camera);
                }
            }
            refreshParentStatus(elm);// 父item是否全选
            refreshSameChannel(elm); // 相同的item是否全选
        }
        updateConfirnText();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Enables the start button and clears its fade when at least one channel is selected,
     * otherwise disables and fades it, and rewrites the label with the count.
     */
    private void updateConfirnText() {
        int count = getSelectedChannels().size();
        if (count == 0) {
            mBtnStartPreview.setEnabled(false);
            mBtnStartPreview.setAnimation(UIUtility.changeAlpha());
        } else {
            mBtnStartPreview.setEnabled(true);
            mBtnStartPreview.clearAnimation();
        }
        String str = getString(R.string.dev_start_preview);
        str = str + "(" + count + ")";
        mTextStartPreview.setText(str);
    }

    /**
     * Branches are tested in order. RESULT_OK with data adds the tapped channel's details to the
     * returned data and passes it up, taking subType from the owning device's playback type or 1
     * when no device is found. The add-device screen's start-preview code is forwarded as is, and
     * its plain OK rebuilds the tree.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && (data != null)) {
            int subType = 1;
            Device dev = DeviceManager.instance().getDeviceByChannelID(mCurrentElement.getId());
            if (dev != null) {
                subType = dev.getPlaybackType();
            }

            data.putExtra("subType", subType);
            data.putExtra("channelId", mCurrentElement.getId());
            data.putExtra("channelNum", mCurrentElement.getNum());
            data.putExtra("channelName", mCurrentElement.getName());
            data.putExtra("deviceName", mCurrentElement.getParentName());

            setResult(Activity.RESULT_OK, data);
            clear();
            finish();
        } else if (requestCode == ADDDEVICELOCAL && resultCode == RESULT_STARTPREVIEW) {
            setResult(Activity.RESULT_FIRST_USER, data);
            clear();
            finish();
        } else if (requestCode == ADDDEVICELOCAL && resultCode == Activity.RESULT_OK) {
            initData();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The extras must be read before initData, which uses mOpendList and mSource, and the views
     * are set up last because they count the selected rows.
     */
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_channel_list);
        getWindow().setBackgroundDrawable(null);
        mOpendList = getIntent().getIntegerArrayListExtra("openChannels");
        mType = getIntent().getStringExtra("type");
        mSource = getIntent().getStringExtra("source");
        initData();
        getViewElement();
    }

    /**
     * Closes the database helper and releases the row lists before the base class tears down.
     */
    protected void onDestroy() {
        DBHelper.instance().close();
        clear();
        super.onDestroy();
        System.gc();
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Handles taps on rows: headers are ignored, a leaf is toggled in multi mode or chosen in
     * single mode, and a parent is expanded or collapsed. The expanded parent is looked up before
     * anything is toggled, so it can be collapsed afterward.
     */
    class DevcieItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parentView, View itemView, int position, long itemId) {
            mCurrentElement = mShowList.get(position);
            if (mCurrentElement.getId() != TITLE) {
                ListElement selectedParent = null;
                for (ListElement item : mParentList) {
                    if (item.isExpanded()) {
                        selectedParent = item;
                        break;
                    }
                }

                if (!mCurrentElement.isMhasChild()) {
                    if (mType != null && mType.equals(TYPE_MULTI)) {
                        upDateChannelState(mCurrentElement);
                        return;
                    } else {
                        boolean isSelected = false;
                        // In single mode a channel already open in the caller is not returned; an
                        // alert is shown instead, with the emap wording when opened from emap.
                        for (Integer openedId : mOpendList) {
                            if (openedId == mCurrentElement.getId()) {
                                isSelected = true;
                                break;
                            }
                        }
                        if (!isSelected) {
                            // A zero channel is ignored when any channel that getZeroChannelsByCid
                            // returns for it is already open.
                            if (mCurrentElement.previewNum != -1) {// 零通道已打开时不处理
                                int cid = mCurrentElement.getId();
                                List<Channel> zs = ChannelManager.instance().getZeroChannelsByCid(cid);
                                for (Channel c : zs) {
                                    if (mOpendList.contains(c.getId())) {
                                        return;
                                    }
                                }
                            }
                            // Live and emap return the channel at once; playback and picture open
                            // DateActivity, whose result comes back through onActivityResult,
                            // which fills in the channel from mCurrentElement.
                            if (SOURCE_LIVE.equals(mSource) || SOURCE_EMAP.equals(mSource)) {
                                Intent intent = new Intent();
                                intent.putExtra("channelId", mCurrentElement.getId());
                                intent.putExtra("channelNum", mCurrentElement.getNum());
                                intent.putExtra("channelName", mCurrentElement.getName());
                                intent.putExtra("deviceName", mCurrentElement.getParentName());
                                setResult(Activity.RESULT_OK, intent);
                                clear();
                                finish();
                                return;
                            } else if (SOURCE_PLAYBACK.equals(mSource) || SOURCE_PLAYPITCURE.equals(mSource)) {
                                boolean isPicture = false;
                                if (SOURCE_PLAYPITCURE.equals(mSource)) {
                                    isPicture = true;
                                }
                                Intent intent = new Intent();
                                intent.putExtra("picture", isPicture);
                                intent.setClass(DeviceListActivity.this, DateActivity.class);
                                startActivityForResult(intent, 0);
                                return;
                            }
                        } else {
                            int message = R.string.preview_chn_already_open;
                            if (SOURCE_EMAP.equals(mSource)) {
                                message = R.string.emap_chn_already_bind;
                            }
                            new AlertDialog.Builder(DeviceListActivity.this).setTitle(R.string.common_msg_title).setMessage(message).setCancelable(false).setPositiveButton(R.string.common_confirm, null).show();
                        }
                    }
                } else {
                    // Collapsing removes the run of rows after this one that sit at a deeper
                    // level. A parent at level L has children at L+1, so the scan stops at the
                    // next row at level L or above.
                    if (mCurrentElement.isExpanded()) {
                        mCurrentElement.setExpanded(false);
                        ArrayList<ListElement> tempList = new ArrayList<ListElement>();
                        int i = position + 1;
                        while (i < mShowList.size() && mCurrentElement.getLevel() < mShowList.get(i).getLevel()) {
                            tempList.add(mShowList.get(i));
                            i++;
                        }
                        mShowList.removeAll(tempList);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // Expanding sets each matching child to this row's level plus one and
                        // collapsed, and inserts them right after it. Walking mAllList backwards
                        // and always inserting at position + 1 leaves the children in mAllList
                        // order. The loop stops before index 0, which holds the favorites header.
                        mCurrentElement.setExpanded(true);
                        int level = mCurrentElement.getLevel() + 1;
                        for (int i = mAllList.size() - 1; i > 0; i--) {
                            int type = mCurrentElement.getIsFavorite();
                            if (mCurrentElement.getId() == mAllList.get(i).getParent() && mAllList.get(i).getIsFavorite() == type) {
                                mAllList.get(i).setLevel(level);
                                mAllList.get(i).setExpanded(false);
                                mShowList.add(position + 1, mAllList.get(i));
                            }
                        }
                    }
                    // 然后折叠之前的展开父节点(ExpandedParent)
                    if (selectedParent != null && selectedParent.isExpanded() && !selectedParent.isMhasParent() && !mCurrentElement.isMhasParent() && selectedParent != mCurrentElement) {
                        selectedParent.setExpanded(false);
                        int indexParent = mShowList.indexOf(selectedParent);
                        ArrayList<ListElement> tempList = new ArrayList<ListElement>();
                        int i = indexParent + 1;
                        while (i < mShowList.size() && selectedParent.getLevel() < mShowList.get(i).getLevel()) {
                            tempList.add(mShowList.get(i));
                            i += 1;
                        }
                        mShowList.removeAll(tempList);
                    }
                    // The tapped row's index is looked up again after any collapse above it, and
                    // the list scrolls to it.
                    for (ListElement s : mShowList) { // 使点击后的列表自动滚动到当前节点
                        if (mCurrentElement == s) {
                            mListView.setSelection(mShowList.indexOf(s));
                            break;
                        }
                    }
                    mAdapter.notifyDataSetInvalidated();
                }
            }
        }
    }

    /**
     * Click handler for a row's check icon; it toggles the row it was bound to in getView. In
     * multi mode this is how a group or device is checked, since tapping the row itself expands
     * it.
     */
    class CBoxClickListener implements View.OnClickListener {
        private ListElement listElement;

        public CBoxClickListener(ListElement elm) {
            listElement = elm;
        }

        @Override
        public void onClick(View v) {
            upDateChannelState(listElement);
        }
    }

    /**
     * Child views of one row, cached in the row's tag so a recycled row skips findViewById.
     */
    class ViewHolder {
        ImageView maginIcon;

        ImageView leftIcon;

        TextView title;

        ImageView checkIcon;

        TextView titleEx;
    }

    /**
     * Reads mShowList directly by position. getItem and getItemId return fixed values, and the
     * click listener fetches rows from mShowList itself.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        private int mCollapseIcon = R.drawable.cameralist_rightopen_select;
        private int mExpandIcon = R.drawable.cameralist_downopen_select;
        private int mChannelIcon = R.drawable.cameralist_camera1_select;

        private int mSelectedIcon = R.drawable.cameralist_select_h;
        private int mUnSelectedIcon = R.drawable.cameralist_select;

        public MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mShowList == null ? 0 : mShowList.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Every property is reset on each bind because rows are recycled; a header's white text,
         * hidden icons and smaller padding would otherwise carry over to a channel row.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.device_item, null);

                holder = new ViewHolder();
                holder.maginIcon = (ImageView) convertView.findViewById(R.id.device_magin);
                holder.leftIcon = (ImageView) convertView.findViewById(R.id.device_icon);
                holder.title = (TextView) convertView.findViewById(R.id.device_item_desc);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.device_arrow);
                holder.titleEx = (TextView) convertView.findViewById(R.id.device_item_desc_ex);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ListElement e = mShowList.get(position);
            holder.title.setText(e.getName());
            // A new listener is bound to the check icon for this row on every bind; the field
            // keeps only the most recent one.
            mCBoxClickListener = new CBoxClickListener(e);
            holder.checkIcon.setOnClickListener(mCBoxClickListener);
            holder.maginIcon.setVisibility(View.GONE);
            holder.leftIcon.setVisibility(View.VISIBLE);
            holder.leftIcon.setPadding(0, holder.leftIcon.getPaddingTop(), 0, holder.leftIcon.getPaddingBottom());
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.title.setTextColor(getResources().getColorStateList(R.color.camerlist_text_selector));
            holder.titleEx.setVisibility(View.GONE);
            convertView.setBackgroundResource(R.drawable.cameralist_list_bg_selector);
            int paddingV = getResources().getDimensionPixelOffset(R.dimen.device_item_top_padding);
            int paddingH = getResources().getDimensionPixelOffset(R.dimen.device_item_left_padding);
            convertView.setPadding(paddingH, paddingV, paddingH, paddingV);
            // Header rows show only their name, in white on the header background, with no icons.
            if (e.getId() == TITLE) {
                holder.leftIcon.setVisibility(View.GONE);
                holder.title.setText(e.getName());
                holder.title.setTextColor(Color.WHITE);
                holder.checkIcon.setVisibility(View.GONE);
                convertView.setBackgroundResource(R.drawable.cameralist_event_bg);
                convertView.setPadding(paddingH / 2, 0, 0, 0);
            } else {
                if (!e.isMhasParent()) {
                    if (mType != null && mType.equals(TYPE_MULTI)) {
                        holder.checkIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.checkIcon.setVisibility(View.GONE);
                    }

                    if (e.isExpanded()) {
                        holder.leftIcon.setBackgroundResource(mExpandIcon);
                    } else {
                        holder.leftIcon.setBackgroundResource(mCollapseIcon);
                    }
                } else {
                    if (mType != null && mType.equals(TYPE_MULTI)) {
                        holder.checkIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.checkIcon.setVisibility(View.GONE);
                    }
                    holder.maginIcon.setVisibility(View.INVISIBLE);
                    holder.leftIcon.setBackgroundResource(mChannelIcon);
                    // A channel inside a favorite group shows its device's name as a second line,
                    // since the group row above does not name the device.
                    if (e.getIsFavorite() == 1) { // 收藏中的通道显示设备名称
                        Device device = DeviceManager.instance().getDeviceByChannelID(e.getId());
                        if (device != null) {
                            holder.titleEx.setVisibility(View.VISIBLE);
                            holder.titleEx.setText(device.getDeviceName());
                        }
                    }
                }
                // The check icon image follows the row's checked state for every row except
                // headers.
                if (e.isShow()) {
                    holder.checkIcon.setImageResource(mSelectedIcon);
                } else {
                    holder.checkIcon.setImageResource(mUnSelectedIcon);
                }
            }
            return convertView;
        }
    }
}
