/*
 * Shows the account tab and fills it from three independent requests. refresh runs getUserCash,
 * getUserBanks and checkUserisbindidenity in turn. Each one first calls switchView, which picks
 * the signed-out or signed-in group and stops that request when no user is signed in. Each request
 * sends the user id and Util.token and applies its answer to its own views through handler, so the
 * answers may arrive in any order. Only the cash request reports a failing status to the user; the
 * bank and identity requests ignore it.
 */
package com.cybetec.occft.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybetec.occft.MyApplication;
import com.cybetec.occft.R;
import com.cybetec.occft.activity.MyProductActivity;
import com.cybetec.occft.main.MainActivity;
import com.cybetec.occft.model.User;
import com.cybetec.occft.util.HttpRequest;
import com.cybetec.occft.util.HttpRevMsg;
import com.cybetec.occft.util.LogUtil;
import com.cybetec.occft.util.TLUrl;
import com.cybetec.occft.util.Util;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的: sign-in button when signed out; nickname, cash, bank cards and identity when signed in.
 */
public class My extends Fragment {

    private MainActivity activity;
    private View view;
    private View loginGrp;
    private View infoGrp;
    private TextView nickName;
    private TextView cash;
    private TextView identity;
    private TextView noCard;
    private LinearLayout banks;
    /**
     * Made with the fragment, so its posts run on the fragment's thread; every view update from an
     * answer goes through it.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        view = inflater.inflate(R.layout.occft_fragment_my, container, false);
        loginGrp = view.findViewById(R.id.tljr_grp_sy_login);
        infoGrp = view.findViewById(R.id.info_grp);
        nickName = (TextView) view.findViewById(R.id.nichen);
        cash = (TextView) view.findViewById(R.id.value);
        identity = (TextView) view.findViewById(R.id.txt_id);
        noCard = (TextView) view.findViewById(R.id.fragment_my_txt_addcard);
        banks = (LinearLayout) view.findViewById(R.id.fragment_my_banks);
        view.findViewById(R.id.tljr_btn_ldenglu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.login();
            }
        });
        view.findViewById(R.id.touzi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, MyProductActivity.class));
            }
        });
        // Called only after every view field above is found, because switchView and the callbacks
        // write to them.
        refresh();
        return view;
    }

    /**
     * Reloads the whole page for the current user (or shows the sign-in button).
     */
    public void refresh() {
        // Each call repeats switchView, which only sets visibility and the nickname, so the
        // repeats leave the same state.
        getUserCash();
        getUserBanks();
        checkUserisbindidenity();
    }

    /**
     * Shows the signed-in or signed-out view. Returns false when signed out.
     */
    private boolean switchView() {
        // Before onCreateView there are no views to switch, so every request is skipped and false
        // is returned.
        if (view == null) return false;
        User self = MyApplication.getInstance().self;
        loginGrp.setVisibility(self == null ? View.VISIBLE : View.GONE);
        infoGrp.setVisibility(self == null ? View.GONE : View.VISIBLE);
        if (self != null) nickName.setText(self.getNickName());
        return self != null;
    }

    private String userParams() {
        // Must be called only while self is set, which each caller checks through switchView
        // first.
        return "&uid=" + MyApplication.getInstance().self.getId() + "&token=" + Util.token;
    }

    /**
     * 获取用户余额 (cents, shown in yuan)
     */
    public void getUserCash() {
        if (!switchView()) return;
        LogUtil.e("getUserCash", "method=getUserCash&uid=" + MyApplication.getInstance().self.getId());
        HttpRequest.sendPost(TLUrl.URL_userServlet, "method=getUserCash" + userParams(), new HttpRevMsg() {
            @Override
            public void revMsg(String msg) {
                try {
                    JSONObject json = new JSONObject(msg);
                    if (json.getInt("status") == 1) {
                        // cash is in cents, so 12345 becomes 123.45 before formatting.
                        final double value = json.getJSONObject("msg").getDouble("cash");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                cash.setText(Util.df.format(value / 100) + "元");
                            }
                        });
                    } else activity.showMessage(json.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取绑定的银行卡
     */
    public void getUserBanks() {
        if (!switchView()) return;
        LogUtil.e("getUserBanks", "method=getUserBanks&uid=" + MyApplication.getInstance().self.getId());
        HttpRequest.sendPost(TLUrl.URL_bindBank, "method=getUserBanks" + userParams(), new HttpRevMsg() {
            @Override
            public void revMsg(String msg) {
                try {
                    JSONObject json = new JSONObject(msg);
                    // A failing status leaves the earlier bank rows and the no-card hint as they
                    // were.
                    if (json.getInt("status") == 1) {
                        final JSONArray array = json.getJSONArray("msg");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                initBanks(array);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initBanks(JSONArray array) {
        // Rows are rebuilt from nothing each time so a refresh never shows a card twice.
        banks.removeAllViews();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject bank = array.getJSONObject(i);
                View item = View.inflate(activity, R.layout.occft_item_bank, null);
                ((TextView) item.findViewById(R.id.item_bank_name)).setText(bank.getString("bankName"));
                ((TextView) item.findViewById(R.id.item_bank_number)).setText(bank.getString("cardNo"));
                banks.addView(item);
            }
        } catch (JSONException e) {
            // A bad entry stops the loop; the cards added before it stay on screen.
            e.printStackTrace();
        }
        // The hint follows the rows actually added, not the array length, so a list that fails on
        // its first entry still shows it.
        noCard.setVisibility(banks.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 检查是否实名认证
     */
    public void checkUserisbindidenity() {
        if (!switchView()) return;
        LogUtil.e("checkBind", "method=checkBind&uid=" + MyApplication.getInstance().self.getId());
        HttpRequest.sendPost(TLUrl.URL_bindentity, "method=checkBind" + userParams(), new HttpRevMsg() {
            @Override
            public void revMsg(String msg) {
                try {
                    JSONObject json = new JSONObject(msg);
                    if (json.getInt("status") == 1) {
                        JSONObject bind = json.getJSONObject("msg");
                        // bind true gives the confirmed text with realName in brackets, false
                        // gives 未实名认证; the text is built here so the posted task only sets it.
                        final String text = bind.getBoolean("bind") ? "已实名认证(" + bind.getString("realName") + ")" : "未实名认证";
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                identity.setText(text);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so that MobclickAgent times each visit to the My page.
        MobclickAgent.onPageStart("My");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("My");
    }
}
