package com.soldalio.dtv.player;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;

public class MainActivity extends CiBaseActivity implements CiplContainer.CiplSessionItem.ProgramInfoUpdateListener,
        UpdataCurrentEnvInfo.UpdataEnvInfoListener, CiplContainer.CiplSessionItem.ServerInfoListener,
        CiplContainer.CiplSessionItem.CheckChannelInfoExistsListener,
        CiplContainer.CiplSessionItem.UploadChannelInfoListener, OpenfileDialog.DialogConfirmCallback {

    private String TAG = this.getClass().getSimpleName();

    private LinearLayout mSortChannels;
    private LinearLayout mScanChannels;
    private LinearLayout mParentalCtrl;
    private LinearLayout mRestoreDefault;
    private LinearLayout mMyFavorite;
    private LinearLayout mDeviceInfo;
    private FrameLayout mDetailsLayout;
    private DraggableListView mDraglistView;
    private ChannelListAdapter mChannelListAdapterSort;
    private CheckBox mCheckSex;
    private CheckBox mCheckViolence;
    private CheckBox mCheckDrugs;
    private boolean mInResetPSW = false;
    private boolean mNeedCreatePassword = true;
    private boolean mNeedInputPassword = true;
    private int mClickedCount = 0;
    private boolean mFoundNewVersion = false;

    /**
     * Outcome codes passed to promptChangePasswordResult by the parental password dialogs.
     */
    public enum PASSWORD_ERROR {
        PASSWORD_OK,
        PASSWORD_WRONG,
        PASSWORD_NOT_CONFIRM,
        PASSWORD_EMPTY,
        PASSWORD_BLOCKED,
    }

    private DraggableListView.LongClickListener onLongClick = new DraggableListView.LongClickListener() {
        @Override
        public void longClick(int which) {
            // select the long-pressed item
            mChannelListAdapterSort.setSelectItem(which);
            // vibrate
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Gives a 200 ms buzz to confirm that the long press picked up an item for dragging.
            vibrator.vibrate(200);
        }
    };
    private LinearLayout mBtnResetPSW = null;
    private AlertDialog mDlgMsg = null;

    // Fills the detail pane for the settings tab with the given id.
    private void showDetails(int index) {

        // Each tab rebuilds the pane from scratch, so the old tab's views are removed first.
        if (mDetailsLayout != null) {
            mDetailsLayout.removeAllViews();
        }

        // Clears the highlight on all tabs so that only the chosen tab is set activated below.
        resetSettingTabStatus();
        switch (index) {

            case R.id.tab_sort: {

                mSortChannels.setActivated(true);
                View sortView = null;
                if (CustomerConfig.UseNewSortChannelPage()) {
                    sortView = View.inflate(MainActivity.this, R.layout.sort_channel_list_ex, null);
                    RelativeLayout.LayoutParams lpEx = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    mDetailsLayout.addView(sortView, lpEx);
                    String strType = DataContainer.getLivingChannelSortTypeInPref(MainActivity.this);
                    RadioButton radioSortLCN = (RadioButton) sortView.findViewById(R.id.radioSortByLCN);
                    RadioButton radioSortName = (RadioButton) sortView.findViewById(R.id.radioSortByName);
                    if (strType.equalsIgnoreCase(CiplContainer.ST_LCN)) {
                        radioSortLCN.setChecked(true);
                    } else if (strType.equalsIgnoreCase(CiplContainer.ST_NAME)) {
                        radioSortName.setChecked(true);
                    }

                    // This searches the activity's hierarchy, not sortView. It only works because
                    // sortView was added to mDetailsLayout just above.
                    RadioGroup rgSort = (RadioGroup)findViewById(R.id.radioGroupSort);
                    if (rgSort != null) {
                        rgSort.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                if (checkedId == R.id.radioSortByLCN) {
                                    Log.i(TAG, "selected: sort by lcn");
                                    mCiplContainer.setChannelSortType(CiplContainer.mDefSessionStr, CiplContainer.ST_LCN);
                                } else {
                                    if (checkedId == R.id.radioSortByName) {
                                        Log.i(TAG, "selected: sort by name");
                                        mCiplContainer.setChannelSortType(CiplContainer.mDefSessionStr, CiplContainer.ST_NAME);
                                    }
                                }

                                // Changing the sort type drops the cached channel DB, then reloads
                                // data set 104. The sort list path loads the same set.
                                mDataContainer.dropChDb();
                                mDataContainer.updateDataPctv(104);
                            }
                        });
                    }
                } else {
                    sortView = View.inflate(MainActivity.this, R.layout.sort_channel_list, null);
                    mDraglistView = (DraggableListView)sortView.findViewById(R.id.list);
                    mDraglistView.setCacheColorHint(0);
                    mDraglistView.setDivider(null);
                    RelativeLayout.LayoutParams lpSort = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    // The adapter is created once and reused across tab visits. Only its channel
                    // list and selection are reset each time.
                    if (mChannelListAdapterSort == null) {
                        mChannelListAdapterSort = new ChannelListAdapter(MainActivity.this, mDataContainer, R.layout.channels_item, 1);
                    }
                    
                    ArrayList<DataContainer.ChannelInfo> channelLst = mDataContainer.loadDataPctv(104);
                    mChannelListAdapterSort.setChannelList(channelLst);
                    // A selection of -1 clears any item highlighted by an earlier long press.
                    mChannelListAdapterSort.setSelectItem(-1);
                    mDraglistView.setAdapter(mChannelListAdapterSort);
                    mDraglistView.setDropListener(onDrop);
                    mDraglistView.setRemoveListener(onRemove);
                    mDraglistView.setLongClickListener(onLongClick);
                    // The return value is discarded.
                    mDraglistView.getAdapter();
                    // The list is kept unfocusable so that touches and keys fall to the drag
                    // handling and not to list focus.
                    mDraglistView.setFocusable(false);
                    mDraglistView.setFocusableInTouchMode(false);
                    mDetailsLayout.addView(mDraglistView, lpSort);
                }

                break;
            }

            case R.id.tab_scan:
                mScanChannels.setActivated(true);
                showDetail_scan();
                break;

            case R.id.tab_parental: {
                mParentalCtrl.setActivated(true);
                String strSettingValue = ParentalSetting.getInstance().getPassword(MainActivity.this);
                // The tab only builds content while no message dialog is held. Otherwise the pane
                // stays empty after removeAllViews.
                if (mDlgMsg == null) {
                    // An empty stored password is what marks parental control as never set up. The
                    // create-password dialog is shown instead of the login dialog.
                    mNeedCreatePassword = strSettingValue.isEmpty();

                    if (mNeedCreatePassword) // password not set, need create password
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        builder.setTitle(R.string.str_title_setup_parental_control_password);
                        LayoutInflater inflater = getLayoutInflater();
                        final View view = inflater.inflate(R.layout.setup_parental_ctrl_password, null);

                        builder.setView(view)
                                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        EditText textPassword = (EditText) view.findViewById(R.id.editTextInputPassword);
                                        EditText textConfirmPassword = (EditText) view.findViewById(R.id.editTextConfirmPassword);

                                        boolean passwordChanged = false;
                                        PASSWORD_ERROR errCode = PASSWORD_ERROR.PASSWORD_OK;
                                        String strPassword = textPassword.getText().toString();
                                        String strConfirmPassword = textConfirmPassword.getText().toString();
                                        // An empty password is rejected before the match check. If
                                        // it were saved, the next visit would treat control as
                                        // unset again.
                                        if (!strPassword.isEmpty()) {
                                            if (strPassword.compareTo(strConfirmPassword) == 0) {
                                                ParentalSetting.getInstance().setPassword(MainActivity.this, strPassword);
                                                passwordChanged = true;
                                                // Clearing this flag lets the re-entry through
                                                // performClick skip the login dialog and go straight
                                                // to the settings UI.
                                                mNeedInputPassword = false;  // don't need to input password again.
                                            } else // password not confirmed.
                                            {
                                                errCode = PASSWORD_ERROR.PASSWORD_NOT_CONFIRM;
                                            }
                                        } else // password is empty
                                        {
                                            errCode = PASSWORD_ERROR.PASSWORD_EMPTY;
                                        }

                                        promptChangePasswordResult(passwordChanged, errCode);
                                        // Re-clicking the tab runs showDetails again, so the
                                        // branch is chosen again from the new state. After a
                                        // successful create, mNeedInputPassword is false and the
                                        // settings UI opens. After a failure, the create dialog
                                        // reopens.
                                        mParentalCtrl.performClick();
                                    }
                                });

                        AlertDialog dlg = builder.create();
                        dlg.show();
                    } else if (mNeedInputPassword) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        builder.setTitle(R.string.str_title_input_parental_control_password);
                        LayoutInflater inflater = getLayoutInflater();
                        final View view = inflater.inflate(R.layout.input_parental_ctrl_password, null);

                        builder.setView(view)
                                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        String strSettingValue = ParentalSetting.getInstance().getPassword(MainActivity.this);
                                        boolean passwordAccess = false;
                                        PASSWORD_ERROR errCode = PASSWORD_ERROR.PASSWORD_OK;

                                        EditText textPass = (EditText) view.findViewById(R.id.editTextInputPassword);
                                        String strPass = textPass.getText().toString();

                                        // This is an exact, case-sensitive match against the
                                        // stored value. Any mismatch is reported as
                                        // PASSWORD_BLOCKED, not PASSWORD_WRONG.
                                        if (strPass.compareTo(strSettingValue) == 0) // access
                                        {
                                            passwordAccess = true;
                                            mNeedInputPassword = false;  // don't need to input password again.
                                        } else {
                                            errCode = PASSWORD_ERROR.PASSWORD_BLOCKED;
                                        }

                                        if (!passwordAccess) {
                                            promptChangePasswordResult(false, errCode);
                                        }
                                        // The click is re-sent in both outcomes. On a wrong entry
                                        // the login dialog appears again, because
                                        // mNeedInputPassword is still true.
                                        mParentalCtrl.performClick();
                                    }
                                });

                        AlertDialog dlg = builder.create();
                        dlg.show();
                    } else {//show main ui
                        // The flag is re-armed as soon as the settings UI is built. Leaving and
                        // returning to this tab then asks for the password again, unless a dialog
                        // callback clears the flag first.
                        mNeedInputPassword = true;

                        View viewPC = View.inflate(MainActivity.this, R.layout.parental_ctrl, null);
                        mCheckSex = (CheckBox) viewPC.findViewById(R.id.checkBoxSex);
                        mCheckViolence = (CheckBox) viewPC.findViewById(R.id.checkBoxViolence);
                        mCheckDrugs = (CheckBox) viewPC.findViewById(R.id.checkBoxDrugs);
                        mCheckDrugs.requestFocus();
                        RadioButton radioAge0 = (RadioButton) viewPC.findViewById(R.id.radioAge0);
                        RadioButton radioAge10 = (RadioButton) viewPC.findViewById(R.id.radioAge10);
                        RadioButton radioAge12 = (RadioButton) viewPC.findViewById(R.id.radioAge12);
                        RadioButton radioAge14 = (RadioButton) viewPC.findViewById(R.id.radioAge14);
                        RadioButton radioAge16 = (RadioButton) viewPC.findViewById(R.id.radioAge16);
                        RadioButton radioAge18 = (RadioButton) viewPC.findViewById(R.id.radioAge18);
                        mBtnResetPSW = (LinearLayout) viewPC.findViewById(R.id.reset_password_btn);

                        mCheckSex.setOnCheckedChangeListener(doSexListener);
                        mCheckViolence.setOnCheckedChangeListener(doViolenceListener);
                        mCheckDrugs.setOnCheckedChangeListener(doDrugsListener);
                        // All age radios are cleared first so that only the stored age ends up
                        // checked. The buttons are not in a RadioGroup, so nothing else enforces a
                        // single selection.
                        radioAge0.setChecked(false);
                        radioAge10.setChecked(false);
                        radioAge12.setChecked(false);
                        radioAge14.setChecked(false);
                        radioAge16.setChecked(false);
                        radioAge18.setChecked(false);

                        // These values are set after the listeners are attached, so loading them
                        // runs doSexListener, doViolenceListener and doDrugsListener once with the
                        // stored values.
                        mCheckDrugs.setChecked(ParentalSetting.getInstance().getBlockDrugs(MainActivity.this));
                        mCheckViolence.setChecked(ParentalSetting.getInstance().getBlockViolence(MainActivity.this));
                        mCheckSex.setChecked(ParentalSetting.getInstance().getBlockSex(MainActivity.this));

                        // Only 0, 10, 12, 14, 16 and 18 have a button. Any other stored age shows
                        // as 0, but the stored value stays as it is until the user picks a button.
                        switch (ParentalSetting.getInstance().getAge(MainActivity.this)) {
                            case 0:
                                radioAge0.setChecked(true);
                                break;
                            case 10:
                                radioAge10.setChecked(true);
                                break;
                            case 12:
                                radioAge12.setChecked(true);
                                break;
                            case 14:
                                radioAge14.setChecked(true);
                                break;
                            case 16:
                                radioAge16.setChecked(true);
                                break;
                            case 18:
                                radioAge18.setChecked(true);
                                break;
                            default:
                                radioAge0.setChecked(true);
                                break;
                        }

                        // Each age button unchecks the other five by hand, stores its age and
                        // applies the settings to mCiplSession straight away. A new age button
                        // must be added to every one of these handlers.
                        radioAge0.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                radioAge10.setChecked(false);
                                radioAge12.setChecked(false);
                                radioAge14.setChecked(false);
                                radioAge16.setChecked(false);
                                radioAge18.setChecked(false);
                                ParentalSetting.getInstance().setAge(MainActivity.this, 0);
                                ParentalSetting.getInstance().applySettings(MainActivity.this, mCiplSession);
                            }
                        });

                        radioAge10.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                radioAge0.setChecked(false);
                                radioAge12.setChecked(false);
                                radioAge14.setChecked(false);
                                radioAge16.setChecked(false);
                                radioAge18.setChecked(false);
                                ParentalSetting.getInstance().setAge(MainActivity.this, 10);
                                ParentalSetting.getInstance().applySettings(MainActivity.this, mCiplSession);
                            }
                        });

                        radioAge12.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                radioAge0.setChecked(false);
                                radioAge10.setChecked(false);
                                radioAge14.setChecked(false);
                                radioAge16.setChecked(false);
                                radioAge18.setChecked(false);
                                ParentalSetting.getInstance().setAge(MainActivity.this, 12);
                                ParentalSetting.getInstance().applySettings(MainActivity.this, mCiplSession);
                            }
                        });

                        radioAge14.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                radioAge0.setChecked(false);
                                radioAge10.setChecked(false);
                                radioAge12.setChecked(false);
                                radioAge16.setChecked(false);
                                radioAge18.setChecked(false);
                                ParentalSetting.getInstance().setAge(MainActivity.this, 14);
                                ParentalSetting.getInstance().applySettings(MainActivity.this, mCiplSession);
                            }
                        });

                        radioAge16.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                radioAge0.setChecked(false);
                                radioAge10.setChecked(false);
                                radioAge12.setChecked(false);
                                radioAge14.setChecked(false);
                                radioAge18.setChecked(false);
                                ParentalSetting.getInstance().setAge(MainActivity.this, 16);
                                ParentalSetting.getInstance().applySettings(MainActivity.this, mCiplSession);
                            }
                        });

                        radioAge18.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                radioAge0.setChecked(false);
                                radioAge10.setChecked(false);
                                radioAge12.setChecked(false);
                                radioAge14.setChecked(false);
                                radioAge16.setChecked(false);
                                ParentalSetting.getInstance().setAge(MainActivity.this, 18);
                                ParentalSetting.getInstance().applySettings(MainActivity.this, mCiplSession);
                            }
                        });

                        mBtnResetPSW.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // This flag is set when the reset dialog opens, and nothing in
                                // this method clears it.
                                mInResetPSW = true;
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                                builder.setTitle(R.string.str_title_reset_parental_control_password);
                                LayoutInflater inflater = MainActivity.this.getLayoutInflater();
                                final View view = inflater.inflate(R.layout.reset_parental_ctrl_password, null);

                                builder.setView(view)
                                        .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                boolean passwordChanged = false;
                                                PASSWORD_ERROR errCode = PASSWORD_ERROR.PASSWORD_OK;

                                                EditText textCurrentPassword = (EditText) view.findViewById(R.id.editTextInputCurrentPassword);
                                                String strCurrentPassword = textCurrentPassword.getText().toString();
                                                String strPassword = ParentalSetting.getInstance().getPassword(MainActivity.this);

                                                // The current password must match exactly before the
                                                // new pair is checked. A wrong current password
                                                // reports PASSWORD_WRONG even if the new pair is
                                                // empty or mismatched.
                                                if (strCurrentPassword.compareTo(strPassword) == 0) {
                                                    EditText textNewPassword = (EditText) view.findViewById(R.id.editTextInputNewPassword);
                                                    EditText textConfirmNewPassword = (EditText) view.findViewById(R.id.editTextConfirmNewPassword);

                                                    String strNewPassword = textNewPassword.getText().toString();
                                                    String strConfirmPassword = textConfirmNewPassword.getText().toString();
                                                    if (!strNewPassword.isEmpty()) {
                                                        if (strNewPassword.compareTo(strConfirmPassword) == 0) {
                                                            ParentalSetting.getInstance().setPassword(MainActivity.this, strNewPassword);  // changed the password
                                                            passwordChanged = true;
                                                        } else // password not confirmed.
                                                        {
                                                            errCode = PASSWORD_ERROR.PASSWORD_NOT_CONFIRM;
                                                        }
                                                    } else {
                                                        errCode = PASSWORD_ERROR.PASSWORD_EMPTY;
                                                    }
                                                } else // password wrong
                                                {
                                                    errCode = PASSWORD_ERROR.PASSWORD_WRONG;
                                                }

                                                promptChangePasswordResult(passwordChanged, errCode);
                                                // The flag is cleared whatever the outcome, so the
                                                // re-entry below reopens the settings UI and not the
                                                // login dialog. This holds even after a wrong
                                                // current password.
                                                mNeedInputPassword = false;  //donot need input psw after close menu
                                                mParentalCtrl.performClick();
                                            }
                                        });

                                AlertDialog dlg = builder.create();
                                dlg.show();
                            }
                        });

                        RelativeLayout layoutPC = new RelativeLayout(MainActivity.this);
                        RelativeLayout.LayoutParams lpPC = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lpPC.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

                        layoutPC.addView(viewPC, lpPC);
                        mDetailsLayout.addView(layoutPC);
                    }
                }

                break;
            }//end of parental

            case R.id.tab_restore: {
                mRestoreDefault.setActivated(true);
                View viewRestoreDefault = View.inflate(MainActivity.this, R.layout.restore_default, null);
                mDetailsLayout.addView(viewRestoreDefault);
                RelativeLayout restoreDefaultBtn = (RelativeLayout) viewRestoreDefault.findViewById(R.id.btn_restore_default_setting);
                restoreDefaultBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRestoreAlertDlg();
                    }
                });

                break;
            }

            case R.id.tab_favorite:
                mMyFavorite.setActivated(true);
                showFavoritePage();
                break;

            case R.id.tab_device: {

                // Debug mode is toggled by five taps on the version text. The counter restarts
                // each time this tab is shown, so taps do not carry over between visits.
                mClickedCount = 0;
                mDeviceInfo.setActivated(true);

                //-device info begin
                View deviceView = View.inflate(MainActivity.this, R.layout.device_info, null);
                RelativeLayout deviceLayout = new RelativeLayout(MainActivity.this);
                RelativeLayout.LayoutParams deviceLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                deviceLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

                deviceLayout.addView(deviceView, deviceLp);
                mDetailsLayout.addView(deviceLayout);

                // This lookup and those below use the activity's findViewById. They rely on
                // device_info having been attached to mDetailsLayout above. A missing id here
                // throws an NPE, because only the package-name exception is caught.
                RelativeLayout restoreDefaultSettingBtn = (RelativeLayout) findViewById(R.id.btn_restore_default_setting);
                restoreDefaultSettingBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        showRestoreAlertDlg();
                    }
                });
                restoreDefaultSettingBtn.requestFocus();
                // When the config shows restore in its own tab, the duplicate button on the device
                // page is hidden. It still requests focus before that.
                if (CustomerConfig.ShowRestoreInTabPage()) {
                    restoreDefaultSettingBtn.setVisibility(View.GONE);
                }
                //-device info end

                // read the package version and show it on the device information page.
                PackageManager manager = this.getPackageManager();
                PackageInfo info = null;
                try {
                    info = manager.getPackageInfo(this.getPackageName(), 0);
                    TextView tv = (TextView) findViewById(R.id.text_version_Number);

                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mClickedCount++;
                            // The count reaches 5 and resets to 0, so every fifth tap flips the
                            // mode. For example, taps 5, 10 and 15 toggle debug on, then off, then
                            // on.
                            if (mClickedCount >= 5) {
                                boolean isDebugMode = mDataContainer.isDebugMode(MainActivity.this);
                                // This just inverts the stored flag.
                                isDebugMode = !isDebugMode ? true : false;
                                mDataContainer.setDebugMode(MainActivity.this, isDebugMode);
                                if (isDebugMode) {
                                    findViewById(R.id.debug_device_info).setVisibility(View.VISIBLE);
                                    Toast.makeText(MainActivity.this, "debug mode", Toast.LENGTH_LONG).show();
                                } else {
                                    findViewById(R.id.debug_device_info).setVisibility(View.GONE);
                                    Toast.makeText(MainActivity.this, "common mode", Toast.LENGTH_LONG).show();
                                }
                                mClickedCount = 0;
                            }
                        }
                    });
                    TextView tvDeviceInfo = (TextView) findViewById(R.id.debug_device_info);
                    tvDeviceInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeviceDetailInfoDlg();
                        }
                    });

                    if (mDataContainer.isDebugMode(this)) {
                        tvDeviceInfo.setVisibility(View.VISIBLE);
                    } else {
                        tvDeviceInfo.setVisibility(View.GONE);
                    }

                    // An empty expiration string means no expiration suffix is added. A null from
                    // getExpirationTime would throw here.
                    String strExpirationTime = mCiplContainer.getExpirationTime();
                    if (tv != null) {
                        tv.setClickable(true);

                        String strVersionInfo = info.versionName;

                        if (!strExpirationTime.equals("")) {
                            strVersionInfo =  strVersionInfo + " ( Expiration: " + strExpirationTime + " )";
                        }

                        if (CustomerConfig.dummyTestEnabled()) {
                            strVersionInfo = strVersionInfo + " dummy test";
                        }
                        tv.setText(strVersionInfo);
                    }

                    if (!CustomerConfig.showExtraAboutInfo()) {

                        TextView extCopyRightInfo1 = (TextView) findViewById(R.id.text1);
                        if (extCopyRightInfo1 != null) {
                            extCopyRightInfo1.setText("");
                        }
                        TextView extCopyRightInfo2 = (TextView) findViewById(R.id.text2);
                        if (extCopyRightInfo2 != null) {
                            extCopyRightInfo2.setText("");
                        }

                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        tv.setLayoutParams(lp);

                        LinearLayout llVersionInfo = (LinearLayout) findViewById(R.id.ll_version_update_info);
                        RelativeLayout.LayoutParams llLp = (RelativeLayout.LayoutParams) llVersionInfo.getLayoutParams();
                        llLp.addRule(RelativeLayout.CENTER_HORIZONTAL);

                        if (llVersionInfo != null) {
                            llVersionInfo.setLayoutParams(llLp);
                        }
                    }

                    if (CustomerConfig.signalStatusWindowDisplayEnabled()) {

                        TextView extVersionInfo = (TextView) findViewById(R.id.extra_version_info);
                        if (extVersionInfo != null) {
                            if (mCiplContainer != null && mDataContainer != null) {
                                String strText = DataContainer.parseExtraSignalInfo(mCiplContainer.mStrExtraVersionInfo, "VersionInfo");
                                if (strText != null) {
                                    extVersionInfo.setText(strText);
                                }
                            }
                        }

                        // When the signal status window is enabled, this overwrites the version
                        // text set above. It uses the app name as a prefix and puts the expiration
                        // on its own line.
                        if (tv != null) {
                            String strAppName = DataContainer.getResString(this, R.string.app_name);
                            String strVersionInfo = strAppName + ": " + info.versionName;

                            if (!strExpirationTime.equals("")) {
                                strVersionInfo += " \n( Expiration: " + strExpirationTime + " )";
                            }

                            if (CustomerConfig.dummyTestEnabled()) {
                                strVersionInfo = strVersionInfo + " dummy test";
                            }

                            if (CustomerConfig.USBTuner()) {
                                // version is always null here, so the driver-version line is never
                                // appended.
                                String version = null;
                                if (version != null) {
                                    strVersionInfo += "\n" + DataContainer.getResString(this, R.string.str_driver_version) + version;
                                }
                            }
                            tv.setText(strVersionInfo);
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // A new-version notice found earlier is shown again each time the device tab is
                // rebuilt.
                if (mFoundNewVersion) {
                    this.newVersionAvaiable();
                }
                break;
            }//end of device
            default:
                break;
        }//end of switch
    }
}
