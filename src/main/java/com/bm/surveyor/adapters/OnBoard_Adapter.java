/*
 * Feeds a ViewPager its onboarding pages. Each position inflates a fresh page and fills its two
 * text views from the item at that index. The page is added to the container, and the view itself
 * is returned as the page key. isViewFromObject matches that key by identity, and destroyItem
 * removes it.
 */
package com.bm.surveyor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bm.surveyor.R;
import com.bm.surveyor.models.OnBoardModel;

import java.util.ArrayList;

/**
 * One onboarding page per item, showing its title and text.
 */
public class OnBoard_Adapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<OnBoardModel.Response_value> onBoardItems;

    public OnBoard_Adapter(Context mContext, ArrayList<OnBoardModel.Response_value> onBoardItems) {
        this.mContext = mContext;
        this.onBoardItems = onBoardItems;
    }

    @Override
    public int getCount() {
        return onBoardItems.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated without attaching, because addView below attaches it; no page view is reused
        // between positions.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_on_board, container, false);
        OnBoardModel.Response_value item = onBoardItems.get(position);
        ((TextView) itemView.findViewById(R.id.textViewTitleOnBoard)).setText(item.getTitle());
        ((TextView) itemView.findViewById(R.id.textViewDescOnBoard)).setText(item.getDesc());
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The key returned by instantiateItem is the view, so it can be cast back and removed
        // directly.
        container.removeView((View) object);
    }
}
