package com.soldalio.dtv.player;

import android.Manifest;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.soldalio.licenseserverlibrary.VerificationManager;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends CiBaseActivity implements
        CiplContainer.CiplSessionItem.ProgramInfoUpdateListener,
        UpdataCurrentEnvInfo.UpdataEnvInfoListener,
        CiplContainer.CiplSessionItem.ServerInfoListener,
        CiplContainer.CiplSessionItem.CheckChannelInfoExistsListener,
        CiplContainer.CiplSessionItem.UploadChannelInfoListener,
        OpenfileDialog.DialogConfirmCallback {

    private String mNewVersion;
    private String mNewVersionUrl;
    private RecordGridAdapter mRecordGridAdapter;
    private GridView mRecordGridView;
    private String TAG = getClass().getSimpleName();
    private ArrayList<DataContainer.RecordFileInfo> mRecordList = new ArrayList<>();
    private GalleryListAdapter mGalleryListAdapter = null;

    private boolean mFoundNewVersion = false;
    private DeleteRecordThread mDeleteRecordThread = null;
    private ProgressDialog mDeletePdialog = null;
    private CustomViewPager mScanPager = null;
    private TextView mSettingBtn;

    private LinearLayout mDeviceInfo;

    /**
     * Has an effect only once mFoundNewVersion is true. It then badges the settings button and
     * device info, and shows the update banner when that layout exists.
     */
    private void newVersionAvaiable() {
        if (mFoundNewVersion) {
            BadgeView badge = new BadgeView(this, mSettingBtn);
            badge.setBadgePosition(2);
            badge.show();
            BadgeView badge1 = new BadgeView(this, mDeviceInfo);
            badge1.setBadgePosition(2);
            badge1.show();
            LinearLayout llVersionInfo = (LinearLayout) findViewById(R.id.ll_version_update_info);
            if (llVersionInfo != null) {
                llVersionInfo.setVisibility(View.VISIBLE);
                TextView tvUpdateInfo = (TextView) findViewById(R.id.update_info);
                if (tvUpdateInfo != null) {
                    String strVersionNew = DataContainer.getResString(this, R.string.str_version_new);
                    DataContainer.getResString(this, R.string.str_version_update);
                    tvUpdateInfo.setText(strVersionNew);
                    // new version number shown in red after the label
                    SpannableString spStrVersion = new SpannableString(mNewVersion);
                    // Colors the whole version string. mNewVersion must be non-null here, or
                    // building the span fails.
                    spStrVersion.setSpan(new ForegroundColorSpan(Color.RED), 0, mNewVersion.length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    tvUpdateInfo.append(spStrVersion);
                    TextView tvUpdateInfoClick = (TextView) findViewById(R.id.update_info_click);
                    if (tvUpdateInfoClick != null) {
                        tvUpdateInfoClick.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The banner link opens mNewVersionUrl as it is when clicked, not
                                // as it was when the listener was created.
                                ComUtility.clickLink(MainActivity.this, mNewVersionUrl);
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onDialogConfirm(DialogFragment dialog, Bundle arg) {
        if (dialog instanceof OpenfileDialog) {
            // The dialog returns its path under the "file path" key. A missing key leaves the
            // stored tuner path unchanged.
            String path = arg.getString("file path");
            if (path != null) {
                DataContainer.setFileTunerPath(this, path);
                TextView tvScanInfo = (TextView) findViewById(R.id.tv_scan_info);
                if (tvScanInfo != null) {
                    // Shows the path read back from DataContainer rather than the raw argument, so
                    // the label matches what was stored.
                    tvScanInfo.setText(DataContainer.getFileTunerPath(this));
                }
            }
        }
    }

    private void initVerficationManager() {
        CiLogUtil.d("call initVerficationManager()");
        // VerificationManager is only initialised when READ_PHONE_STATE is granted. If it is
        // denied, only an error is logged and no license check runs.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
            CiLogUtil.e("android.permission.READ_PHONE_STATE denied");
        } else {
            VerificationManager.init(this, new VerificationManager.VerifyListener() {
                @Override
                public void onVerifySuccess(String regCode) {
                    CiLogUtil.d("onVerifySuccess " + regCode);
                }
                @Override
                public void onVerifyFailure(int errorCode, String errorDesc) {
                    CiLogUtil.d("onVerifyFailure " + errorDesc);
                    // The failure callback may arrive off the UI thread, so the toast is posted
                    // with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, "License Authorization Failed !",Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
        }
    }

    /**
     * Each tab button holds the pager index it selects. Clicks do nothing while mScanPager is
     * null.
     */
    private class tabButtonClickListener implements View.OnClickListener {
        private int mIndex = 0;
        public tabButtonClickListener(int i) {
            mIndex = i;
        }
        public void onClick(View v) {
            if (mScanPager != null) {
                mScanPager.setCurrentItem(mIndex);
            }
        }
    }


    // deletes record files, their thumbnails and DB entries in the background
    class DeleteRecordThread extends AsyncTask<Void, Void, Void> {

        Context mContext = null;
        ArrayList<DataContainer.RecordFileInfo> mDeleFileList = null;
        /**
         * This constructor sets only the context. The list stays null, so doInBackground deletes
         * nothing.
         */
        public DeleteRecordThread(Context c, String tspath, int position) {
            mContext = c;
        }

        public DeleteRecordThread(Context context, ArrayList<DataContainer.RecordFileInfo> deleteFileList) {
            mContext = context;
            mDeleFileList = deleteFileList;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.i(TAG, "doInBackground------>DeleteRecordThread-->1");
            // Waits for the record loader to stop before any files or rows are touched, so the
            // loader never rebuilds mRecordList while this loop is removing entries from it.
            stopRecordLoaderWait();

            Log.i(TAG, "doInBackground------>DeleteRecordThread-->2");
            // A null list deletes nothing. Entries whose path is null or empty are skipped before
            // any File or DB lookup is made for them.
            for (int i2 = 0; mDeleFileList != null && i2 < mDeleFileList.size(); i2++) {
                String strFilePath = mDeleFileList.get(i2).filePath;
                if (strFilePath == null || strFilePath.equals("")) {
                    continue;
                }
                File tsFile = new File(strFilePath);
                try {
                    if (tsFile.exists()) {
                        boolean bDel = tsFile.delete();
                        Log.i(TAG, "Delete TS file--> (" + i2 + ") " + tsFile.getPath() + " ret: " + bDel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The DB is opened again for every entry. If it returns null, the thumbnail and DB
                // row for that entry are left in place, but its TS file has already been deleted.
                SQLiteDatabase sql = DataContainer.getInstance(mContext).openRecoredFileDB();

                if (sql != null) {
                    try {
                        // The thumbnail path is read from the DB before its row is deleted below.
                        // Reversing these two steps would lose the path and leave the thumbnail
                        // file behind.
                        String tnpath = DataContainer.getTNPathFromDb(sql, strFilePath);
                        if (!tnpath.equals("")) {
                            File tnFile = new File(tnpath);
                            if (tnFile.exists()) {
                                tnFile.delete();
                                Log.i(TAG, "Delete TN file-->" + tnFile.getPath());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (sql != null) {
                    DataContainer.deleteTNInfoFromDB(sql, strFilePath);
                    Log.i(TAG, "Delete DB:" + strFilePath);
                }

                // Matches paths case-insensitively. Removing at j shifts the next element into
                // slot j, and that element is skipped by the increment.
                for (int j = 0; mRecordList != null && j < mRecordList.size(); j++) {
                    if (mRecordList.get(j).filePath.equalsIgnoreCase(strFilePath)) {
                        mRecordList.remove(j);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // All UI cleanup runs through mHandler. If mHandler is null, mDeleteRecordThread stays
            // set and the progress dialog is never cancelled.
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    public void run() {
                        // Clears the running-task reference first, then dismisses the dialog. This
                        // assumes the dialog was shown before the task started, because cancel()
                        // would fail on a null mDeletePdialog.
                        mDeleteRecordThread = null;
                        mDeletePdialog.cancel();
                        mDeletePdialog = null;
                        if (mGalleryListAdapter != null) {
                            // Reloads the list from the data container instead of keeping the copy
                            // pruned in the background, so the gallery shows what actually
                            // remains.
                            mRecordList = mDataContainer.updateRecordFilePctv();
                            mGalleryListAdapter.updateList(mRecordList, false, null);
                            enableGalleryEditorMode(false);
                        }
                        if (mHandler != null) {
                            // Posted as a second step so the grid scroll-idle refresh runs after
                            // the adapter update above has been queued. Its exceptions are caught
                            // so a failed refresh cannot end the UI callback.
                            mHandler.post(new Runnable() {
                                public void run() {
                                    try {
                                        mRecordGridAdapter.scrollIdle(mRecordGridView);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Outcomes of a password check, from success through the various rejection cases.
     */
    public enum PASSWORD_ERROR {
        PASSWORD_OK,
        PASSWORD_WRONG,
        PASSWORD_NOT_CONFIRM,
        PASSWORD_EMPTY,
        PASSWORD_BLOCKED,
    }

}
