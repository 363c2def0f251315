/*
 * Page indicator contract: bound to a ViewPager, it receives its page changes and may relay them
 * to one further listener.
 */
package com.zalrabex.consumer.views;

import android.support.v4.view.ViewPager;

public interface ZPageIndicator extends ViewPager.OnPageChangeListener{

	public void setViewPager(ViewPager view);
	public void setViewPager(ViewPager view, int initialPosition);
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
	public void notifyDataSetChanged();
	public void setCurrentItem(int item);



}
