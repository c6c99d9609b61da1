package com.cybetec.occft.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cybetec.occft.MyApplication;
import com.cybetec.occft.R;
import com.cybetec.occft.model.BaseActivity;
import com.cybetec.occft.model.Product;
import com.cybetec.occft.util.Util;

/**
 * 转出: shows the product handed under "info" and the money the user holds in it.
 */
public class TurnOutActivity extends BaseActivity {

    private Product product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.occft_activity_turnout);
        product = (Product) Util.dataRead(getIntent().getStringExtra("info"));
        findViewById(R.id.turnout_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (product != null) {
            ((TextView) findViewById(R.id.name)).setText(product.getName());
        }
        // getInvest() holds cents, set by the live product page before it opens this screen.
        if (MyApplication.getInstance().self != null) {
            ((TextView) findViewById(R.id.activity_turnout_money)).setText(Util.df.format(MyApplication.getInstance().self.getInvest() / 100.0) + "元");
        }
    }
}
