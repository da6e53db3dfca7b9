package app.support;

import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import androidx.appcompat.widget.WithHint;

public class CommonUtils {

  /**
   * Computes the MD5 checksum for the {@link File} denoted by {@code filepath}. Each time is computed the
   * checksum fresh.
   *
   * @param filepath the full path to the file for computing the checksum.
   * @return the MD5 checksum for the file denoted by the filepath.
   * @throws IOException if an I/O error occurs.
   * @throws NoSuchAlgorithmException if no such MD5 algorithm can be found.

   */
  public static final String computeMd5(String filepath) throws IOException, NoSuchAlgorithmException {
    // A missing or unreadable file surfaces as an IOException.
    final File file = new File(filepath);
    String md5 = null;


    try (final InputStream in = new BufferedInputStream(new FileInputStream(file), 1024)) {
      final MessageDigest digest = MessageDigest.getInstance("MD5");

      final byte[] bytes = new byte[1024];
      // Only the bytes just read are hashed, so leftovers at the end of the buffer never reach the
      // digest.
      for (int read = 0; (read = in.read(bytes)) != -1; ) {
        digest.update(bytes, 0, read);
      }

      // Signum 1 keeps the value non-negative. toString(16) drops leading zeros, so the result can
      // be shorter than 32 hex characters.
      final BigInteger hash = new BigInteger(1, digest.digest());
      md5 = hash.toString(16);
    }

    return md5;
  }


  /**
   * Appends "Name{hexIdentityHash" with no closing brace, for example "Foo{1a2b3c", so the caller
   * must finish it. A null object appends "null" with no brace.
   */
  public static void appendObjectIdentity(Object obj, StringBuilder sb) {
    String name;
    String tag;

    if (obj == null) {
      sb.append("null");
    } else {
      name = obj.getClass().getSimpleName();
      // Anonymous classes have an empty simple name, so the last segment of the binary name, such
      // as "Outer$1", is used instead.
      if (name.length() <= 0) {
        name = obj.getClass().getName();
        int idx = name.lastIndexOf('.');
        if (idx > 0) {
          name = name.substring(idx + 1);
        }
      }
      sb.append(name);
      sb.append('{');
      tag = Integer.toHexString(System.identityHashCode(obj));
      sb.append(tag);
    }
  }

  public static void checkArgument(boolean exp, String errMsg) {
    if (!exp)
      throw new IllegalArgumentException(errMsg);
  }

  /**
   * Returns the value contained in {@code value}
   * between {@code lowerBound} and {@code upperBound}
   * (so {@code lowerBound} if {@code value < lowerBound},
   * {@code upperBound} if {@code value > upperBound},
   * {@code value} otherwise).
   */
  public static int clamp(int value, int lowerBound, int upperBound) {
    // The bounds are not checked against each other. lowerBound is tested first, so it wins when
    // the bounds are inverted.
    if (value < lowerBound) {
      return lowerBound;
    } else if (value > upperBound) {
      return upperBound;
    } else {
      return value;
    }
  }


  /**
   * Log a message at the VERBOSE level if logging is enabled for the tag at that level.
   */
  public static void logVerbose(String logTag, String message) {
    // Nothing prints unless the tag's loggable level has been lowered to VERBOSE.
    if (Log.isLoggable(logTag, Log.VERBOSE)) {
      Log.v(logTag, message);
    }
  }


  /**
   * Log a message at the WARNING level if logging is enabled for the tag at that level.
   */
  public static void logWarning(String logTag, String message) {
    if (Log.isLoggable(logTag, Log.WARN)) {
      Log.w(logTag, message);
    }
  }


  public static InputConnection applyHintFromParent(final InputConnection baseConnection,
                                                    EditorInfo outAttrs, final View view) {
    // A hint is filled in only when the editor has none and a connection exists. The connection is
    // returned unchanged either way.
    if (baseConnection != null
        && outAttrs.hintText == null) {
      // The walk stops at the first WithHint ancestor, or at the first parent that is not a
      // View.
      for (ViewParent parent = view.getParent();
           parent instanceof View; parent = parent.getParent()) {
        if (parent instanceof WithHint) {
          outAttrs.hintText = ((WithHint) parent).getHint();

          return baseConnection;
        }
      }
    }

    return baseConnection;
  }
}
