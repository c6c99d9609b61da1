/*
 * Shows one news item inside a NewsActivity as a ListView with these parts: a first header holding
 * the title, date, source, a gradient title background and a WebView with the article HTML; a
 * second header shown once comments arrive; the comment rows; and a footer. onCreate inflates the
 * layout, init wires the views and listeners, and ChangeNews fills the header from the field news,
 * loads the filtered HTML, collects image URLs and requests the comments. Like, dislike, collect
 * and comment requests reply through HttpRevMsg callbacks that wrap the reply text in a Message
 * for the shared handler, which then updates the news object and the views. Injected JavaScript
 * makes each article image call back into Java, so a tap opens an image viewer with the collected
 * image list.
 */
package com.cybetec.tljr.news.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybetec.occft.MyApplication;
import com.cybetec.occft.R;
import com.cybetec.occft.util.HttpRequest;
import com.cybetec.occft.util.HttpRevMsg;
import com.cybetec.occft.util.Util;
import com.cybetec.occft.wxapi.official.share.ShareQQPlatform;
import com.cybetec.occft.wxapi.official.share.ShareWeiXinPlatform;
import com.cybetec.occft.wxapi.official.share.ShareWeiboPlatform;
import com.cybetec.tljr.data.Constent;
import com.cybetec.tljr.news.NewsActivity;
import com.cybetec.tljr.news.ShowWebImageActivity;
import com.cybetec.tljr.news.adapter.CommentAdapter;
import com.cybetec.tljr.news.bean.Comment;
import com.cybetec.tljr.news.bean.News;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

/**
 * The fragment listens for clicks on its own buttons and on the layouts around them, and onClick
 * sends both to the same action.
 */
public class DetailNewsFragment extends Fragment implements View.OnClickListener {
	public final String Tag = "NewsDetails";
	private NewsActivity newsActivity;

	/** 当前新闻 **/
	public News news;

	/** 评论ListView **/
	private ListView tljr_zListView_use;
	/**
	 * This is the same list instance handed to commentAdapter in init, so the GET_COMMENT branch
	 * edits it in place and then calls notifyDataSetChanged instead of replacing it.
	 */
	private ArrayList<Comment> CommentAdapterListData;
	private CommentAdapter commentAdapter;
	/** 最新评论 **/
	private View newest_comment;

	/**
	 * Used only by shareNewsUrl cases 0 and 1. It is created in onCreate with the host activity.
	 */
	public ShareWeiXinPlatform shareWeiXinPlatform;

	/****************** 与网络无关的UI控件 **********************/

	private TextView tljr_tv_content;// 新闻内容
	private TextView tljr_tv_title, tljr_tv_date, tljr_tv_news_source;

	/** 顶部分享、收藏、底部功能按键 **/
	private Button tljr_btn_news_share, tljr_btn_news_addCollect, tljr_btn_news_AddComment, tljr_btn_news_zan,
			tljr_btn_news_cai;

    /**
     * Each RelativeLayout wraps one of the bottom buttons, which gives the tap a larger target.
     */
    private RelativeLayout tljr_ly_btn_news_zan, tljr_ly_btn_news_addCollect, tljr_ly_btn_news_share,
            tljr_ly_btn_news_AddComment, tljr_ly_btn_news_cai,hqss_news_details_layout_layout;
    private RelativeLayout layout_title_background;
    private WebView news_webview;

	public DetailNewsFragment() {
	}

	/**
	 * Must be called before onCreate, because onCreate calls ChangeNews, which reads news at once.
	 */
	public void setNews(News news) {
		this.news = news;
	}

	/** 当前新闻列表 */
	private ArrayList<News> currentListData = new ArrayList<News>();

