/*
 * Lists tools for purchase as item_tools rows, each with a type icon, a styled count and label,
 * the diamond price and a buy button whose taps go to IItemClick. Tool type 1 gets the resurgence
 * icon and label; every other type gets the debug icon and label.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.gson.GsTools;

import java.util.List;

public class ToolsAdapter extends RecyclerView.Adapter<ToolsAdapter.ViewHolder> {

    private List<GsTools.ToolModel> toolModels;
    private Context context;
    /**
     * Receives buy-button taps; set only in the constructor.
     */
    private IItemClick iItemClick;

    public ToolsAdapter(List<GsTools.ToolModel> toolModels, Context context, IItemClick iItemClick) {
        this.toolModels = toolModels;
        this.context = context;
        this.iItemClick = iItemClick;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tools, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GsTools.ToolModel toolModel = toolModels.get(position);
        // A null model skips binding, so the recycled row keeps the previous tool's views and buy
        // listener.
        if (toolModel == null) {
            return;
        }
        holder.bind(holder, toolModel);
    }

    @Override
    public int getItemCount() {
        return toolModels.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imgType;
        TextView tvDiamondCount;
        TextView tvDesc;
        Button btnBuy;
        View view;

        public ViewHolder(View itemView) {
            super(itemView);
            imgType = (ImageView) itemView.findViewById(R.id.imgType);
            tvDiamondCount = (TextView) itemView.findViewById(R.id.tvDiamondCount);
            tvDesc = (TextView) itemView.findViewById(R.id.tvDesc);
            btnBuy = (Button) itemView.findViewById(R.id.btnBuy);

        }

        public void bind(ToolsAdapter.ViewHolder holder, GsTools.ToolModel model) {

            // Only type 1 picks the resurgence drawable; any other value, including 0, gets
            // button_debug_highlight.
            holder.imgType.setImageResource(model.getType()==1?R.drawable.icon_shop_resurgence:R.drawable.button_debug_highlight);

            // Count and label share one white font tag with the count enlarged, e.g. num 3 and
            // type 1 give a big "3张" followed by "复活卡".
            Spanned span = Html.fromHtml("<font color='#ffffff'><big>"
                    + model.getNum() +"张" + "</big>"
                    + (model.getType() == 1 ? "复活卡" : "除错卡") + "</font>");
            holder.tvDesc.setText(span);
            // The coin amount gets an x prefix, e.g. 20 shows as x20.
            holder.tvDiamondCount.setText("x" + model.getCoinNum());
            // A new listener is attached on every bind, replacing the one left by the recycled
            // row.
            holder.btnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iItemClick.onItemClick(toolModels.get(getAdapterPosition()-1));

                }
            });
        }
    }

    public interface IItemClick{
        void onItemClick(GsTools.ToolModel toolModel);
    }
}
