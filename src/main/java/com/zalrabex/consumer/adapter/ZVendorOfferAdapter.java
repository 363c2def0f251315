/*
 * Pages through ZSlider entries, giving each page a ZVendorOfferFragment built from that slider's
 * URL. The page count is the list size, and the list is held by reference.
 */
package com.zalrabex.consumer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalrabex.consumer.fragments.ZVendorOfferFragment;
import com.zalrabex.consumer.model.ZSlider;

import java.util.ArrayList;

public class ZVendorOfferAdapter extends FragmentPagerAdapter {

    ArrayList<ZSlider> sliderArrayList;


    public ZVendorOfferAdapter(FragmentManager fm,ArrayList<ZSlider> sliderArrayList) {
        super(fm);
        this.sliderArrayList=sliderArrayList;

    }

    @Override
    public Fragment getItem(int position) {

        // FragmentPagerAdapter calls this only when it has no fragment for the position yet.
        return ZVendorOfferFragment.newInstance(sliderArrayList.get(position).getSliderURL());
    }

    @Override
    public int getCount() {
        return sliderArrayList.size();
    }

}
