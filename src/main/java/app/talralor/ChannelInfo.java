package app.talralor;

import android.content.Context;
import android.text.TextUtils;

import com.pritedex.sdk.base.RunConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道信息: read at init from the channel file, META-INF/pritedex_channel.json (or the raw
 * resource pritedex_channel), the same way as the other META-INF files. Its JSON is
 * {"channel_id":"...","hd":"1","hdt":"..."}; with hd "1" the requests carry hd and hdt.
 */
public class ChannelInfo {
    /**
     * Built from SDK_PRE_NAME, so it changes if that prefix changes.
     */
    public static final String CHANNEL_FILE_NAME = RunConfig.SDK_PRE_NAME + "_channel.json";

    /**
     * This is static process-wide state. parseChannel sets only hdEnabled and hdType; channelId
     * and channelLoaded are left to the caller.
     */
    public static String channelId = "";
    public static boolean channelLoaded = false;
    public static boolean hdEnabled = false;
    public static String hdType = "";

    public static boolean hasChannelFile(Context context) {
        // A file that is missing or empty counts as no channel file.
        return !TextUtils.isEmpty(readChannelFile(context));
    }

    public static String readChannelFile(Context context) {
        return JsonResourceUtils.readMetaInfoFile(context, CHANNEL_FILE_NAME);
    }

    /**
     * Returns the channel id and sets hdEnabled and hdType from the file's JSON; text that is not
     * JSON gives "" and leaves hd off.
     */
    public static String parseChannel(String content) {
        try {
            JSONObject json = new JSONObject(content);
            // Only the exact string "1" turns hd on. 1 as a number also reads as "1" through
            // optString.
            hdEnabled = "1".equals(json.optString("hd"));
            hdType = json.optString("hdt");
            // A missing channel_id gives "".
            return json.optString("channel_id");
        } catch (JSONException e) {
            e.printStackTrace();
            hdEnabled = false;
            hdType = "";
            return "";
        }
    }
}
