/*
 * Builds the rows of a list where each row pairs one banner ad image with a single-row grid of
 * that row's goods. getView reuses a row's views through viewHolder, sizes the GridView from the
 * item count and screen density, and hands the goods list to a new MainHotGridAdapter. Tapping a
 * grid cell or the banner logs a MobclickAgent event, then opens GoodsDetailActivity or
 * MainWebviewActivity. The context must be an Activity, because it is cast to one to read display
 * metrics and is also used to start activities.
 */
package com.ixsafen.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixsafen.app.R;
import com.ixsafen.app.activity.GoodsDetailActivity;
import com.ixsafen.app.activity.MainWebviewActivity;
import com.ixsafen.app.domin.MainGoodsList;
import com.ixsafen.app.utils.ImageOptionsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.xutils.x;

public class MainGoodsActivityAdapter extends BaseAdapter {

    /**
     * Each element supplies one row: an ad plus its goods list. getCount, getItem and both click
     * handlers index into this list by row position.
     */
    private  List<MainGoodsList> data;
    private  Context             context;

    public MainGoodsActivityAdapter(List<MainGoodsList> data, Context context) {
        this.data = data;
        this.context = context;


    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        viewHolder h;
        if (convertView == null) {
            h = new viewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.main_goods_activity, null);
            h.imageView = (ImageView) convertView.findViewById(R.id.imageView_advertise);
            h.gridView = (GridView) convertView.findViewById(R.id.grid);
            convertView.setTag(h);
        } else {
            h = (viewHolder) convertView.getTag();
        }

        // Number of goods in this row; it sets the grid's total width below.
        int size = data.get(position).getGoods_list().size();


        // Sizes are in dp and are converted with density. itemWidth uses gridHeight (106), so each
        // column is 106 dp wide while each item reserves 114 dp of grid width.
        final int gridWidth = 114;// 每个item的宽度
        final int gridHeight = 106;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // Example: 5 goods at density 2.0 give a grid 5*114*2 = 1140 px wide and columns 106*2 =
        // 212 px wide. The width grows with the item count so every cell fits on one row.
        int gridviewWidth = (int) (size * (gridWidth) * (density));
        int itemWidth = (int) (gridHeight * (density));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        h.gridView.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键
        h.gridView.setColumnWidth(itemWidth); // 设置列表项宽
        // This spacing is in raw pixels and is not scaled by density.
        h.gridView.setHorizontalSpacing(12); // 设置列表项水平间距
        h.gridView.setStretchMode(GridView.NO_STRETCH);
        // With NO_STRETCH, a fixed column width and an unbounded column count, all items land on a
        // single row instead of wrapping.
        h.gridView.setNumColumns(Integer.MAX_VALUE); // 设置列数为无限大

        // A new adapter and new listeners are attached on every bind, so a recycled row always
        // shows the goods and click targets of its current position.
        MainHotGridAdapter adapter = new MainHotGridAdapter(data.get(position).getGoods_list(), context);
        h.gridView.setAdapter(adapter);//设置商品Adapter

        h.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                HashMap<String, String> map = new HashMap<String, String>();
                // The analytics value joins goods id and name with an underscore, e.g. id 12 and
                // name "Cement" give "12_Cement".
                map.put("goods_id",data.get(position).getGoods_list().get(i).getGoods_id()+"_"+data.get(position).getGoods_list().get(i).getGoods_name());
                MobclickAgent.onEvent(context, "goods",map);
                Intent intent = new Intent(context, GoodsDetailActivity.class);
                // The detail screen gets the goods id under "goodid" and the string "main" under
                // "from".
                intent.putExtra("goodid", data.get(position).getGoods_list().get(i).getGoods_id());
                intent.putExtra("from", "main");
                context.startActivity(intent);
            }
        });
        // Loads the banner asynchronously with xUtils, using the ad code as the image address.
        x.image().bind(h.imageView, data.get(position).getAd().getAd_code(), ImageOptionsUtil.Build(0));
        h.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<String, String>();
                // Uses the same id_name pattern as the goods event, under the key "ad_id".
                map.put("ad_id",data.get(position).getAd().getAd_id()+"_"+data.get(position).getAd().getAd_name());
                MobclickAgent.onEvent(context, "advertisement",map);
                Intent it = new Intent(context, MainWebviewActivity.class);
                // The web view screen opens the ad link and shows the ad name as its title.
                it.putExtra("url", data.get(position).getAd().getAd_link());
                it.putExtra("title", data.get(position).getAd().getAd_name());
                context.startActivity(it);
            }
        });
        return convertView;
    }

    /**
     * Holds the two child views, found once per inflated row, so rebinding skips findViewById.
     */
    class viewHolder {
        ImageView imageView;
        GridView gridView;
    }
}
