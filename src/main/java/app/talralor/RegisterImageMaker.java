/*
 * Renders a 600×900 white image confirming a new registration, with a title bitmap at the top left
 * and centred text lines carrying the account and password below it. The finished bitmap goes to
 * BackgroundFileSaver.saveAvatar under a path built from the base path, RunConfig.SDK_PRE_NAME and
 * the account. decodeBase64Bitmap separately turns a comma-prefixed Base64 string into a Bitmap.
 */
package app.talralor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Base64;

import com.pritedex.sdk.base.RunConfig;

import java.text.SimpleDateFormat;

public class RegisterImageMaker {
    public static void createRegisterImage(Context context, String account, String password) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String[] messages = new String[]{
                "恭喜您注册成功",
                "请妥善保管您的账号信息，您的账号如下：",
                "账号：" + account,
                "密码：" + password,
                "现帐号为游客帐号，为避免帐号丢失等安全问题,",
                "建议您完善升级帐号。",
                "注册时间：" + formatter.format(System.currentTimeMillis()),
                "官方网站地址：",
                RunConfig.PRITEDEX_SDK_WWW,
                "右边为官网二维码："
        };
        // The title image's height decides where the first text line starts.
        Bitmap imgSrc = BitmapFactory.decodeResource(context.getResources(), ResourceUtil.getResourceId(context, "mipmap", "title"));
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        int textSize = 25;
        paint.setTextSize(textSize);
        int textOffsetY = 100;
        Rect rect = new Rect();
        Bitmap dstSrc = Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstSrc);
        canvas.drawColor(Color.WHITE);
        int padding = 5;
        canvas.drawBitmap(imgSrc, padding, padding, paint);
        paint.setColor(Color.BLACK);
        paint.getTextBounds(messages[0], 0, messages[0].length(), rect);
        // Each line is centred horizontally on the 600 px width: a measured width of 300 px gives
        // x = (600 - 300) / 2 = 150.
        int x = (600 - rect.width()) / 2;
        // The first baseline sits 100 px plus the 5 px padding below the title image; a 120 px
        // tall image puts it at y = 225.
        int margin = imgSrc.getHeight() + textOffsetY + padding;
        canvas.drawText(messages[0], x, margin, paint);
        int textHeight = rect.height();
        // Lines inside a group advance by the measured text height plus 20 px (textSize - 5), and
        // a new group starts after height plus 50 px (textSize * 2). Each step uses the bounds of
        // the line just drawn, since rect is remeasured only after margin moves.
        margin += textHeight + textSize - 5;
        paint.getTextBounds(messages[1], 0, messages[1].length(), rect);
        x = (600 - rect.width()) / 2;
        canvas.drawText(messages[1], x, margin, paint);
        // The account and password lines are drawn in red; the colour returns to black for the
        // lines after them.
        paint.setColor(Color.RED);
        margin += rect.height() + textSize * 2;
        paint.getTextBounds(messages[2], 0, messages[2].length(), rect);
        x = (600 - rect.width()) / 2;
        canvas.drawText(messages[2], x, margin, paint);
        margin += rect.height() + textSize - 5;
        paint.getTextBounds(messages[3], 0, messages[3].length(), rect);
        x = (600 - rect.width()) / 2;
        canvas.drawText(messages[3], x, margin, paint);
        paint.setColor(Color.BLACK);
        margin += rect.height() + textSize * 2;
        paint.getTextBounds(messages[4], 0, messages[4].length(), rect);
        x = (600 - rect.width()) / 2;
        canvas.drawText(messages[4], x, margin, paint);
        margin += rect.height() + textSize - 5;
        paint.getTextBounds(messages[5], 0, messages[5].length(), rect);
        x = (600 - rect.width()) / 2;
        canvas.drawText(messages[5], x, margin, paint);
        margin += rect.height() + textSize * 2;
        paint.getTextBounds(messages[6], 0, messages[6].length(), rect);
        x = (600 - rect.width()) / 2;
        canvas.drawText(messages[6], x, margin, paint);
        canvas.save();
        String filename = RunConfig.SDK_PRE_NAME;
        // The account string is placed in the file path unchanged, followed by ".jpg".
        BackgroundFileSaver.saveAvatar(context, dstSrc, BackgroundFileSaver.getBasePath() + "/" + filename + "/" + account + ".jpg");
    }

    /**
     * Decodes the second comma-separated part, as in "data:image/png;base64,<data>"; input with no
     * comma, invalid Base64 or bytes that are not an image yield null.
     */
    public static Bitmap decodeBase64Bitmap(String base64) {
        Bitmap result;
        try {
            String data = base64.split(",")[1];
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
}