	/**
	 * The whole view tree is inflated and filled here, not in onCreateView, so init and ChangeNews
	 * run before any container exists. The host must be a NewsActivity or the cast throws
	 * ClassCastException.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		newsActivity = (NewsActivity) this.getActivity();
		shareWeiXinPlatform = new ShareWeiXinPlatform(newsActivity);
		view = newsActivity.getLayoutInflater().inflate(R.layout.tljr_fragment_hqss_news_details, null);

		init();
		ChangeNews();
	}

	/**
	 * Fills the first header from the current news and restarts the comment request. The previous
	 * and next buttons in onClick call it again after news changes.
	 */
	private void ChangeNews() {
		String title = Util.ToDBC(Util.myTrim(news.getTitle()));
		// Titles longer than 40 characters are cut. For example, a 50-character title shows its
		// first 40 characters plus "...".
		if (title.length() > 40) {
			title = title.substring(0, 40) + "...";
		}
		tljr_tv_title.setText(title);
		// For a time such as "yyyy-MM-dd HH:mm:ss", indexes 5 to 15 give "MM-dd HH:mm". A shorter
		// string throws StringIndexOutOfBoundsException.
		tljr_tv_date.setText(news.getTime().substring(5, 16));
		tljr_tv_news_source.setText("来源：" + news.getSource());
		// The filters run in this order: every "href" text is removed, then a and /a tags, then
		// the characters in removeStr, and finally Jsoup keeps only tags in its relaxed whitelist.
		String htmlCode = Jsoup.clean(removeStr(delATag(news.getContent().replaceAll("href", ""))), Whitelist.relaxed()); // 去除网页中所有a标签
        // A null base URL loads the cleaned HTML as local data, so relative image paths have
        // nothing to resolve against.
        news_webview.loadDataWithBaseURL(null, htmlCode, "text/html", "utf-8", null);
        // The cleaned HTML is parsed a second time only to read the src of every img element.
        org.jsoup.nodes.Document htmlParse = Jsoup.parse(htmlCode);
        Elements ele_Img = htmlParse.getElementsByTag("img");
        if (ele_Img.size() != 0) {
            for (Element element : ele_Img) {
                String img = element.attr("src");
                System.out.println("img :" + img);
                // The src values are added to uList, the field that ImageClickInterface sends to
                // the viewer as its "ulist" extra.
                uList.add(img);
            }
        }
		commentAdapter.notifyDataSetChanged();
		tljr_zListView_use.postInvalidate();
        hqss_news_details_layout_layout.postInvalidate();
		news_webview.postInvalidate();
		// Only a true flag changes an icon here, switching it to its active drawable.
		if (news.isHaveCollect()) {
			tljr_btn_news_addCollect.setBackgroundResource(R.drawable.new_fav_icon);
		}
		if (news.isHaveZan()) {
			tljr_btn_news_zan.setBackgroundResource(R.drawable.zan_blue);
		}
		if (news.isHaveCai()) {
			tljr_btn_news_cai.setBackgroundResource(R.drawable.cai_blue);
		}
		// Runs last. Its reply reaches the GET_COMMENT branch of the handler, which fills the list
		// whose notify was requested above.
		getNewsComment();
	}

