package com.cybetec.tljr.news;

import com.cybetec.occft.activity.WebActivity;

/**
 * 以网页形式显示的新闻：extra "url" 为网页地址，"name" 显示在标题栏
 */
public class NewsWebActivity extends WebActivity {
}
