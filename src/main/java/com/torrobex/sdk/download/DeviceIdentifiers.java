/*
 * Gathers device identifiers (carrier, IMEI, IMSI, Android ID, serial and Wi-Fi MAC) and writes
 * each non-empty one into an EventBuilder under its DeviceField key. The getters return null when
 * the context is null or when DeviceUtils reports the needed phone-state or Wi-Fi-state permission
 * as missing. collectDeviceInfo therefore just skips empty values instead of failing.
 */
package com.torrobex.sdk.download;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.torrobex.sdk.tracking.DeviceField;
import com.torrobex.sdk.tracking.EventBuilder;

import org.json.JSONException;

public class DeviceIdentifiers {

	public static void collectDeviceInfo(Context context,
		EventBuilder eventBuilder) throws JSONException {
    	
    String carrier = DeviceUtils.getCarrier(context);
    if (!StringUtils.isEmpty(carrier))
        eventBuilder.put(DeviceField.CARRIER, carrier);
        
    String imei = getImei(context);
    if (!StringUtils.isEmpty(imei))
        eventBuilder.put(DeviceField.IMEI, imei);

    String imsi = getImsi(context);
    if (!StringUtils.isEmpty(imsi))
        eventBuilder.put(DeviceField.IMSI, imsi);

    String androidId = getAndroidId(context);
    if (!StringUtils.isEmpty(androidId))
        eventBuilder.put(DeviceField.ANDROID_ID, androidId);

    String serial = getSerial();
    // A serial of "unknown" is dropped, as is an empty one.
    if (!StringUtils.isEmpty(serial) && !"unknown".equals(serial))
        eventBuilder.put(DeviceField.SERIAL_ID, serial);
    
    String mac = getMacAddress(context);
    if (!StringUtils.isEmpty(mac))
    	eventBuilder.put(DeviceField.MAC, mac.replaceAll(":",""));
    
    
    }

		
    public static String getSerial()
    {
        // Build.SERIAL exists from API level 9, so older platforms yield null.
        return Build.VERSION.SDK_INT >= 9 ? Build.SERIAL : null;
    }

    public static String getAndroidId(Context context)
    {
        String androidId = null;
        if (context != null)
        	androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }

    public static String getImsi(Context context)
    {
        String imsi = null;
        if (context != null) {
        	// TelephonyManager is queried only when hasPhoneStatePermission passes; otherwise null
        	// is returned.
        	if (DeviceUtils.hasPhoneStatePermission(context)) {
	        	Object service = context.getSystemService(Context.TELEPHONY_SERVICE);
	            imsi = service != null ? ((TelephonyManager)service).getSubscriberId() : null;
        	}
        }
        return imsi;
    }

    public static String getImei(Context context)
    {
        String imei = null;
        if (context != null) {
        	// Same permission gate as getImsi; without it the device id is not read.
        	if (DeviceUtils.hasPhoneStatePermission(context)) {
        		Object service = context.getSystemService(Context.TELEPHONY_SERVICE);
        		imei = service != null ? ((TelephonyManager)service).getDeviceId() : null;
        	}
        }
        return imei;
    }

    public static String getMacAddress(Context context)
    {
        String macAddr = null;
        if (context == null) {
        	macAddr = null;
        } else {
        	// WifiManager is consulted only when hasWifiStatePermission passes.
        	if (!DeviceUtils.hasWifiStatePermission(context)) {
        		macAddr = null;
        	} else {
        		Object service = context.getSystemService(Context.WIFI_SERVICE);
        		macAddr = service == null ? null : ((WifiManager)service).getConnectionInfo().getMacAddress();
        	}
        }
        
        return macAddr;
    }
    
}
