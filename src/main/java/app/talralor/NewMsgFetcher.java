package app.talralor;

import android.text.TextUtils;

import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.base.RunConfig;
import com.pritedex.sdk.callback.Mgyu666SDKCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取未读消息
 */
public class NewMsgFetcher {

    /**
     * onSuccess fires before the data is decrypted, so onFail is not called if parsing fails
     * afterwards; a parse failure before it calls onFail.
     */
    public static void fetchNewMsg(final NewMsgListener listener){
        HttpRequest.postRequest(Constant.HTTP_GET_NEW_MSG, RequestParams.newMsgParams(), new Mgyu666SDKCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject json) {
                boolean answered = false;
                try {
                    JSONObject jb = new JSONObject(json.getString("content"));
                    int status = jb.getInt("result");

                    Logger.debug("getNewMsg============"+"status:"+status);
                    if(status == 0){//请求成功
                        answered = true;
                        listener.onSuccess();
                        String orgData = DataEncryptor.decrypt(jb.getString("data"));
                        Logger.debug("getNewMsg============orgData:"+orgData);
                        if(orgData == null)return;

                        JSONObject data = new JSONObject(orgData);
                        int num = data.getInt("num");
                        long intervalTime = data.getLong("msec");

                        // The count is delivered before the interval is stored, so a listener
                        // reading RunConfig.msgIntervalTime here sees the old value.
                        listener.onGetMsgNum(num);

                        // The server sets the polling interval in "msec", read as a long.
                        RunConfig.msgIntervalTime = intervalTime;
                        //获取到单个消息体
                        if (data.has("text_msg")) {
                            JSONObject msg = data.getJSONObject("text_msg");
                            final String key = msg.getString("type");
                            final String msgTxt = msg.getString("message");
                            final String msgImgUrl = msg.getString("img_url");
                            final String msgTarget = msg.getString("url");

                            // A cached icon path for this message type lets the message be shown
                            // with its icon right away.
                            String path = SdkCacheManager.getInstance().getMsgIconPath(key);
                            Logger.debug("getNewMsg============"+"path:"+path);
                            if (!TextUtils.isEmpty(path)) {
                                listener.onGetTxtMsg(msgTxt, path, msgTarget);
                            }
                            else {
                                // Without a cached icon the message is shown first with a null
                                // image and shown again once the icon downloads, so listeners may
                                // get it twice.
                                listener.onGetTxtMsg(msgTxt, null, msgTarget);

                                //加载ICON
                                downloadTxtMsgIcon(key, msgTxt, msgImgUrl, msgTarget, listener);
                            }
                        }
                    }else{
                        answered = true;
                        listener.onFail();
                    }
                } catch (JSONException e) {
                    Logger.error("getNewMsg====="+"获取未读消息请求解析错误:"+e.toString());
                    if (!answered) listener.onFail();
                }catch (Exception e) {
                    Logger.error("getNewMsg====="+"获取未读消息请求解析错误2:"+e.toString());
                    if (!answered) listener.onFail();
                }
            }

            @Override
            public void onFailure(JSONObject json) {
                //请求失败后的操作
                try {
                    // onFail is called before the body is parsed, so it runs even when the failure
                    // body cannot be read.
                    listener.onFail();

                    JSONObject jb = new JSONObject(json.getString("content"));
                    int status = jb.getInt("result");
                    Logger.debug("getNewMsg============:"+jb.getString("msg")+"status:"+status);
                } catch (JSONException e) {
                    Logger.error("getNewMsg========"+"获取未读消息请求解析错误:"+e.toString());
                }
            }
        });
    }

    private static void downloadTxtMsgIcon(final String key, final String txt, String url, final String target, final NewMsgListener listener){
        List<String> urls = new ArrayList<String>();
        urls.add(url);
        FileDownloader imageLoader = new FileDownloader();
        imageLoader.download(urls, Constant.PRITEDEX_SDK_LF_DIR_HEAD_IMG,
                new Mgyu666SDKCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        Logger.debug("单消息ICON图片加载："+json.toString());
                        try {
                            JSONArray arr = json.getJSONArray("urls_to_path");
                            for(int i = 0; i < arr.length(); i++){
                                JSONObject  item = arr.getJSONObject(i);
                                String url = item.getString("url");
                                String path = item.getString("path");
                                SdkCacheManager.getInstance().saveMsgIcon(key, url, path);

                                // Called once per downloaded entry; with the single url here that
                                // is normally one extra call.
                                listener.onGetTxtMsg(txt, item.getString("path"), target);
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(JSONObject json) {
                        Logger.debug("单消息ICON图片加载失败："+json.toString());
                    }
                });
    }

    public interface NewMsgListener {

        public void onSuccess();

        public void onFail();

        // 获取消息数量
        public void onGetMsgNum(int num);

        // 获取消息详情
        public void onGetTxtMsg(String msgTxt, String imageUrl, String target);
    }
}
