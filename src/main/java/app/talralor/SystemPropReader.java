/*
 * Runs getprop for the fixed property in propName and returns the first line of its output, or
 * null if the command cannot run.
 */
package app.talralor;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SystemPropReader {
  private static String propName = "ro.miui.internal.storage";

  static public String readSystemProperty() {
    BufferedReader input = null;
    try {
      java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
      input = new BufferedReader(
        new InputStreamReader(p.getInputStream()), 1024);

      // readLine gives null when the process prints nothing; closing here and again in finally is
      // harmless for BufferedReader.
      String propValue = input.readLine();
      input.close();

      return propValue;
    } catch (IOException ex) {
      Log.e("Mgyu666OSUtils", "Unable to read sysprop " + propName, ex);
      return null;
    } finally {
      if (input != null) {
        try {
          input.close();
        } catch (IOException e) {
          Log.e("Mgyu666OSUtils", "Exception while closing InputStream", e);
        }
      }
    }
  }
}
