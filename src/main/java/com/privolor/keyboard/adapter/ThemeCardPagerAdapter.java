package com.privolor.keyboard.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.privolor.keyboard.data.ThemeCardData;
import com.privolor.keyboard.theme.supercolor.R;

import java.util.List;

/**
 * Pages are the card views themselves: instantiateItem returns the view as the page key, and
 * destroyItem hands it back to this adapter's view pool.
 */
public class ThemeCardPagerAdapter extends PagerAdapter {

    /**
     * One per adapter, so its views belong to the screen that hosts this adapter. Its createView
     * keeps the data and helper of the first item it was built for; mapView rebinds each view to
     * its own item later.
     */
    ViewCache viewCache;
    List themeCards;


    public ThemeCardPagerAdapter(List themeCards) {
        this.themeCards = themeCards;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as its key, so checking identity is enough.
        return view == object;
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty pager and does not throw.
        return themeCards == null? 0 : themeCards.size();
    }

    @Override
    public void destroyItem(ViewGroup container,int position,Object object){
        View v = (View)object;
        // Only views tagged in instantiateItem go back to the pool; anything else is just removed.
        if(v.getId() == R.id.cardPageId) {
            viewCache.recycle(v);
        }
        container.removeView(v);
    }

    public ThemeCardData getItem(int position){
        // The list is raw, so an element that is not a ThemeCardData fails here with
        // ClassCastException.
        return (ThemeCardData)themeCards.get(position);
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes 5/6 of the pager width, so the next card shows at the edge; with a 1080
        // px pager a page is 900 px wide.
        return 0.8333333F;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ThemeCardData item = getItem(position);

        Log.d("ThemeCardPagerAdapter", "instantiateItem "+item.getThemeName() + " " + position + " ");

        final ThemeCardData.ViewHelper viewHelper = item.getViewHelper();
        initViewCache(item, container);
        final View view = viewCache.obtain(container);
        viewHelper.mapView(view, item);
        // This id is what lets destroyItem tell pooled views from others.
        view.setId(R.id.cardPageId);
        container.addView(view, 0);
        return view;
    }


    /**
     * Must run before the first obtain, because viewCache is null until then.
     */
    public void initViewCache(final ThemeCardData data, final ViewGroup parent) {
        long t1 = System.currentTimeMillis();
        final ThemeCardData.ViewHelper viewHelper = data.getViewHelper();
        if(viewCache == null) {
            viewCache = new ViewCache(View.class) {
                @Override
                public View createView(ViewGroup view) {
                    Log.d("ThemeCardPagerAdapter", "runWhenCacheEmpty()  count "+size());

                    return viewHelper.initView(view, data);
                }
                @Override
                public void recycle(View view) {
                    super.recycle(view);
                    Log.d("ThemeCardPagerAdapter", "put view "+view+" count "+size());
                }

            };

            // Fills the pool with 10 views up front, so the first pages do not inflate while
            // scrolling.
            int cnt = 10;
            for (int i=0; i<cnt; i++) {
                viewCache.recycle(viewCache.createView(parent));
            }
        }
        Log.d("ThemeCardPagerAdapter", "initViewCache took "+(System.currentTimeMillis() - t1));
    }

}
