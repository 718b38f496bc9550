package app.talralor;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 digests as lowercase hex: of a string's UTF-8 bytes (passwords, ids), and of a file's bytes
 * (the patch file, compared with the hash the server sends).
 */
public class Md5Util {

    /**
     * A null string gives "".
     */
    public static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The text is hashed as UTF-8; for example "abc" gives
            // 900150983cd24fb0d6963f7d28e17f72.
            return toHex(md.digest(s.getBytes("UTF-8")));
        } catch (Exception e) {
            // On failure the result is "", which never equals a 32-character hash.
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns "" when the file cannot be read.
     */
    public static String hashFile(String path) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            // The file is read in 8 KB chunks, so a large patch is never held in memory whole.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            return toHex(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The & 0xff keeps negative bytes to two digits, so -1 gives ff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
