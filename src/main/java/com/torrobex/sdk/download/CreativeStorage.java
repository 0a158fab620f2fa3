/*
 * Chooses where ad creatives are stored. If external storage is not mounted, the caller's base
 * path is used; otherwise a per-app folder on external storage is used, keyed by the first eight
 * characters of the app id. init must run before getCreativesDir or collectPaths, or both report
 * null.
 */
package com.torrobex.sdk.download;

import android.content.Context;
import android.os.Environment;

import com.torrobex.sdk.storage.StoragePathProvider;

import java.util.ArrayList;

public class CreativeStorage implements StoragePathProvider
  {
	private String  appFolder     = null;
    private String  creativesDir  = null;
    private boolean externalMounted = false;
    
    @Override
    public void init(Context context, String basePath) {
        externalMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        
        try {
	        if (!externalMounted) {
	            creativesDir = basePath;
	        } else {
	        	// Any exception here, such as an app id shorter than eight characters, is logged
	        	// and leaves creativesDir unchanged.
	        	appFolder = "/CrystalExpressCN/" + DeviceUtils.getAppId(context).substring(0, 8);
	            creativesDir = Environment.getExternalStorageDirectory().getAbsolutePath() + appFolder + "/Creatives/";
	        }
	    } catch (Exception exp) {
	    	LogUtils.error(exp);
	    }
    }
    
    @Override
    public void collectPaths(Context context, ArrayList<String> paths) {
        // appFolder is only set on the mounted branch, so a null entry is added otherwise.
        paths.add(appFolder);
        paths.add(creativesDir);
    }

    @Override
    public String getCreativesDir() {
        return creativesDir;
    }
  }
