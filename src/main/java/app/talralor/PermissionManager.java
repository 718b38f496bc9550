/*
 * Checks and requests Android runtime permissions for phone state and storage, and reacts to the
 * request results. A single static Activity, replaced on each getInstance call, backs both the
 * static checks and the instance methods, so getInstance must run before requestPermissions or the
 * dialogs are used. hasPhonePermissions records a refusal in loginPending. requestPhonePermissions
 * then asks with code 100901, and the host is expected to pass its result to
 * onRequestPermissionsResult. When all permissions are granted, phone info is initialised and a
 * pending login is retried; otherwise a dialog offers the app settings page or closes the
 * activity.
 */
package app.talralor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.pritedex.sdk.base.BaseSDKImpl;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {
	/**
	 * Static, so the Activity from the latest getInstance call is the one all static checks use.
	 * Until then every permission check below returns false on API 23 and later.
	 */
	private static Activity activity;
    private static PermissionManager instance;
    
    /**
     * Contains both storage permissions, so once these are granted hasStoragePermissions also
     * passes.
     */
    public static final String[] phonePermissions = new String[] {
    	Manifest.permission.READ_PHONE_STATE
    	,Manifest.permission.READ_EXTERNAL_STORAGE
    	,Manifest.permission.WRITE_EXTERNAL_STORAGE
    }; 
    public static final String[] storagePermissions = new String[] {
    	Manifest.permission.READ_EXTERNAL_STORAGE
    	,Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    
    private PermissionManager(Activity activity) {
        PermissionManager.activity = activity;
    }
    
    /**
     * Later calls return the first instance, which then serves their activity.
     */
    public static PermissionManager getInstance(Activity activity) {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager(activity);
                    
                }
            }
        }
        PermissionManager.activity = activity;
        return instance;
    }
        
    public static boolean hasStoragePermissions() {
    	// Below API 23, permissions are granted at install time, so there is nothing to check.
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
    		return true;
    	}
    	if(activity == null){
    		return false;
    	}
    	for(int i=0;storagePermissions!=null&&i<storagePermissions.length;i++){
    		if (activity.checkSelfPermission(storagePermissions[i]) != PackageManager.PERMISSION_GRANTED) {
    			return false;
    		}
    	}
        return true;
    }
    
    public static boolean canDrawOverlays(){
		// Only versions above 23 enter this branch, so on API 23 itself the result is true even
		// without an Activity. The only false result is no Activity above API 23.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			if(activity==null) return false;
			// 查询结果未被使用，始终返回 true
			Settings.canDrawOverlays(activity);
		}
		return true;
    }
    
    /**
     * Set when hasPhonePermissions finds a refusal, and cleared by handlePermissionResult when it
     * retries login after a full grant.
     */
    private static boolean loginPending = false;
    public static boolean hasPhonePermissions() {
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
    		return true;
    	}
    	if(activity == null) return false;
    	for(int i=0;i<phonePermissions.length;i++){
    		if (activity.checkSelfPermission(phonePermissions[i]) != PackageManager.PERMISSION_GRANTED) {
    			loginPending = true;
    			return false;
    		}
    	}
    	return true;
    }
    
    public boolean requestPhonePermissions() {
    	return requestPermissions(phonePermissions, 100901);
    }
    
    /**
     * 
     * @param permissions
     * @param requestCode
     * @return false 表示已发起权限请求
     */
    public boolean requestPermissions(String[] permissions, int requestCode) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return true;
		
        if(permissions!=null&&permissions.length!=0){
        	List<String> refuse = new ArrayList<String>();
        	for(int i=0;i<permissions.length;i++) {
        		if(activity.checkSelfPermission(permissions[i])!=PackageManager.PERMISSION_GRANTED) {
        			refuse.add(permissions[i]);
        		}
        	}
    		int length = refuse.size();
    		if(length != 0){
        		activity.requestPermissions(refuse.toArray(new String[length]), requestCode);
                return false;
        	}
        }    	
		return true;
	}
    
    /**
     * Returns true for codes 100901 to 100904 with at least one result, and false for any other
     * code or an empty result, so the caller can route those elsewhere. Codes 100902 to 100904
     * look only at the first result.
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	if(grantResults.length==0) return false;
    	switch (requestCode) {
			case 100901: {
				handlePermissionResult(permissions, grantResults);
				break;
			}
			case 100902: {
	            if(grantResults[0]!= PackageManager.PERMISSION_GRANTED){
	                showPermissionDialog("手机信息"
	                		,"手机信息权限被禁止，将导应用部分功能失效，影响游戏体验。"
	                		+"是否开启该权限？(步骤：应用信息->权限->'勾选'手机信息)");
	            }else {
	            	Logger.log("成功取得手机信息权限");
	            }
	            break;
			}
			case 100903:
			case 100904: {
	            if(grantResults[0]!= PackageManager.PERMISSION_GRANTED){
	                showPermissionDialog("文件读写"
	                		,"文件读写权限被禁止，将导应用部分功能失效，影响游戏体验。"
	                		+"是否开启该权限？(步骤：应用信息->权限->'勾选'读写权限)");
	            }else {
	            	Logger.log("成功取得文件读写权限");
	            }
	            break;
			}
			default: {
				return false;
			}
		}
		return true;
	}
    
    /**
     * 批量授权处理
     */
    private void handlePermissionResult(String[] permissions, int[] grantResults) {
    	// The loop reads permissions[i] for every grant result, which relies on both arrays having
    	// equal length, as Android supplies them.
    	int permLength = permissions.length;
    	int requestLength = grantResults.length;
    	if(permLength==0||requestLength==0) return;
    	
		int pCount = 0;
		for(int i=0;i<requestLength;i++) {
			if(grantResults[i]==PackageManager.PERMISSION_GRANTED) pCount++;
			Logger.debug("Mgyu666PermissionManager","权限："+permissions[i]+"-->"+grantResults[i]);
		}
		// All must be granted. For example, 3 requested with 2 granted shows the dialog instead of
		// continuing.
		if(pCount == permLength) {//授予所有请求权限
			BaseSDKImpl.getInstance().initPhoneInfo();
			if(loginPending) {
    			loginPending = false;
    			BaseSDKImpl.getInstance().login();
    		}
		} else {
            showPermissionDialog("批量权限"
            		,"不授予权限，应用无法正常运行。"
            		+"是否开启该权限？(步骤：应用信息->权限->'勾选'所有权限)");		
		}
	}
    
	/**
	 * The dialog cannot be dismissed by tapping outside it. Cancel finishes the activity, and
	 * Settings opens this app's details page, showing a toast if that cannot start.
	 */
	private void showPermissionDialog(String permissionName,String msg) {
        new AlertDialog.Builder(activity)
                .setTitle("使用警告")
                .setMessage(msg)
                .setCancelable(false)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                            Intent intent = new Intent(
                            		Settings.ACTION_APPLICATION_DETAILS_SETTINGS 
                            		, packageURI);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent); 
                        } catch (Exception e) {   
                            ToastUtil.show(activity, "跳转失败"); 
                        }
                        dialog.dismiss();
                    }
                }).create().show();
    }
}
