/*
 * Decides whether ad creatives are already on disk by comparing each file in the creatives
 * directory with the size the ad profile expects. File name and size are read only for image and
 * video creatives. getDownloadState maps one creative to a state. isAllDownloaded requires
 * DOWNLOADED for every non-text creative in a set, and hasOnlyTypes checks non-text creatives
 * against a list of media types; both skip text creatives.
 */
package com.torrobex.sdk.download;

import android.content.Context;

import com.torrobex.sdk.model.ADProfile;

import java.io.File;
import java.util.List;

public class DownloadChecker
{
  /**
   * getDownloadState itself yields only NOT_DOWNLOADED, PARTIAL_DOWNLOADED or DOWNLOADED.
   */
  public enum DownloadState
  {
    NOT_DOWNLOADED,

    PARTIAL_DOWNLOADED,

    CORRUPTED,

    DOWNLOADED;

  }

  private static String getFileName(ADProfile.Creative creative)
  {
    String name = null;
    switch (creative.getMediaType())
    {
    case IMAGE:
    {
      name = ((ADProfile.ImageCreative) creative).getFileName();
    } break;
    case VIDEO:
    {
      name = ((ADProfile.VideoCreative) creative).getFileName();
    } break;
    default:
    {
      // Since the creative of text mediaType does not have a filename
      // we return null for it.
    } break;
    }

    return name;
  }

  private static long getExpectedSize(ADProfile.Creative creative)
  {
    long size = 0;
    switch (creative.getMediaType())
    {
    case IMAGE:
    {
      size = ((ADProfile.ImageCreative) creative).getFileSize();
    } break;
    case VIDEO:
    {
      size = ((ADProfile.VideoCreative) creative).getFileSize();
    } break;
    default:
    {
      // Since the creative of text mediaType does not have a filesize
      // we return 0 for it as a default size.
    } break;
    }

    return size;
  }

  public static DownloadState getDownloadState(Context context,
      ADProfile.Creative creative)
  {
    if (!StorageInfo.isStorageAvailable())
    {
      // Without available storage nothing counts as downloaded.
      return DownloadState.NOT_DOWNLOADED;
    }

    DownloadState state = DownloadState.NOT_DOWNLOADED;

    String folder = StorageInfo.getInstance(context).getCreativesDir();
    // The folder is joined with no separator added, so it must already end with one.
    String fname = folder + getFileName(creative);
    File file = new File(fname);
    if (file != null && file.exists())
    {
      long sz = file.length();
      // Any mismatch counts as partial: with an expected 1000 bytes, a 400-byte or a 1200-byte
      // file both give PARTIAL_DOWNLOADED.
      if (sz == getExpectedSize(creative))
      {
        state = DownloadState.DOWNLOADED;
      }
      else
      {
        state = DownloadState.PARTIAL_DOWNLOADED;
      }
    }

    return state;
  }

  public static boolean isAllDownloaded(Context context, ADProfile.CreativeSet creativeSet)
  {
    // A set with no slot ids, or only text creatives, returns true.
    for (ADProfile.SlotId slotId : creativeSet.getSlotIds())
    {
      ADProfile.Creative creative = creativeSet.getCreative(slotId);
      if(creative.getMediaType() == ADProfile.Creative.MediaType.TEXT) {
    	  continue;
      }
      if (getDownloadState(context, creative) != DownloadState.DOWNLOADED)
      {
        return false;
      }
    }
    return true;
  }
  
  // Returns true as soon as a non-text creative has a media type outside the given list.
  public static boolean hasOnlyTypes(ADProfile.CreativeSet creativeSet,
		  List<ADProfile.Creative.MediaType> types){
	  	for(ADProfile.SlotId slotId : creativeSet.getSlotIds()) {
	  		ADProfile.Creative creative = creativeSet.getCreative(slotId);
	  		if (creative.getMediaType() == ADProfile.Creative.MediaType.TEXT) {
	  			continue;
	  		}
	  		boolean isSupported = false;
	  		// The loop does not break on a match; it only records whether one occurred.
	  		for(ADProfile.Creative.MediaType mediaType : types) {
	  			if( creative.getMediaType() == mediaType) {
	  				isSupported = true;
	  			}
	  		}
	  		if (!isSupported) {
	  			return true;
	  		}
	  	}
	  	
	  	// Reached when every non-text creative matched a listed type, including for an empty set.
	  	return false;
  }
}
