/*
 * Shows each Gift as one page of a ViewPager, with the gift's image loaded by Glide and its link
 * opened through an ACTION_VIEW intent when the page is tapped. The pager asks getCount for the
 * number of pages, calls instantiateItem to build a page and attach it, and calls destroyItem to
 * detach it. The page view itself is returned as the page's key, so isViewFromObject compares the
 * two by identity.
 */
package com.melbeza.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.melbeza.SaiYorDance.R;
import com.melbeza.model.Gift;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<Gift> sliderImg;
    private LayoutInflater layoutInflater;
    private Context context;

    public ViewPagerAdapter(List<Gift> sliderImg, Context context) {
        this.sliderImg = sliderImg;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The list passed to the constructor is held as is, so its size at the moment of the call
        // sets the page count.
        return sliderImg.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.custom_layout, null);
        // The position comes from the pager and lies between 0 and getCount() minus 1.
        final Gift gift = sliderImg.get(position);
        ImageView imageView = view.findViewById(R.id.imageView);

        Glide.with(context)
                .load(gift.getAdsImg())
                .into(imageView);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gift is looked up again at tap time, using the position captured when the
                // page was built.
                Gift gift = sliderImg.get(position);
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(gift.getAdsUrl())));
                }catch (ActivityNotFoundException anfe) {
                    // No installed app opens this link, so the tap does nothing.
                    anfe.printStackTrace();
                }
            }
        });

        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
