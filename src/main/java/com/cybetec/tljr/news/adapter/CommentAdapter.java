/*
 * Binds a list of Comment objects to rows of a comment ListView and lets a logged-in user up-vote
 * or down-vote a comment from its row. getView inflates a row once, caches its views in a
 * ViewHolder kept as the row's tag, and wires four click targets whose listeners read that holder
 * back from the clicked view's tag, so a recycled row acts on the comment it was bound to last. A
 * vote click shows a progress dialog and posts to the comment endpoint. The reply is routed
 * through the handler to close the dialog and update the count, colours and the floating +1 label.
 * Votes need MyApplication's current user; without one the activity is asked to log in instead.
 */
package com.cybetec.tljr.news.adapter;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybetec.occft.MyApplication;
import com.cybetec.occft.R;
import com.cybetec.occft.dialog.ProgressDlgUtil;
import com.cybetec.occft.model.BaseFragmentActivity;
import com.cybetec.occft.util.HttpRequest;
import com.cybetec.occft.util.HttpRevMsg;
import com.cybetec.occft.util.Util;
import com.cybetec.tljr.StartActivity;
import com.cybetec.tljr.data.Constent;
import com.cybetec.tljr.news.NewsActivity;
import com.cybetec.tljr.news.Options;
import com.cybetec.tljr.news.bean.Comment;

