package com.soldalio.dtv.player;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * PermissionManagerActivity based on
 *  ActivityCompat.OnRequestPermissionsResultCallback.
 * <p> 
 * Check permission status after requested permissions,
 * if all permissions granted, close PermissionManagerActivity.<br>
 * If not granted, display information to the user.
 * 
 */
public class PermissionManagerActivity extends 
	CiBaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
	
	/**
	 * Both checkPermissions and requestPermissions walk this list; adding a permission here makes
	 * it required for the activity to close.
	 */
	private static String[] PERMISSION_LIST = new String[] {
		Manifest.permission.INTERNET,
		Manifest.permission.ACCESS_NETWORK_STATE,
		Manifest.permission.WRITE_EXTERNAL_STORAGE,
		Manifest.permission.KILL_BACKGROUND_PROCESSES,
		Manifest.permission.WAKE_LOCK,
		Manifest.permission.VIBRATE,
		Manifest.permission.ACCESS_WIFI_STATE,
		Manifest.permission.READ_PHONE_STATE,
		Manifest.permission.ACCESS_COARSE_LOCATION
	};

	private TextView mTvPermissionsInfo;
	private Button mSettingsBtn;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_manager);
        
        mTvPermissionsInfo = (TextView) findViewById(R.id.tv_permissions_info);
        mSettingsBtn = (Button) findViewById(R.id.settings_btn);
        
        String info = ComUtility.TagFormat.from(getString(R.string.str_permissions_info))
        		.with("app_name", getString(R.string.app_name))
        		.format();
        
		// Change the text of tv_permissions_info item.
		mTvPermissionsInfo.setText(info);
		
		// Open the app settings when settings_btn is clicked.
		mSettingsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startAppSettings();
			}
		});
        
		// request all permissions the app need.
        requestPermissions(this);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
    		@NonNull int[] grantResults) {
    	// Called back for request code 1 from requestPermissions; the code is only logged, not
    	// checked.
    	CiLogUtil.i(String.format("request: %d", requestCode));
		for (String permission : permissions) {
			CiLogUtil.i("permission: " + permission);
		}
		boolean isAllPermissionsGranted = true;
		// One denied result is enough to keep the activity open. An empty grantResults array, as
		// when the request is interrupted, counts as all granted and closes it.
		for (int result : grantResults) {
			CiLogUtil.i("result: " + result);
			if (result != PackageManager.PERMISSION_GRANTED) {
				isAllPermissionsGranted = false;
			}
		}
		
		// judge the result of requestPermissions.
		
		// close the PermissionManagerActivity if all permissions granted.
		if (isAllPermissionsGranted) {
			finish();
		}
		
		// display tvPermissionsInfo and btnSettings if any permission request denied.
		else {
			mTvPermissionsInfo.setVisibility(View.VISIBLE);
			mSettingsBtn.setVisibility(View.VISIBLE);
		}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	CiLogUtil.i("onActivityResult--- requestCode: " + requestCode + ", resultCode: " + resultCode);
    	// close the PermissionManagerActivity if all permissions granted
    	// after returning from the app settings.
    	if (requestCode == 1) {
    		boolean isAllPermissionsGranted = checkPermissions(this);
    		if (isAllPermissionsGranted)
    			finish();
    	}
    }
    
    @Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean result ;
		
		// A first Back press opens the exit window instead of finishing, so the user cannot bypass
		// this screen with Back; held-key repeats fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) { 
			showExitAppWindow();
			result = true; 
		} 
		else { 
			result = super.onKeyDown(keyCode, event); 
		} 
		return result; 
	}
    
    /**
     * Check application needed permissions. 
     * 
     * @param activity the activity to check.
     * @return whether all permissions granted.<br>
     * 		<code>true if all permissions granted</code><br> 
     * 		<code>false if any permission denied</code><br>
     */
    public static boolean checkPermissions(Activity activity) {
    	boolean result = false;
    	
		ArrayList<String> pendingPermissions =new ArrayList<String>();
		
		// check whether any permission denied.
		for (String permission : PERMISSION_LIST) {
			// Returns false at the first denied permission, so the list built here never holds
			// more than one entry.
			if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED) {
				pendingPermissions.add(permission);
				CiLogUtil.w(permission + ": denied");
				
				// stop at the first denied permission
				return result;
			}
		}
		
		// all permissions granted
		result = true;
		
		return result;
    }
    
    /**
     * Request all permissions the application needed.
     * 
     * @param activity the activity requests permissions.
     */
    public void requestPermissions(Activity activity) {
    	ArrayList<String> pendingPermissions = new ArrayList<String>();
    	
    	// get denied permissions
		for (String permission : PERMISSION_LIST) {
			if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED) {
				pendingPermissions.add(permission);
				CiLogUtil.w(permission + ": denied");
			}
		}

		// Nothing is requested when every permission is already granted, so no result callback
		// arrives in that case.
		if (pendingPermissions.size() > 0) {
			String[] requestPermissions = new String[pendingPermissions
					.size()];
			requestPermissions = pendingPermissions.toArray(requestPermissions);
			
			//request all denied permissions
			ActivityCompat.requestPermissions(activity,
					requestPermissions, 1);
		}
    }
    
    /**
     * App details in settings.
     */
    private void startAppSettings() {
	    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
	    // The "package:" scheme URI opens this app's own details page in system settings.
	    intent.setData(Uri.parse("package:" + getPackageName()));
	    startActivityForResult(intent, 1);
    }
}
