/*
 * Shows a regular product's name, rate and term. The product arrives as a string extra under info
 * and is turned back into a Product by Util.dataRead. When that gives null, the layout's own texts
 * stay as they are.
 */
package com.cybetec.occft.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cybetec.occft.R;
import com.cybetec.occft.model.BaseActivity;
import com.cybetec.occft.model.Product;
import com.cybetec.occft.util.Util;

/**
 * 定期产品详情: shows the product handed under "info".
 */
public class RegularActivity extends BaseActivity {

    private Product product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.occft_activity_regular);
        product = (Product) Util.dataRead(getIntent().getStringExtra("info"));
        findViewById(R.id.regular_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The rate is shown times 100, so 0.05 becomes 5 before formatting, and the term is the
        // day count followed by 天.
        if (product != null) {
            ((TextView) findViewById(R.id.name)).setText(product.getName());
            ((TextView) findViewById(R.id.lilv)).setText(Util.df.format(product.getRate() * 100) + "%");
            ((TextView) findViewById(R.id.touziqixian)).setText(product.getDays() + "天");
        }
    }
}
