/*
 * Deletes the app's internal and external cache directories, including the directories themselves,
 * through a recursive delete that reports whether everything was removed.
 */
package com.talderex.dongxi.controller;

import android.content.Context;

import com.talderex.dongxi.utility.LogUtils;

import java.io.File;

public class StorageController extends AbstractController {
  private static final String TAG = StorageController.class.getName();

  public StorageController( Context context ) {
    super( context );
  }

  /**
   * Both results are ignored; a missing external cache dir arrives as null and just yields false.
   */
  public void clearApplicationCache() {
    deleteDirectory(getContext().getCacheDir());
    deleteDirectory(getContext().getExternalCacheDir());
  }

  /**
   * Depth first: children go before their parent, and the first failing child stops the walk with
   * false, leaving the rest in place. A null argument returns false.
   */
  public static boolean deleteDirectory( File dir ) {
    boolean isSuccess = false;
    if (dir == null) {
      isSuccess = false;
    }
    else {
      if ( dir.isDirectory() ) {
        String[] children = dir.list();
        for ( String aChildren : children ) {
          boolean success = deleteDirectory( new File( dir, aChildren ) );
          if ( !success ) {
            return false;
          }
        }
      }
      LogUtils.v( TAG, "removing " + dir.toString() );
      // rename files before deleting them
      if ( !dir.isDirectory() ) {
        File to = new File( dir.getAbsolutePath() + System.currentTimeMillis() );
        if ( dir.renameTo( to ) ) {
          dir = to;
        }
      }
      isSuccess = dir.delete();
      if ( !isSuccess ) {
        LogUtils.w( TAG, "failed to remove " + dir.toString() );
      }
    }
    return isSuccess;
  }
}
