/*
 * Shows the regular products held in MainActivity.regularList as a list and opens the product's
 * screen for a tapped row. onCreateView builds the ListView and its adapter. The adapter reads the
 * activity's list on every getCount and getView call instead of holding its own copy, so after the
 * activity reloads that list, refresh() only has to notify the adapter. Page start and end are
 * reported to MobclickAgent in onResume and onPause.
 */
package com.cybetec.occft.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cybetec.occft.R;
import com.cybetec.occft.main.MainActivity;
import com.cybetec.occft.model.Product;
import com.cybetec.occft.util.Util;
import com.umeng.analytics.MobclickAgent;

/**
 * 定期理财: the regular products of MainActivity.regularList.
 */
public class Regular extends Fragment {

    private MainActivity activity;
    private View view;
    private ListView listView;
    private RegularAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a MainActivity, since regularList and startRegularActivity come from
        // it; any other host fails this cast.
        activity = (MainActivity) getActivity();
        view = inflater.inflate(R.layout.occft_fragment_regular, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        adapter = new RegularAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The row position is used as the index into regularList, the same index getView
                // used to fill the row.
                activity.startRegularActivity(position);
            }
        });
        return view;
    }

    /**
     * Called after regularList has been reloaded.
     */
    public void refresh() {
        // adapter is still null before onCreateView has run, so an early refresh does nothing; the
        // list is read fresh when the view is built anyway.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    private class RegularAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return activity.regularList.size();
        }

        @Override
        public Object getItem(int position) {
            return activity.regularList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // A row's id is its position in regularList.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the ListView offers one and inflates only when it
            // doesn't.
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.occft_item_regular, null);
            }
            // rate is a fraction, so 0.045 * 100 goes through Util.df as "4.50%"; days 90 shows as
            // 期限90天.
            Product product = activity.regularList.get(position);
            ((TextView) convertView.findViewById(R.id.item_regular_info)).setText(product.getName());
            ((TextView) convertView.findViewById(R.id.item_regular_desc)).setText("期限" + product.getDays() + "天");
            ((TextView) convertView.findViewById(R.id.item_regular_gain)).setText(Util.df.format(product.getRate() * 100) + "%");
            return convertView;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one given to onPageEnd in onPause.
        MobclickAgent.onPageStart("Regular");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Regular");
    }
}
