/*
 * Thin wrapper over PackageManager and AppOpsManager for a stored Context. It looks up application
 * info, labels and package info by package name, and lists the packages that belong to a uid. Name
 * lookups throw NameNotFoundException for an unknown package. isPackageOfUid tests whether a
 * package belongs to a uid, by scanning getPackagesForUid below KitKat and through
 * AppOpsManager.checkPackage from KitKat on.
 */
package app.packages;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class PackageHelper {

  private final Context context;

  public PackageHelper(Context c) {
    this.context = c;
  }

  public ApplicationInfo getApplicationInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
    return context.getPackageManager().getApplicationInfo(packageName, flags);
  }

  public CharSequence getApplicationLabel(String packageName) throws PackageManager.NameNotFoundException {
    // Looks up the ApplicationInfo with no flags, then resolves its display label.
    return context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(packageName, 0));
  }

  public PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
    return context.getPackageManager().getPackageInfo(packageName, flags);
  }

  /**
   * Returns null when the uid owns no packages; isPackageOfUid checks for that case.
   */
  public final String[] getPackagesForUid(int uid) {
    return context.getPackageManager().getPackagesForUid(uid);
  }

  /**
   * Always requests the package's signatures; the flags and the uid are ignored.
   */
  public final PackageInfo getSignaturePackageInfo(String packageName, int flags, @SuppressWarnings("unused") int uid) throws PackageManager.NameNotFoundException {
    return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
  }

  @TargetApi(Build.VERSION_CODES.KITKAT)
  public final boolean isPackageOfUid(int uid, String packageName) {
    // Example: a uid that owns com.a and com.b, queried with com.b, returns true on the second
    // pass of the loop. A null name or a null package list returns false.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      final String[] packages = getPackagesForUid(uid);
      if (packageName != null && packages != null) {
        for (int i = 0; i < packages.length; ++i) {
          if (packageName.equals(packages[i])) {
            return true;
          }
        }
      }
      return false;
    }
    AppOpsManager appOps = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
    try {
      // checkPackage throws SecurityException when the package does not belong to the uid, and
      // that case maps to false.
      appOps.checkPackage(uid, packageName);
      return true;
    } catch (SecurityException e) {
      return false;
    }
  }
}
