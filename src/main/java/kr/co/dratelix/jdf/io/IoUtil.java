/*
 * Closes sockets, streams, readers and writers quietly. Each release overload accepts null and
 * swallows any exception thrown by close, so callers can call it from a finally block without
 * their own checks.
 */
package kr.co.dratelix.jdf.io;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;

public class IoUtil {

  /**
   * Private constructor, so only the static methods are used.
   */
  private IoUtil() {
  }

  public static void release(Socket aoConnect) {
    if (aoConnect != null) {
      try {
        aoConnect.close();
      } catch (Exception e) {
      }
    }
  }

  public static void release(InputStream aoIS) {
    if (aoIS != null) {
      try {
        aoIS.close();
      } catch (Exception e) {
      }
    }
  }

  public static void release(OutputStream aoOS) {
    if (aoOS != null) {
      try {
        aoOS.close();
      } catch (Exception e) {
      }
    }
  }

  public static void release(Reader aoRd) {
    if (aoRd != null) {
      try {
        aoRd.close();
      } catch (Exception e) {
      }
    }
  }

  public static void release(Writer aoWt) {
    if (aoWt != null) {
      try {
        aoWt.close();
      } catch (Exception e) {
      }
    }
  }
}
