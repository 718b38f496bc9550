package app.talralor;

import android.util.Base64;

import com.pritedex.sdk.base.RunConfig;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The "data" field shared with the SDK's server: AES/ECB/PKCS5Padding keyed with the 16 raw bytes
 * of MD5(UTF-8 app key from the manifest, RunConfig.appKey), carried as Base64 NO_WRAP text.
 */
public class DataEncryptor {
    /**
     * Both sides must use this exact transformation and key, or decrypt returns null.
     */
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * Returns null for null input, or when the text cannot be encrypted (no app key).
     */
    public static String encrypt(String data) {
        if (data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key());
            // NO_WRAP leaves out line breaks, so the text fits in one JSON string. decrypt must
            // decode with the same flag.
            return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for null input, or when the text is not Base64 or does not decrypt with the key.
     */
    public static String decrypt(String data) {
        if (data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key());
            return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The key is derived again on every call. The 16-byte MD5 digest gives AES-128.
     */
    private static SecretKeySpec key() throws Exception {
        // If appKey is null this throws, and encrypt or decrypt returns null.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(RunConfig.appKey.getBytes("UTF-8"));
        return new SecretKeySpec(md5, "AES");
    }
}