	/** 当前页 */
	int position = 0;
	/**
	 * Inflated once in onCreate and reused. onCreateView returns this same instance each time.
	 */
	private View view;
    private PopupWindow popupWindow;



    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A View can have only one parent, so the cached view is detached from any earlier
		// container before it is returned; otherwise adding it again throws IllegalStateException.
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeViewInLayout(view);
		}

		return view;
	}

	/**
	 * Looks up every view in the cached layout, registers click listeners, configures the WebView
	 * and builds the ListView headers, footer and adapter. It must run before ChangeNews, which
	 * uses all of these fields.
	 */
	private void init() {
        hqss_news_details_layout_layout = (RelativeLayout) view
                .findViewById(R.id.hqss_news_details_layout_layout);
		tljr_btn_news_addCollect = (Button) view.findViewById(R.id.tljr_btn_news_addCollect);
		tljr_btn_news_share = (Button) view.findViewById(R.id.tljr_btn_news_share);
		tljr_btn_news_AddComment = (Button) view.findViewById(R.id.tljr_btn_news_AddComment);
		tljr_btn_news_zan = (Button) view.findViewById(R.id.tljr_btn_news_zan);
		tljr_btn_news_cai = (Button) view.findViewById(R.id.tljr_btn_news_cai);

		tljr_ly_btn_news_zan = (RelativeLayout) view.findViewById(R.id.tljr_ly_btn_news_zan);
		tljr_ly_btn_news_addCollect = (RelativeLayout) view.findViewById(R.id.tljr_ly_btn_news_addCollect);
		tljr_ly_btn_news_share = (RelativeLayout) view.findViewById(R.id.tljr_ly_btn_news_share);
		tljr_ly_btn_news_AddComment = (RelativeLayout) view.findViewById(R.id.tljr_ly_btn_news_AddComment);
		tljr_ly_btn_news_cai = (RelativeLayout) view.findViewById(R.id.tljr_ly_btn_news_cai);
		tljr_ly_btn_news_zan.setOnClickListener(this);
		tljr_ly_btn_news_addCollect.setOnClickListener(this);
		tljr_ly_btn_news_share.setOnClickListener(this);
		tljr_ly_btn_news_AddComment.setOnClickListener(this);
		tljr_ly_btn_news_cai.setOnClickListener(this);

		tljr_btn_news_addCollect.setOnClickListener(this);
		tljr_btn_news_share.setOnClickListener(this);
		tljr_btn_news_AddComment.setOnClickListener(this);
		tljr_btn_news_zan.setOnClickListener(this);
		tljr_btn_news_cai.setOnClickListener(this);
		tljr_zListView_use = (ListView) view.findViewById(R.id.tljr_zListView_use);
		/** 头部 */
		View v_main_news = LayoutInflater.from(newsActivity).inflate(R.layout.tljr_item_news_header, null);
		tljr_tv_title = (TextView) v_main_news.findViewById(R.id.tljr_tv_news_title);
		tljr_tv_date = (TextView) v_main_news.findViewById(R.id.tljr_tv_news_date);
		tljr_tv_content = (TextView) v_main_news.findViewById(R.id.tljr_tv_news_content);
		tljr_tv_news_source = (TextView) v_main_news.findViewById(R.id.tljr_tv_news_source);
		/** 网页视图 */
		layout_title_background = (RelativeLayout) v_main_news.findViewById(R.id.layout_title_background);
		setTitleBackGround();
		news_webview = (WebView) v_main_news.findViewById(R.id.news_webview);
		news_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 设置
																									// 缩放至屏幕的大小
		news_webview.getSettings().setUseWideViewPort(false); // 将图片调整到适合webview的大小
		news_webview.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		// The netType branch below always runs after this call and sets the final value. Images
		// are blocked in no-picture mode or when netType equals "未知".
		news_webview.getSettings().setBlockNetworkImage(Constent.noPictureMode);
		if (Constent.netType.equals("未知")) {
			news_webview.getSettings().setBlockNetworkImage(true);
		} else {
			news_webview.getSettings().setBlockNetworkImage(Constent.noPictureMode);
		}

		// 设置webview可以与js之间交互
		news_webview.getSettings().setJavaScriptEnabled(true);
		// 禁止webview跳到系统或第三方的浏览器上
		news_webview.setWebViewClient(new WebViewClient() {
			// Returning true stops the WebView from loading any link itself.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;

			}
		});
		// 设置webview的点击监听器
		news_webview.addJavascriptInterface(new ImageClickInterface(newsActivity), "imagelistner");
		// 设置代理
		news_webview.setWebViewClient(new MyWebViewClient());
		// The news header is added first and the newest-comment header second, so the article sits
		// above the comment label.
		tljr_zListView_use.addHeaderView(v_main_news);
		newest_comment = LayoutInflater.from(newsActivity).inflate(R.layout.tljr_hqss_news_comment_header_newest, null);
		tljr_zListView_use.addHeaderView(newest_comment);
		// Hidden until the GET_COMMENT branch receives a non-empty array.
		newest_comment.setVisibility(View.GONE);
		/** 底部 */
		View footerView = LayoutInflater.from(newsActivity).inflate(R.layout.tljr_hqss_item_news_footer, null);
		tljr_zListView_use.addFooterView(footerView);
		CommentAdapterListData = new ArrayList<Comment>();
		// The adapter also receives the ListView itself, besides the shared list.
		commentAdapter = new CommentAdapter(newsActivity, CommentAdapterListData, tljr_zListView_use);
		// Headers and footer are added before setAdapter. Older platform versions reject
		// addHeaderView after an adapter is set.
		tljr_zListView_use.setAdapter(commentAdapter);
	}

    /**
     * Bridge object registered under the JavaScript name "imagelistner". Its public method is what
     * the injected script calls.
     */
    public class ImageClickInterface {

        private Context context;

        public ImageClickInterface(Context context) {
            this.context = context;
        }

        /**
         * Only methods with this annotation can be called from page JavaScript on newer platform
         * versions. Without it, taps on images do nothing.
         */
        @android.webkit.JavascriptInterface
        public void openImage(String img) {

            // The activity is started with the context passed in, which is the host NewsActivity.
            Intent intent = new Intent();
            intent.putExtra("image", img);
            // Sends every image URL collected by ChangeNews together with the tapped one, so the
            // viewer gets the whole list.
            intent.putExtra("ulist", uList);
            intent.setClass(context, ShowWebImageActivity.class);
            context.startActivity(intent);
            System.out.println(img);
        }

    }
    /**
     * Must run after the page has loaded, because it attaches onclick only to img nodes that
     * already exist. MyWebViewClient calls it from onPageFinished and onReceivedError.
     */
    private void addImageClickListner() {
        // 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，函数的功能是在图片点击的时候调用本地java接口并传递url过去
        news_webview.loadUrl("javascript:(function(){"
                + "var objs = document.getElementsByTagName(\"img\"); "
                + "for(var i=0;i<objs.length;i++) " + " {" + "    objs[i].onclick=function() "
                + "     {  " + "    window.imagelistner.openImage(this.src); " + "    }" + "  }" + "})()");
    }
    /**
     * Filled by ChangeNews and read when an image is tapped.
     */
    private ArrayList<String> uList = new ArrayList<String>();

	public String removeStr(String rs) {

		// Every "?" is removed, including any inside URLs. Triple spaces, carriage returns and
		// "&nbsp;" are deleted, and "@@@" becomes a line break followed by indentation.
		return rs.replaceAll("\\?", "") //
				.replaceAll("target=\"_blank\">", "").replaceAll("target=\"blank\">", "") //
				.replaceAll("target='_blank'>", "").replaceAll("target='blank'>", "") //
				.replaceAll("&nbsp;", "").replaceAll("\r", "").replaceAll("   ", "")
				.replaceAll("@@@", "<br/> &nbsp;&nbsp; &nbsp;&nbsp; &nbsp;&nbsp;");
	}

	/** 替换掉HTML中的<a></a> */
	public static String delATag(String content) {
		// Matches an opening a tag with its attributes, or a closing a tag. For example, "<a
		// class=x>link</a>" becomes "link". Any tag whose name starts with a also matches, because
		// [^>]* accepts any letters after it.
		Pattern p = Pattern.compile("</?a[^>]*>");// 去除a标签或者a标签的闭合
		Matcher m = p.matcher(content);
		return m.replaceAll("");
	}

	/** 去除字符串中所有空白字符 */
	public String removeAllWhitespace(String str) {
		// A null string is returned as null, and an empty string is returned unchanged.
		if (str != null) {
			int len = str.length();

			if (len > 0) {
				// The output can never be longer than the input, so a buffer of the input length
				// is enough. destPos counts the characters kept.
				char[] dest = new char[len];
				int i = 0;
				int destPos = 0;

				while (i < len) {
					char c = str.charAt(i);
					if (!Character.isWhitespace(c)) {
						dest[destPos++] = c;
					}
					i++;
				}
				// Only the filled part of the buffer is copied. For example, "a b\tc" leaves
				// destPos at 3 and gives "abc".
				str = new String(dest, 0, destPos);
			}
		}
		return str;
	}

	/******************************** OnClickListener ********************************/

	public void addShare() {
	}

	public void addComment() {
	}

	/**
	 * Sends a dislike for the current news. The reply goes to the ADD_CAI branch of the handler.
	 */
	public void addCai() {

		// A null self user means nobody is signed in. A toast is shown, login is started, and
		// nothing is sent.
		if (MyApplication.getInstance().self == null) {
			newsActivity.showToast("未登录或注册无法完成操作");
			newsActivity.login();
		} else {
			// Throttle: a non-zero PUBLISH_CAI_TIME means a dislike was sent less than five
			// seconds ago, so this tap is refused.
			if (PUBLISH_CAI_TIME > 0) {
				newsActivity.showToast("太快了，休息下吧");
				return;
			} else {
				// The lock is set before the request and cleared by a delayed runnable after 5000
				// ms, whatever the server answers.
				PUBLISH_CAI_TIME = 5;
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						PUBLISH_CAI_TIME = 0;
					}
				}, 1000 * 5);
			}
			// timeKey uses the first 13 characters of the news time, which is "yyyy-MM-dd HH" for
			// a time in that format.
			handler.post(new Runnable() {

				@Override
				public void run() {
					Log.i("tga", "url===" + "http://203.0.113.10:8080/QhWebNewsServer/" + "oppose" + "pId=" + MyApplication.getInstance().self.getId()
                            + "&nId=" + news.getId() + "&timeKey=" + news.getTime().substring(0, 13) + "&type=" + 1
							+ "&name=" + "ss" + "&sp=" + news.getLetterSpecies());
					// The reply is passed on as raw text. The handler treats exactly "1" as
					// success.
					HttpRequest.sendPost("http://203.0.113.10:8080/QhWebNewsServer/" + "oppose", "pId="
							+ MyApplication.getInstance().self.getId() + "&nId=" + news.getId() + "&timeKey="
							+ news.getTime().substring(0, 13) + "&type=" + 1 + "&name=" + "ss" + "&sp="
                                    + news.getLetterSpecies()
                            , new HttpRevMsg() {
                        @Override
                        public void revMsg(String msg) {
                            Message message = new Message();
                            message.what = ADD_CAI;
                            message.obj = msg;
                            handler.sendMessage(message);
                        }
                    });
                }
			});

		}
	}

	public void tljr_btn_news_share() {

	}

    /**
     * The message codes GET_COMMENT=0, ADD_ZAN=1, ADD_CAI=2, ADD_SHARE=3 and ADD_COLLECT=4 must
     * stay distinct.
     */
    private final int ADD_SHARE = 3, ADD_COLLECT = 4;

    /** 添加或取消收藏 */
    public void addCollect() {
        // Same sign-in check as addCai. Collecting is not throttled.
        if (MyApplication.getInstance().self == null) {
            newsActivity.showToast("未登录或注册无法完成操作");
            newsActivity.login();
        } else {
            String url;
            String params;
            // The endpoint and parameters depend on the current collect flag. Not collected sends
            // an add request, and collected sends a removal request with type=2.
            if (!news.isHaveCollect()) {
                url = "http://203.0.113.10:8080/QhWebNewsServer/" + "News/collect";
                params = "id=" + MyApplication.getInstance().self.getId() + "&nid="
                        + news.getId() + "&key=" + news.getLetterSpecies() + "&time=" + news.getTime();
            } else {
                url = "http://203.0.113.10:8080/QhWebNewsServer/" + "q_collection";
                params = "type=2" + "&pId=" + MyApplication.getInstance().self.getId() + "&id="
                        + news.getId();
            }
            System.out.println(url + "?" + params);
            // The ADD_COLLECT branch reads isHaveCollect again to decide how to parse the reply,
            // so the flag must not change between this request and its reply.
            HttpRequest.sendPost(url, params, new HttpRevMsg() {

                @Override
                public void revMsg(final String msg) {
                  // The callback first posts to the handler and then queues the Message from
                  // there, so the reply is handled after any work already queued.
                  handler.post(new Runnable() {

                      @Override
                      public void run() {
                          System.out.println("collect: -----" + msg);
                          Message message = new Message();
                          message.what = ADD_COLLECT;
                          message.obj = msg;
                          handler.sendMessage(message);
                      }
                  });
                }
            });
        }
    }

    /**
     * Together with GET_COMMENT, ADD_SHARE and ADD_COLLECT, these are the what codes that
     * handleMessage switches on.
     */
    private final int ADD_ZAN = 1, ADD_CAI = 2;

    /**
     * 记录操作的时间间隔，用来限制点赞、踩的频率
     */
    public long PUBLISH_ZAN_TIME, PUBLISH_CAI_TIME, PUBLISH_COMMENT_TIME;


    /**
     * Sends a like for the current news. It uses the same sign-in check and five-second throttle
     * as addCai, but with PUBLISH_ZAN_TIME.
     */
    public void addZan() {
       if (MyApplication.getInstance().self == null) {
            newsActivity.showToast("未登录或注册无法完成操作");
            newsActivity.login();
        } else {
            // While PUBLISH_ZAN_TIME is 5, a second like is refused with a toast. The delayed
            // runnable resets it to 0.
            if (PUBLISH_ZAN_TIME > 0) {
                newsActivity.showToast("太快了，休息下吧");
                return;
            } else {
                PUBLISH_ZAN_TIME = 5;
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        PUBLISH_ZAN_TIME = 0;
                    }
                }, 1000 * 5);
            }

            handler.post(new Runnable() {

                @Override
                public void run() {
                    Log.i("tga", "addzan url===" + "http://203.0.113.10:8080/QhWebNewsServer/" + "News/praise" + "id="
                            + MyApplication.getInstance().self.getId() + "&nid=" + news.getId());
                    // The reply is expected to be a JSON object whose "isok" field is checked in
                    // the ADD_ZAN branch.
                    HttpRequest.sendPost("http://203.0.113.10:8080/QhWebNewsServer/" + "News/praise", "id="
                            + MyApplication.getInstance().self.getId() + "&nid=" + news.getId()
                            , new HttpRevMsg() {
                        @Override
                        public void revMsg(String msg) {
                            Message message = new Message();
                            message.what = ADD_ZAN;
                            message.obj = msg;
                            handler.sendMessage(message);
                        }
                    });
                }
            });

        }
    }

    /**
     * Builds the share popup on first use and shows it above the bottom bar each time.
     */
    @SuppressLint("InflateParams")
	private void showPopupView() {
		// 利用layoutInflater获得View
		if (popupWindow == null) {
			// Each direct child of the share layout becomes one share target. Child index i is
			// passed to shareNewsUrl, so the order of children must match cases 0 to 3.
			LinearLayout contentView = (LinearLayout) LayoutInflater.from(newsActivity)
					.inflate(R.layout.tljr_dialog_share_news, null);

			for (int i = 0; i < contentView.getChildCount(); i++) {
				final int m = i;
				// Taps are read from popupWindow when they happen, so the field is already
				// assigned by the time any child is clicked.
				contentView.getChildAt(i).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						shareNewsUrl(m);
						popupWindow.dismiss();
					}
				});
			}
			// The last argument makes the popup focusable, which lets it take key and touch
			// events.
			popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

			// 设置弹出窗体需要软键盘，防止软键盘遮挡。
			popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// Measuring UNSPECIFIED gives the content height before the popup is shown.
			// That height is used to place the popup directly above the bottom bar.
			popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			// 设置弹出窗体外部可点击
			popupWindow.setOutsideTouchable(true);

			// 设置动画
			popupWindow.setAnimationStyle(R.style.AnimationPreview);
			// Undoes the 0.8 dimming from below when the popup closes by any route.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				public void onDismiss() {
					// 常见的一个取消显示后将背景变亮的方法
					setAlpha(1);
				}
			});

		}
		// Dims the activity window while the popup is open.
		setAlpha(0.8f);
		int location[] = new int[2];
		View v = view.findViewById(R.id.tljr_news_bottom_f);
		v.getLocationOnScreen(location);
		// The popup's top edge is the bar's screen y minus the measured popup height. For example,
		// a bar at y=1800 and a 300-pixel popup give y=1500.
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
				location[1] - popupWindow.getContentView().getMeasuredHeight());

	}

	/**
	 * Sets the window alpha and the dim amount to the same value f. The dim flag is added so that
	 * dimAmount takes effect.
	 */
	private void setAlpha(float f) {
		// 设置屏幕透明度
		WindowManager.LayoutParams lp = newsActivity.getWindow().getAttributes();
		lp.alpha = f;// 设置透明度
		lp.dimAmount = f; // 设置蒙版透明度
		newsActivity.getWindow().setAttributes(lp);
		newsActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

	}

    /** 获取评论 */
    private final int GET_COMMENT = 0;

    /**
     * Created with the no-argument constructor, so it is tied to the looper of the thread that
     * builds the fragment. handleMessage touches views, so that must be the main thread.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The reply is the comment list as text. Both "null" and "[]" mean there are no
                // comments, and the newest-comment header is hidden.
                case GET_COMMENT:
                    System.out.println("msg:" + msg.obj.toString());
                    if (msg.obj.toString().equals("null")) {
                        newest_comment.setVisibility(View.GONE);
                    } else if (msg.obj.toString().equals("[]")) {
                        newest_comment.setVisibility(View.GONE);
                    } else {
                        newest_comment.setVisibility(View.VISIBLE);
                        // The list is cleared and rebuilt only when parsing gives a non-null
                        // array, so earlier comments stay if it does not.
                        JSONArray array = JSONArray.parseArray(msg.obj.toString());
                        if (array != null) {
                            CommentAdapterListData.clear();
                            for (int i = 0; i < array.size(); i++) {
                                Comment cmt = new Comment();
                                cmt.setId(array.getJSONObject(i).getString("id"));
                                cmt.setName(array.getJSONObject(i).getString("name"));
                                cmt.setContent(array.getJSONObject(i).getString("comment"));
                                cmt.setTime(array.getJSONObject(i).getString("time"));
                                cmt.setNewsId(news.getId());
                                // A missing "au" key is stored as "default".
                                cmt.setAurl(array.getJSONObject(i).containsKey("au") ? array.getJSONObject(i)
                                        .getString("au") : "default");
                                // Counts come from array sizes. For example, a "likes" array with
                                // two entries gives praise "2", and a missing key gives "0".
                                if (array.getJSONObject(i).containsKey("likes")) {
                                    JSONArray like = array.getJSONObject(i).getJSONArray("likes");
                                    cmt.setPraise("" + like.size());
                                } else {
                                    cmt.setPraise("0");
                                }

                                if (array.getJSONObject(i).containsKey("dislikes")) {
                                    JSONArray dislike = array.getJSONObject(i).getJSONArray("dislikes");
                                    cmt.setCai("" + dislike.size());
                                } else {
                                    cmt.setCai("0");
                                }

                                CommentAdapterListData.add(cmt);
                            }

                            commentAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // A reply that is not JSON leaves isok1 null, which takes the else branch and
                // shows the already-liked text.
                case ADD_ZAN:
                    String isok1 = null;
                    try {
                        JSONObject jsonObject1 = new JSONObject(msg.obj.toString());
                        isok1 = jsonObject1.getString("isok");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // The liked flag is set whatever the reply says, so ChangeNews shows the blue
                    // icon for this news from now on.
                    news.setHaveZan(true);
                    final TextView bar_blue_show_zan = (TextView) view.findViewById(R.id.bar_blue_show_zan);
                    Animation animation = AnimationUtils.loadAnimation(newsActivity, R.anim.translate_newsday_up);

                    if ("true".equals(isok1)) {
                        System.out.println("zan true!点赞成功:");

                        // Increments the count held as text. For example, "7" becomes "8", and a
                        // null count becomes "1". A non-numeric count throws
                        // NumberFormatException.
                        news.setZan(news.getZan() != null ? (Integer.valueOf(news.getZan()) + 1) + "" : "1");

                        Button btn_zan = (Button) view.findViewById(R.id.tljr_btn_news_zan);
                        btn_zan.setBackgroundResource(R.drawable.zan_blue);

                        bar_blue_show_zan.startAnimation(animation);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation arg0) {
                                bar_blue_show_zan.setText("+1");
                                bar_blue_show_zan.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {

                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                bar_blue_show_zan.setVisibility(View.GONE);
                            }
                        });
                    } else {

                        // The same floating label is played in both cases; only its text differs.
                        bar_blue_show_zan.startAnimation(animation);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation arg0) {
                                bar_blue_show_zan.setText("已赞");
                                bar_blue_show_zan.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {

                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                bar_blue_show_zan.setVisibility(View.GONE);
                            }
                        });
					}
					break;
				// A reply of exactly "1" counts as success. Anything else shows the
				// already-disliked text and leaves the count and flag unchanged.
				case ADD_CAI:
					String result = msg.obj.toString();
					final TextView bar_blue_show_cai = (TextView) view.findViewById(R.id.bar_blue_show_cai);
					Animation animation2 = AnimationUtils.loadAnimation(newsActivity, R.anim.translate_newsday_up);

					Log.i("tga", "add cai===" + result);
					if (result.equals("1")) {
						// Same text-count increment as for likes. For example, "3" becomes "4".
						news.setCai(news.getCai() != null ? (Integer.valueOf(news.getCai()) + 1) + "" : "1");

						news.setHaveCai(true);
						Button btn_cai = (Button) view.findViewById(R.id.tljr_btn_news_cai);
						btn_cai.setBackgroundResource(R.drawable.cai_blue);

						bar_blue_show_cai.startAnimation(animation2);
						animation2.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation arg0) {
								bar_blue_show_cai.setText("+1");
								bar_blue_show_cai.setVisibility(View.VISIBLE);
							}

							@Override
							public void onAnimationRepeat(Animation arg0) {

							}

							@Override
							public void onAnimationEnd(Animation arg0) {
								bar_blue_show_cai.setVisibility(View.GONE);
							}
						});
					} else {

						bar_blue_show_cai.startAnimation(animation2);
						animation2.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation arg0) {
								bar_blue_show_cai.setText("已踩");
								bar_blue_show_cai.setVisibility(View.VISIBLE);
							}

							@Override
							public void onAnimationRepeat(Animation arg0) {

							}

							@Override
							public void onAnimationEnd(Animation arg0) {
								bar_blue_show_cai.setVisibility(View.GONE);
							}
						});
					}
					break;
				// The branch is chosen by the collect flag still holding its value from before the
				// request. The add reply is JSON with "isok", and the removal reply is plain text.
				case ADD_COLLECT:
					Button btn_collect = (Button) view.findViewById(R.id.tljr_btn_news_addCollect);
					if (!news.isHaveCollect()) {// 没有收藏的时候---进行收藏
						System.out.println("处理没有收藏的时候---进行收藏");
						try {
							JSONObject jsonObject = new JSONObject(msg.obj.toString());
							String isok = jsonObject.getString("isok");
							// The flag becomes true only after the server confirms, and a failed
							// or unparsable reply shows a connection toast.
							if (isok.equals("true")) {
								newsActivity.showToast("已添加收藏");
								btn_collect.setBackgroundResource(R.drawable.new_fav_icon);
								news.setHaveCollect(true);
							} else {
								newsActivity.showToast("请检查网络连接");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							newsActivity.showToast("请检查网络连接");
						}

					} else {// 有收藏的时候---进行取消收藏
						System.out.println("处理有收藏的时候---进行取消收藏:" + msg.obj.toString());
						// "1" clears the flag and resets the icon. "-1" is only logged, and any
						// other reply changes nothing.
						if (msg.obj.toString().equals("1")) {
                            System.out.println("删除收藏成功");
                            newsActivity
                                    .showToast("删除收藏成功");
							news.setHaveCollect(false);
							btn_collect.setBackgroundResource(R.drawable.action_bar_unfav);
						} else if (msg.obj.equals("-1")) {
							System.out.println("删除收藏失败");
						}
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onClick(View arg0) {
		// Each action is reachable from a button id and from its surrounding layout id.
		switch (arg0.getId()) {
		case R.id.tljr_img_news_back:
			newsActivity.finish();
			break;
		case R.id.news_hqss_previous:
		case R.id.news_hqss_tv_previous:
			position--;
			// position is moved first and moved back if it leaves 0 to size minus 1. For example,
			// with an empty currentListData both directions restore it and ChangeNews is not
			// called.
			if (position < 0 || position >= currentListData.size()) {
				position++;
			} else {
				news = currentListData.get(position);
				ChangeNews();
			}
			break;
		case R.id.news_hqss_next:
		case R.id.news_hqss_tv_next:
			position++;
			if (position < 0 || position >= currentListData.size()) {
				position--;
			} else {
				news = currentListData.get(position);
				ChangeNews();
			}
			break;
		// Whether this adds or removes a collection depends on news.isHaveCollect() inside
		// addCollect.
		case R.id.tljr_btn_news_addCollect:
		case R.id.tljr_ly_btn_news_addCollect:
			addCollect();
			break;
		case R.id.tljr_btn_news_share:
		case R.id.tljr_ly_btn_news_share:
			showPopupView();
			break;
		case R.id.tljr_btn_news_AddComment:
		case R.id.tljr_ly_btn_news_AddComment:
			new SpeakDialog(newsActivity, this).show();
			break;
		case R.id.tljr_btn_news_zan:
		case R.id.tljr_ly_btn_news_zan:
			addZan();
			break;
		case R.id.tljr_btn_news_cai:
		case R.id.tljr_ly_btn_news_cai:
			addCai();
			break;
		default:
			break;
		}
	}

	/******************************** 评论 ********************************/

	/** 获取评论 */
	public void getNewsComment() {

		// type=2 and the news id select the comments. The reply goes to GET_COMMENT.
		String param = "type=" + 2 + "&nId=" + news.getId();
		Log.i("tga", param);
		try {
			// Any exception thrown while sending is swallowed, leaving the header and list as they
			// were.
			HttpRequest.sendPost("http://203.0.113.10:8080/QhWebNewsServer/news/comment", param, new HttpRevMsg() {
				@Override
				public void revMsg(String msg) {
					Message message = new Message();
					message.what = GET_COMMENT;
					message.obj = msg;
					handler.sendMessage(message);
				}
            });
        } catch (Exception e) {
        }

    }

    /**
     * type is the child index of the share layout from showPopupView. Values outside 0 to 3 do
     * nothing.
     */
    private void shareNewsUrl(int type) {

        switch (type) {
            case 0:
                shareWeiXinPlatform.setUrl(news.getSurl());
                // Titles longer than 22 characters are cut. For example, a 30-character title
                // becomes its first 22 characters plus "...".
                shareWeiXinPlatform.setTitle(news.getTitle().length() > 22 ? news.getTitle().substring(0, 22)
                        + "..." : news.getTitle());
                // The plain text of the article is cut to 26 characters plus "..." for the share
                // summary.
                String ct = Util.getTextFromHtml(news.getContent());
                shareWeiXinPlatform.setContent(ct.length() > 26 ? ct.substring(0, 26) + "..." : ct);
                shareWeiXinPlatform.wechatShare(0);

                break;// 微信
            case 1:
                shareWeiXinPlatform.setUrl(news.getSurl());
                shareWeiXinPlatform.setTitle(news.getTitle());
                shareWeiXinPlatform.wechatShare(1);
                break;//朋友圈
            case 2:
                // Cases 2 and 3 hand the share URL and title to singleton helpers. Case 3 passes
                // the title twice.
                ShareQQPlatform.getInstance().share(newsActivity,
                        news.getSurl(),
                        news.getTitle(),
                        news.getpUrl(), null,
                        "图灵金融");
                break; // Q Q
            case 3:
                ShareWeiboPlatform.getInstanse().share(newsActivity,
                        news.getSurl(),
                        news.getTitle(),
                        news.getTitle());
                break;//微博
            default:
                break;
        }
    }

	/**
	 * Set last in init, so it is the client the WebView uses for this page.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		/**
		 * Injects the image click script once the article has finished loading.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			addImageClickListner();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		/**
		 * The script is also injected after a load error, so images that did load still open the
		 * viewer.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			addImageClickListner();
		}

	}
	/**
	 * Gives the header title area a background drawable whose colors come from the current news
	 * each time it is drawn.
	 */
	private void setTitleBackGround() {
		// A Drawable with an empty setColorFilter and setAlpha, so those calls have no effect.
		// Only draw matters.
		Drawable dw = new Drawable() {
			
			@Override
			public void setColorFilter(ColorFilter arg0) {
				
			}
			
			@Override
			public void setAlpha(int arg0) {
				
			}
			
			@Override
			public int getOpacity() {
				// UNKNOWN tells the platform nothing about transparency, so it cannot skip drawing
				// what lies underneath.
				return PixelFormat.UNKNOWN;
			}
			
			@Override
			public void draw(Canvas canvas) {
				
				// 渐变色
				Paint p = new Paint();
				// The three color strings default to fixed hex values and are replaced one by one
				// by any non-null color from news. Color.parseColor throws
				// IllegalArgumentException for a string it cannot parse.
				int[] color;
				float[] position ;
				String[] st = new String[3];
				String start = "#36648B";
				String middle = "#828282";
				String end = "#36648B";
				if (news.getStartColor() != null) start = news.getStartColor();
				if (news.getMiddleColor() != null) middle = news.getMiddleColor();
				if (news.getEndColor() != null) end = news.getEndColor();
				st[0] = start;
				st[1] = middle;
				st[2] = end;
				
				// 渐变
				color = new int[] { Color.parseColor(st[0]), Color.parseColor(st[1]), Color.parseColor(st[2]) };
				 // The stops place the start color at 0%, the middle color at 30% and the end
				 // color at 90% of the gradient line. The end color fills the rest.
				 position = new float[]{0f,0.3f,0.9f};
				
				// The gradient runs diagonally from (0,0) to (Util.WIDTH,1000) and mirrors beyond
				// it. The same fixed rectangle is painted whatever the view's real size is.
				p.setShader(new LinearGradient(0, 0, Util.WIDTH, 1000, color, position, Shader.TileMode.MIRROR));
				canvas.drawRect(0, 0, Util.WIDTH, 1000, p);
			}
		};
		// Set during init, before ChangeNews, but news is read only when draw runs, so the colors
		// follow whichever news is current at that time.
		layout_title_background.setBackground(dw);
	}

}