import java.text.ParseException;
import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so the caller's list and this adapter see the same elements.
     */
    ArrayList<Comment> commentList;
    BaseFragmentActivity activity;
    LayoutInflater inflater = null;
    /**
     * Holder of the row bound most recently; it is reassigned on every getView call, so the click
     * listeners never use it and read the holder from the clicked view's tag instead.
     */
    ViewHolder mHolder = null;
    ListView listview_comment;
    /**
     * Image-loader URI for the bundled avatar, used when a comment's avatar URL is the literal
     * "default".
     */
    public String default_avatar = "drawable://" + R.drawable.img_avatar;

    public CommentAdapter(BaseFragmentActivity activity, ArrayList<Comment> commentList,
                          ListView listView) {
        this.activity = activity;
        this.commentList = commentList;
        inflater = LayoutInflater.from(activity);
        listview_comment = listView;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows.
        return commentList == null ? 0 : commentList.size();
    }

    @Override
    public Comment getItem(int position) {
        // Gives null for a null or empty list; otherwise position must be inside the list, since
        // ArrayList.get throws for an out-of-range index.
        return commentList != null&&commentList.size()!=0 ? commentList.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A row is inflated and wired only when no recycled view is offered; the listeners set
        // here stay with the view for every later reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tljr_item_news_comment,null);
            mHolder = new ViewHolder();
            mHolder.img_avatar = (ImageView) convertView.findViewById(R.id.img_avatar);

            mHolder.cm_content = (TextView) convertView.findViewById(R.id.tljr_comment_contents);
            // The font size is read from Constent.ZXFontSize once, at inflation, so a recycled row
            // keeps the size that was in effect when it was created.
            mHolder.cm_content.setTextSize(Constent.ZXFontSize);

            mHolder.cm_name = (TextView) convertView.findViewById(R.id.tljr_comment_name);
            mHolder.cm_time = (TextView) convertView.findViewById(R.id.tljr_comment_time);

            mHolder.ly_praise = (RelativeLayout) convertView.findViewById(R.id.tljr_ly_news_comment_praise);
            mHolder.btn_praise = (Button) convertView.findViewById(R.id.tljr_btn_comment_praise);
            mHolder.tv_praise_num = (TextView) convertView.findViewById(R.id.tljr_tx_comment_praise_num);

            mHolder.ly_cai = (RelativeLayout) convertView.findViewById(R.id.tljr_ly_news_comment_cai);
            mHolder.btn_cai = (Button) convertView.findViewById(R.id.tljr_btn_comment_cai);
            mHolder.tv_cai_num = (TextView) convertView.findViewById(R.id.tljr_tx_comment_cai_num);

            mHolder.blue_show_zan = (TextView) convertView.findViewById(R.id.blue_show_zan);
            mHolder.blue_show_cai = (TextView) convertView.findViewById(R.id.blue_show_cai);

            // The button and its surrounding layout trigger the same vote, so a tap anywhere in
            // the area counts. With no logged-in user, a toast is shown and the activity, cast to
            // NewsActivity, is asked to log in instead of sending.
            mHolder.btn_praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MyApplication.getInstance().self == null) {
                        activity.showToast("未登录或注册无法完成操作");
                        ((NewsActivity)activity).login();
                    } else {
                        sendZan(v);
                    }
                }
            });
            mHolder.ly_praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MyApplication.getInstance().self == null) {
                        activity.showToast("未登录或注册无法完成操作");
                        ((NewsActivity)activity).login();
                    } else {
                        sendZan(v);
                    }
                }
            });
            // Same login guard as the praise targets, but it sends a down-vote.
            mHolder.btn_cai.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MyApplication.getInstance().self == null) {
                        activity.showToast("未登录或注册无法完成操作");
                        ((NewsActivity)activity).login();
                    } else {
                        sendCai(v);
                    }
                }
            });
            mHolder.ly_cai.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MyApplication.getInstance().self == null) {
                        activity.showToast("未登录或注册无法完成操作");
                        ((NewsActivity)activity).login();
                    } else {
                        sendCai(v);
                    }
                }
            });

            convertView.setTag(mHolder);

        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        Comment cmt = getItem(position);
        // Storing the comment on the holder lets the tag-based click handlers find which comment a
        // recycled row currently shows.
        mHolder.cmt = cmt;
        mHolder.cm_name.setText(cmt.getName());
        mHolder.cm_content.setText(cmt.getContent());

        mHolder.tv_praise_num.setText(cmt.getPraise());
        mHolder.tv_cai_num.setText(cmt.getCai());
        // A vote turns the count and button blue on its row only; each bind starts unvoted.
        mHolder.tv_praise_num.setTextColor(Color.parseColor("#999999"));
        mHolder.tv_cai_num.setTextColor(Color.parseColor("#999999"));
        mHolder.btn_praise.setBackgroundResource(R.drawable.action_bar_zan);
        mHolder.btn_cai.setBackgroundResource(R.drawable.action_bar_cai);
        // All four click targets carry the holder as their tag; sendZan and sendCai cast
        // v.getTag() to ViewHolder to find the row and its comment.
        mHolder.ly_praise.setTag(mHolder);
        mHolder.ly_cai.setTag(mHolder);
        mHolder.btn_cai.setTag(mHolder);
        mHolder.btn_praise.setTag(mHolder);

        // The literal "default" means no custom avatar; getAurl must not be null here, since
        // equals is called on it.
        if (!cmt.getAurl().equals("default")) {
            StartActivity.imageLoader.displayImage(cmt.getAurl(), mHolder.img_avatar,
                    Options.getCircleListOptions());
        } else {
            StartActivity.imageLoader.displayImage(default_avatar, mHolder.img_avatar,
                    Options.getCircleListOptions());
        }
        // If the time string cannot be parsed, the exception is only printed and cm_time keeps its
        // previous text.
        try {
            mHolder.cm_time.setText(Util.getStandardDate(cmt.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Sends an up-vote (oper=1, type 3) for the clicked row's comment, with the comment id, the
     * current user's id and the news id. The holder is captured at click time and used when the
     * reply arrives.
     */
    private void sendZan(View v) {

        ProgressDlgUtil.showProgressDlg("", activity);

        final ViewHolder holder = (ViewHolder) v.getTag();
        final Comment cmt = holder.cmt;
        String param = "cId=" + cmt.getId() + "&pId=" + MyApplication.getInstance().self.getId()
                + "&nId=" + cmt.getNewsId() + "&type=" + "3" + "&oper=1";
        HttpRequest.sendPost("http://203.0.113.10:8080/QhWebNewsServer/news/comment", param, new HttpRevMsg() {
            @Override
            public void revMsg(final String msg) {
                // The reply is posted through handler, so the dialog and views are touched on the
                // looper thread that created the adapter.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDlgUtil.stopProgressDlg();
                        // Reply "1" means accepted: the shown count is parsed from the TextView
                        // and increased, e.g. "12" becomes "13", without reloading the comment.
                        // "-3" means this user already voted, and any other reply is treated as a
                        // failure.
                        if (msg.equals("1")) {
                            holder.tv_praise_num.setText(""
                                    + (Integer.valueOf(holder.tv_praise_num.getText().toString()) + 1));
                            startAnimation(holder.blue_show_zan);
                            holder.tv_praise_num.setTextColor(Color.parseColor("#ff6d92d7"));
                            holder.btn_praise.setBackgroundResource(R.drawable.zan_blue);
                            activity.showToast("点赞成功");
                        } else if (msg.equals("-3")) {
                            activity.showToast("您已点赞");
                        } else {
                            activity.showToast("点赞失败，请稍后再试");
                        }
                    }
                });
            }
        });
    }

    /**
     * Mirror of sendZan for a down-vote: same endpoint and fields but oper=2, and on success it
     * increases the cai count and turns the cai button blue.
     */
    private void sendCai(View v) {
        ProgressDlgUtil.showProgressDlg("", activity);

        final ViewHolder holder = (ViewHolder) v.getTag();
        final Comment cmt = holder.cmt;
        String param = "cId=" + cmt.getId() + "&pId=" + MyApplication.getInstance().self.getId()
                + "&nId=" + cmt.getNewsId() + "&type=" + "3" + "&oper=2";
        HttpRequest.sendPost("http://203.0.113.10:8080/QhWebNewsServer/news/comment", param, new HttpRevMsg() {
            @Override
            public void revMsg(final String msg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDlgUtil.stopProgressDlg();
                        if (msg.equals("1")) {
                            startAnimation(holder.blue_show_cai);
                            int num = Integer.valueOf(holder.tv_cai_num.getText().toString()) + 1;
                            holder.tv_cai_num.setText(num + "");
                            holder.tv_cai_num.setTextColor(Color.parseColor("#ff6d92d7"));
                            holder.btn_cai.setBackgroundResource(R.drawable.cai_blue);
                            activity.showToast("踩成功");
                        } else if (msg.equals("-3")) {
                            activity.showToast("您已踩");
                        } else {
                            activity.showToast("踩失败，请稍后再试");
                        }
                    }
                });
            }
        });
    }

    /**
     * Plays the upward translate animation on the row's hidden +1 label. The label gets the text
     * "+1" and becomes visible when the animation starts, and is set GONE again when it ends.
     */
    private void startAnimation(final TextView v) {
        Animation animation = AnimationUtils
                .loadAnimation(activity, R.anim.translate_newsday_up);
        v.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                v.setText("+1");
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                v.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Used only through post(); handleMessage does nothing, as no messages are sent to it in this
     * class.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    /**
     * Per-row view cache stored as the row's tag; cmt links the row to the comment it currently
     * shows.
     */
    static class ViewHolder {
        RelativeLayout ly_praise, ly_cai;
        ImageView img_avatar;
        Button btn_praise, btn_cai;
        TextView cm_name, cm_time, cm_content, tv_praise_num, tv_cai_num, blue_show_cai,blue_show_zan;
        Comment cmt;
    }
}
