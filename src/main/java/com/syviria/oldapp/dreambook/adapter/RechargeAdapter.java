/*
 * Supplies a grid with one cell per CoinPrice, read from a list the caller passes in. Each cell
 * fills two string resources with the package's coin number and its price.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.CoinPrice;

import java.util.List;

/**
 * The recharge packages of RechargeActivity's grid: the diamonds each gives and its price.
 */
public class RechargeAdapter extends BaseAdapter {

    /**
     * The caller's list is kept without a copy, so getCount and getItem always read its current
     * contents.
     */
    private final List<CoinPrice> mCoinPrices;

    public RechargeAdapter(List<CoinPrice> coinPrices) {
        mCoinPrices = coinPrices;
    }

    @Override
    public int getCount() {
        return mCoinPrices.size();
    }

    @Override
    public CoinPrice getItem(int position) {
        return mCoinPrices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a place in the list, not a package.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is rebound as it is. Only a null convertView inflates a new one, and
        // passing false leaves attaching it to the grid.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recharge, parent, false);
        }
        CoinPrice coinPrice = getItem(position);
        TextView coins = (TextView) convertView.findViewById(R.id.recharge_item_coin);
        TextView price = (TextView) convertView.findViewById(R.id.recharge_item_price);
        // The numbers are not formatted here: each one is the single argument of its string
        // resource's format.
        coins.setText(parent.getContext().getString(R.string.recharge_item_coin, coinPrice.getOriginalCoinNum()));
        price.setText(parent.getContext().getString(R.string.recharge_item_price, coinPrice.getCoinPrice()));
        return convertView;
    }
}
