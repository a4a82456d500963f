/*
 * Renders the dashboard menu as dashboard_rv_item rows, one per
 * Dashboard.HomeFragment.DashboardMenu entry. onCreateViewHolder inflates a row and caches its
 * views. onBindViewHolder then sets the icon, picks one of two row variants by menu name, and
 * fills the team size and response texts.
 */
package com.ss.tarang.potluck.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.tarang.potluck.R;
import com.ss.tarang.potluck.dashboard.Dashboard;

import java.util.List;

public class MenuRvAdapter extends RecyclerView.Adapter<MenuRvAdapter.MenuViewHolder> {

    /**
     * Backing entries kept as passed in; the row count follows its size.
     */
    private List<Dashboard.HomeFragment.DashboardMenu> menuList;

    private Context context;

    public MenuRvAdapter(List<Dashboard.HomeFragment.DashboardMenu> menuList, Context context) {
        this.menuList = menuList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return menuList.size();
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dashboard_rv_item, viewGroup, false);
        MenuViewHolder menuViewHolder = new MenuViewHolder(v);

        return menuViewHolder;
    }

    @Override
    public void onBindViewHolder(MenuViewHolder menuViewHolder, int position) {
        // menuIcon holds a drawable resource id, resolved through the context and applied as the
        // view's background rather than as its image source.
        menuViewHolder.menuIcon.setBackgroundDrawable(context.getResources().getDrawable(menuList.get(position).menuIcon));
        // Only an entry named "Dine-In Offers", in any letter case, uses the type2 variant and its
        // menuName2 text; every other name uses type1 and menuName. Both visibilities are set on
        // each bind because a recycled holder may still show the other variant.
        if( menuList.get(position).menuName.equalsIgnoreCase("Dine-In Offers")){
            menuViewHolder.type1.setVisibility(View.GONE);
            menuViewHolder.type2.setVisibility(View.VISIBLE);
            menuViewHolder.menuName2.setText(menuList.get(position).menuName);
        }else{
            menuViewHolder.type1.setVisibility(View.VISIBLE);
            menuViewHolder.type2.setVisibility(View.GONE);
            menuViewHolder.menuName.setText(menuList.get(position).menuName);
        }
        // Filled regardless of which variant is showing, so these two texts never depend on the
        // name check above.
        menuViewHolder.teamSize.setText(menuList.get(position).teamSize);
        menuViewHolder.newResponses.setText(menuList.get(position).responses);

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Caches both variant containers and both name views, so the bind can toggle between them
     * without new lookups.
     */
    public static class MenuViewHolder extends RecyclerView.ViewHolder {

        private ImageView menuIcon;
        private TextView menuName;
        private TextView teamSize;
        private TextView newResponses;
        private TextView menuName2;
        private LinearLayout type1;
        private LinearLayout type2;

        public MenuViewHolder(View itemView) {
            super(itemView);
            menuIcon = (ImageView) itemView.findViewById(R.id.menuIcon);
            menuName = (TextView) itemView.findViewById(R.id.menuName);
            menuName2 = (TextView) itemView.findViewById(R.id.menuName2);
            teamSize = (TextView) itemView.findViewById(R.id.teamSize);
            newResponses = (TextView) itemView.findViewById(R.id.newResponses);
            type1 = (LinearLayout) itemView.findViewById(R.id.menuType1);
            type2 = (LinearLayout) itemView.findViewById(R.id.menuType2);
        }

    }
}
