package app.support;

import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.MediaStore;

public class CompatUtils {

  /**
   * Checks the permission using the Android AppOps manager and returns the app-appropriate
   * permission enforcement value.
   *
   * @param context Context requesting the permission
   * @param permission Manifest permission string, i.e. {@link android.Manifest.permission#CAMERA}
   * @return PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, or -2 if the
   * app op denies it.
   */
  public static int checkAppOpPermission(Context context, String permission) {
    // The permission is checked for this process's own pid and uid.
    int pid = Process.myPid();
    int uid = Process.myUid();
    String packageName = context.getPackageName();

    int permissionCheck = context.checkPermission(permission, pid, uid);
    // A runtime permission denial ends the check before any app-op lookup.
    if (permissionCheck == PackageManager.PERMISSION_DENIED) {
      return PackageManager.PERMISSION_DENIED;
    }

    String opString;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      opString = AppOpsManager.permissionToOp(permission);
    } else {
      opString = null;
    }

    // Below API 23, or for permissions with no app op, the plain permission result stands.
    if (opString == null) {
      return PackageManager.PERMISSION_GRANTED;
    }

    // Without a package name, the first package sharing this uid is used. If no package shares it,
    // the result is denied.
    if (packageName == null) {
      String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
      if (packageNames == null || packageNames.length <= 0) {
        return PackageManager.PERMISSION_DENIED;
      }
      packageName = packageNames[0];
    }

    int opMode;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // noteProxyOpNoThrow returns a mode instead of throwing, and it records the op as noted.
      opMode = context.getSystemService(AppOpsManager.class)
          .noteProxyOpNoThrow(opString, packageName);
    } else {
      opMode = AppOpsManager.MODE_IGNORED;
    }

    // Every mode other than MODE_ALLOWED, including ignored and errored, yields -2.
    if (opMode == AppOpsManager.MODE_ALLOWED) {
      return PackageManager.PERMISSION_GRANTED;
    }
    // denied by the app op
    return -2;
  }

  /**
   * Throws an IllegalArgumentException if the passed-in number is
   * negative. Returns the number.
   */
  public static int requireNonNegative(int i) {
    // Zero passes.
    if (i < 0) throw new IllegalArgumentException();
    return i;
  }

  /**
   * Throws a NullPointerException with the specified message
   * if the passed-in object is null. Otherwise, returns the object.
   */
  public static <T> T requireNonNullWithMessage(T object, Object message) {
    if (object == null)
      throw new NullPointerException(String.valueOf(message));
    return object;
  }

  /**
   * Check if this Uri is a MediaStore Uri by verifying its scheme and authority;
   */
  public static boolean isMediaStoreUri(Uri uri) {
    return uri != null
        && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
        && MediaStore.AUTHORITY.equals(uri.getAuthority());
  }


  /**
   * Check if the given width and height values are suitable for a MediaStore thumbnail
   */
  public static boolean isValidThumbnailSize(int width, int height) {
    // Integer.MIN_VALUE in either dimension is rejected. Any other value up to 512 wide and 384
    // high passes.
    return width != Integer.MIN_VALUE && height != Integer.MIN_VALUE
        && width <= 512
        && height <= 384;
  }



}
