/*
 * Reads a stream as UTF-8, line by line, and joins the lines with no separators, so "a\nb" becomes
 * "ab". It returns null on a read error, and the stream is left open for the caller to close.
 */
package com.torrerix.h5;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class StreamUtil {
    public static String inputStreamToString(InputStream inputStream) {
        String content = "";

        try {

            BufferedReader br = new BufferedReader(new InputStreamReader(
                    inputStream, "utf-8"));
            StringBuffer buffer = new StringBuffer();
            while ((content = br.readLine()) != null) {
                buffer.append(content);
            }
            content = buffer.toString();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure discards any partial text and gives null, so HttpRequest treats it as
            // a failed request.
            content = null;
        }

        return content;
    }
}
