package app.talralor;

import com.pritedex.sdk.base.Constant;
import com.pritedex.sdk.callback.Mgyu666SDKCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <br>
 * <b>功能：</b>获取消息ICON列表<br>
 */
public class MsgIconManager {

    /** 获取消息ICON列表 */
    public static void fetchMsgIconList(){
        // This request is posted with no parameter list.
        HttpRequest.postRequest(Constant.HTTP_GET_MSG_ICON_LIST, null, new Mgyu666SDKCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject json) {
                try {
                    JSONObject jb = new JSONObject(json.getString("content"));
                    int status = jb.getInt("result");
                    jb.getString("msg");
                    if(status == 0){//请求成功
                        // Unlike the other responses, this data is parsed as plain JSON without
                        // decryption.
                        String orgData = jb.getString("data");
                        Logger.debug("getMsgIconList============orgData:"+orgData);
                        if(orgData == null)return;

                        JSONArray arr = new JSONArray(orgData);
                        //图标列表
                        Map<String, String> iconsToLoad = new HashMap<String, String>();
                        for(int i = 0; i < arr.length(); i++){
                            JSONObject item = arr.getJSONObject(i);
                            String key = item.getString("key"), url = item.getString("url");

                            // A repeated key keeps the last url in the array.
                            iconsToLoad.put(key, url);
                        }
                        // The cache manager narrows the map to the icons it wants loaded; null or
                        // empty means nothing is downloaded.
                        iconsToLoad = SdkCacheManager.getInstance().getMsgIconsToLoad(iconsToLoad);
                        //加载展示
                        if(iconsToLoad != null && iconsToLoad.size() > 0)
                            downloadMsgIcons(iconsToLoad);
                    }
                } catch (JSONException e) {
                    Logger.error("getMsgIconList====="+"获取消息ICON列表请求解析错误:"+e.toString());
                }
                catch (Exception e) {
                    Logger.error("getMsgIconList====="+"获取消息ICON列表请求解析错误2:"+e.toString());
                }
            }

            @Override
            public void onFailure(JSONObject json) {
                //请求失败后的操作
                try {
                    JSONObject jb = new JSONObject(json.getString("content"));
                    int status = jb.getInt("result");
                    Logger.debug("getMsgIconList============:"+jb.getString("msg")+"status:"+status);
                } catch (JSONException e) {
                    Logger.error("getMsgIconList========"+"获取消息ICON列表请求解析错误:"+e.toString());
                }
            }
        });
    }

    /**
     * The downloader's results are matched back to keys by url, so two keys sharing a url both get
     * the same path.
     */
    private static void downloadMsgIcons(final Map<String, String> iconsToLoad){
        List<String> urls = new ArrayList<String>();
        urls.addAll(iconsToLoad.values());
        FileDownloader imageLoader = new FileDownloader();
        imageLoader.download(urls, Constant.PRITEDEX_SDK_LF_DIR_HEAD_IMG,
                new Mgyu666SDKCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        Logger.debug("消息ICON图片加载："+json.toString());
                        try {
                            JSONArray arr = json.getJSONArray("urls_to_path");
                            //URL 图片 映射列表
                            Map<String, String> urlIconMap = new HashMap<String, String>();
                            for(int i = 0; i < arr.length(); i++){
                                JSONObject  item = arr.getJSONObject(i);
                                String url = item.getString("url");
                                String path = item.getString("path");
                                // Keys whose url never appears in the result are left out of
                                // urlIconMap, but the full iconsToLoad map is still passed to the
                                // save.
                                for(String key : iconsToLoad.keySet()){
                                    if(url.equals(iconsToLoad.get(key)))
                                        urlIconMap.put(key, path);
                                }
                            }
                            SdkCacheManager.getInstance().saveMsgIconList(iconsToLoad, urlIconMap);
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(JSONObject json) {
                        Logger.debug("消息ICON图片加载失败："+json.toString());
                    }
                });
    }
}
