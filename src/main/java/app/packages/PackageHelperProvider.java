/*
 * Lazily creates one shared PackageHelper and hands it out, built on the application context where
 * one exists.
 */
package app.packages;

import android.content.Context;

public class PackageHelperProvider {

  private static PackageHelperProvider instance = new PackageHelperProvider();

  private PackageHelper helper = null;

  public static PackageHelper getHelper(Context context) {
    return instance.initHelper(context);
  }

  /**
   * Synchronized so that concurrent first calls create only one helper. Later calls ignore their
   * context and return the same helper.
   */
  private final synchronized PackageHelper initHelper(Context context) {
    if (helper == null) {
      // Prefer the application context when there is one
      if (context.getApplicationContext() != null) {
        context = context.getApplicationContext();
      }
      helper = new PackageHelper(context);
    }
    return helper;
  }

}
