/*
 * Fixed strings for shared content about the app; defaultText reuses title, and actionUrl ends
 * with the package name as its pkgname value.
 */
package com.cybetec.occft.wxapi.official.share.util;

public class ShareContent {

    public static final String title = "图灵金融";
    public static final String defaultText = title + " app 分享";
    public static final String actionUrl = "http://a.app.qq.com/o/simple.jsp?pkgname="
            + "com.abct.tljr";
    public static final String imgQQ_Url = "http://images.example/icon/ic_app.png";
    public static final String content = "一款利于炒股的软件！";
    public static final String appName = "图灵金融";
}
