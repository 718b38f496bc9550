package app.talralor;

/**
 * NoticeWindow 排队等待显示的公告：网址 url 或 html 内容
 *
 */
public class PendingNotice {
    public String url;
    public String html;
}
