/*
 * Builds the ad-list request URL from an EventScheduler's settings and ad config, and returns null
 * whenever a required piece is missing. The placement segment comes from test mode first, then the
 * placement override, then the placement info's name. With no placement, a shorter URL without one
 * is built, but only when the ad config has a default placement and no placement list.
 */
package com.torrobex.sdk.download;

import com.torrobex.sdk.config.AdSettings;
import com.torrobex.sdk.playback.EventScheduler;

public class AdListUrls
{
  public static String buildAdListUrl(EventScheduler eventScheduler)
  {
    if(eventScheduler == null || 
    	  eventScheduler.getSettings() == null || 
    	  eventScheduler.getAdConfig() == null) {
    	return null;
    }
    
    final String prefix = eventScheduler.getSettings().getAdServerUrl();
    if (prefix == null)
        return null;
    
    String id = null;
    if (eventScheduler.getSettings() != null) {
    	id = eventScheduler.getSettings().getAppId();
    } else {
    	id = DeviceUtils.getAppId(eventScheduler.getContext());
    }
    String placement =
        eventScheduler.getSettings().getPlacementInfo() != null ? eventScheduler.getSettings().getPlacementInfo()
            .getName() : null;
    if (eventScheduler.getSettings().isTestMode())
    {
      placement = "TEST";
    }
    else if (eventScheduler.getSettings().getPlacementOverride() != null)
    {
      placement = eventScheduler.getSettings().getPlacementOverride();
    }
    
    if (placement != null)
    {
    	// With prefix P, app id A and test mode on, the result is P/adlist/A/TEST/ followed by the
    	// SDK version.
    	return String.format("%s/adlist/%s/%s/%s", prefix, id, placement, 
    			DeviceInfo.getSdkVersion());
    }
    else
    {
      AdSettings adcfg = eventScheduler.getAdConfig();
      if (adcfg != null)
      {
    	  // When a placement list exists but no placement was resolved, no URL is produced.
    	  if (adcfg.getPlacementList() != null) {
    		  return null;
    	  }
    	  else if(adcfg.getDefaultPlacement() != null) {
    		 return String.format("%s/adlist/%s/%s", prefix, id, DeviceInfo.getSdkVersion());
    	  }
          
      }
    }

    return null;
  }
}
