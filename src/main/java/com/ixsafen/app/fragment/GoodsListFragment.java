/*
 * Shows an order's goods in an expandable list, one group per top-level category, with every group
 * expanded and held open. setValue stores the order and groups its goods in initData, and setData
 * then builds the adapter, but only once the list view exists. Because onActivityCreated also
 * calls setData, the list is filled whichever of setValue and onActivityCreated comes last.
 */
package com.ixsafen.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.ixsafen.app.R;
import com.ixsafen.app.adapter.GoodsListAdapter;
import com.ixsafen.app.domin.GoodsArray;
import com.ixsafen.app.domin.OrderDetail;
import com.ixsafen.app.model.GoodsListModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 料单详情fragment
 */
public class GoodsListFragment extends Fragment {
    private Activity mActivity;
    private List<GoodsListModel> data=new ArrayList<>();
    private BaseExpandableListAdapter adapter;
    private ExpandableListView eListView;
    /**
     * Starts as an empty order and is replaced by setValue.
     */
    private OrderDetail order=new OrderDetail();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity=getActivity();
        return inflater.inflate(R.layout.fragment_goods_list,null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        setData();
    }

    public void setValue(OrderDetail detail){
        this.order=detail;
        initData();
    }

    private void initView() {
        eListView=(ExpandableListView)mActivity.findViewById(R.id.elistView_goods_fragment);
    }

    /**
     * Collects the distinct numeric top_cat_id values, then gathers the goods for each one; e.g.
     * ids "3","5","3" give a group 3 with two items and a group 5 with one. Group order follows
     * HashSet iteration, not the order of the goods in the order.
     */
    private void initData() {
        Set<Integer> set=new HashSet<>();
        List<GoodsArray> goodsData=new ArrayList<>();
        List<GoodsArray> list=order.getGoodsArrays();
        for(int i=0;i<list.size();i++){
            set.add(Integer.parseInt(list.get(i).getTop_cat_id()));
        }
        Iterator iterator=set.iterator();
        while (iterator.hasNext()){
            int key=(int)iterator.next();
            List<GoodsArray> groupData=new ArrayList<>();
            for (int i=0;i<list.size();i++){
                if(key==Integer.parseInt(list.get(i).getTop_cat_id())){
                    groupData.add(list.get(i));
                }
            }
            GoodsListModel model=new GoodsListModel();
            model.setCat_id(key);
            // groupData cannot be empty here, since each key was taken from at least one item in
            // list.
            model.setCat_name(groupData.get(0).getTop_cat_name()+"料单");
            model.setGoodsArrays(groupData);
            data.add(model);
        }
        setData();
    }

    private void setData(){
        // Returns while the view has not been created yet; onActivityCreated calls setData again
        // afterwards.
        if(eListView==null){
            return;
        }
        adapter=new GoodsListAdapter(data,mActivity);
        eListView.setAdapter(adapter);
        for(int i=0;i<adapter.getGroupCount();i++){
            eListView.expandGroup(i);
        }
        eListView.setGroupIndicator(null);
        eListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so tapping a group header cannot collapse it.
                return true;
            }
        });
    }
}
