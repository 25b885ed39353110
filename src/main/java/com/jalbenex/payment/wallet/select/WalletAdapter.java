/*
 * Feeds a list of wallet choices to a list widget, one row per choice showing its name, points
 * balance and currency amount. Selection lives on the WalletChoice objects: select marks exactly
 * one as chosen, and getView paints that row's indicator red. Rows are recycled through a
 * ViewHolder cached in each view's tag.
 */
package com.jalbenex.payment.wallet.select;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbenex.payment.model.WalletChoice;
import com.jalbenex.payment.utils.PaymentUtils;
import com.jalbenex.payment.utils.ResourceIds;

import java.util.List;

/**
 * The adapter for wallet selection page.
 */
public final class WalletAdapter extends BaseAdapter {
    
    private Context context;
    
    /**
     * The caller's list is kept as is, so later changes to it show up here.
     */
    private List<WalletChoice> items;
    
    private LayoutInflater inflater;
    
    /**
     * -1 means nothing is selected yet. The index is stored, but rows read selection from
     * WalletChoice.
     */
    private int selectedIndex = -1;
    
    public WalletAdapter(Context context, List<WalletChoice> data) {
        this.context = context;
        this.items = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Clears every flag before setting one, so at most one item stays selected; an out-of-range
     * index throws after the flags are cleared. Nothing is redrawn here, so the caller must notify
     * the adapter.
     */
    public final void select(int index) {
        this.selectedIndex = index;
        for (int i = 0; i < items.size(); i++) {
            WalletChoice wc = items.get(i);
            wc.setSelected(false);
        }
        
        WalletChoice currentSelect = items.get(index);
        currentSelect.setSelected(true);
    }
    
    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids change when items move.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder = null;
        
        WalletChoice wc = items.get(position);
        // A new row is inflated and its views looked up once; recycled rows reuse the cached
        // holder.
        if (convertView == null) {
            v = inflater.inflate(ResourceIds.getLayoutId(context, "mol_wallet_select_item"), null);
            holder = new ViewHolder();
            holder.nameText = (TextView) v.findViewById(ResourceIds.getViewId(context, "mol_money_type"));
            holder.pointsText = (TextView) v.findViewById(ResourceIds.getViewId(context, "mol_total_money_points"));
            holder.totalText = (TextView) v.findViewById(ResourceIds.getViewId(context, "mol_pay_toall_money"));
            holder.selectedIcon = (ImageView) v.findViewById(ResourceIds.getViewId(context, "mol_is_selected"));
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        holder.nameText.setText(wc.getName());
        // Points appear as a formatted integer with a fixed label, money as the currency code plus
        // the formatted amount.
        holder.pointsText.setText(PaymentUtils.formatInteger(wc.getPointsBalance()) + " ZenpayPoints");
        holder.totalText.setText(wc.getCurrencyCode() + " " + PaymentUtils.formatMoney(wc.getAmountBalance()));
        
        // Both branches set a colour, so a recycled row never keeps the previous row's selection
        // mark.
        if (wc.isSelected()) {
            holder.selectedIcon.setBackgroundColor(Color.RED);
        } else {
            holder.selectedIcon.setBackgroundColor(Color.WHITE);
        }
        
        return v;
    }
    
    private static final class ViewHolder {
        TextView nameText;
        TextView pointsText;
        TextView totalText;
        ImageView selectedIcon;
    }
}
