/*
 * Pages a grid of collage preview thumbnails in a ViewPager, twenty per page, and picks the
 * predefined or the custom set from the collage type passed in. The constructor fixes the drawable
 * name prefix, and getCount turns a string resource into a page count. instantiateItem inflates a
 * page, loads each of its twenty drawables by name and registers this adapter as their click
 * listener. onClick maps the tapped view's id back to its slot on the page and reports that slot
 * to the ViewPagerInterface given at construction. Each page is keyed by its own root view, which
 * destroyItem later removes from the pager.
 */
package com.belmebex.photocollagetest.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belmebex.photocollagetest.R;
import com.belmebex.photocollagetest.interfaces.ViewPagerInterface;

public class ViewPagerCollagesAdapter extends PagerAdapter
		implements View.OnClickListener{

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Receives every thumbnail click from onClick. It is never null-checked, so a listener must be
	 * supplied to the constructor.
	 */
	private ViewPagerInterface mViewPagerInterface;
	/**
	 * A value of 0 selects the predefined set and any other value selects the custom set, both for
	 * the name prefix and for the page count.
	 */
	private int collageType;
	/**
	 * Prefix that is joined with a running number to form a drawable resource name; it is fixed
	 * once in the constructor.
	 */
	private String imageName;
	
	public ViewPagerCollagesAdapter(Context mContext, ViewPagerInterface mViewPagerInterface, int collageType){
		this.mContext = mContext;
		// The inflater is fetched once here and reused for every page that instantiateItem builds.
		mLayoutInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mViewPagerInterface = mViewPagerInterface;
		this.collageType = collageType;
		
		if (this.collageType == 0){
			imageName = "collage_predefined_";
		}
		else{
			imageName = "collage_custom_";
		}
	}
	
	@Override
	public int getCount() {
		
		// Each page shows 20 collage previews
		if (collageType == 0)
		{
			// Integer division drops any remainder: a count of 45 gives 2 pages, and a count below
			// 20 gives 0 pages. The resource must hold a plain integer, or parseInt throws
			// NumberFormatException.
			return Integer.parseInt(mContext.getString(R.string.numOfPredefinedCollages))/20;
		}
		else
		{
			return Integer.parseInt(mContext.getString(R.string.numOfCustomCollages))/20;
		}
		
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page's root view as its key, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		// The page is inflated with attachToRoot false so that it can be attached explicitly with
		// addView at the end of this method.
		View itemView = mLayoutInflater.inflate(R.layout.item_view_pager, container, false);
		
	    ImageView imgPreview0 = itemView.findViewById(R.id.imgPreview0);
	    
	    imgPreview0.setOnClickListener(this);
	    
	    // Slot k on page p shows the drawable named prefix plus (p*20+k), so page 2, slot 3 of the
	    // predefined set loads "collage_predefined_43". getIdentifier returns 0 when no drawable
	    // has that name.
	    imgPreview0.setImageResource(mContext.getResources()
				.getIdentifier(imageName+(position*20), "drawable", mContext.getPackageName()));
		
		
		ImageView imgPreview1 = itemView.findViewById(R.id.imgPreview1);
		
		imgPreview1.setOnClickListener(this);
		
		imgPreview1.setImageResource(mContext.getResources()
				.getIdentifier(imageName+((position*20)+1), "drawable", mContext.getPackageName()));

		ImageView imgPreview2 = itemView.findViewById(R.id.imgPreview2);
		
		imgPreview2.setOnClickListener(this);
		
		imgPreview2.setImageResource(mContext.getResources()
				.getIdentifier(imageName+((position*20)+2), "drawable", mContext.getPackageName()));
		
		ImageView imgPreview3 = itemView.findViewById(R.id.imgPreview3);
		
		imgPreview3.setOnClickListener(this);
		
		imgPreview3.setImageResource(mContext.getResources()
				.getIdentifier(imageName+((position*20)+3), "drawable", mContext.getPackageName()));
		
		ImageView imgPreview4 = itemView.findViewById(R.id.imgPreview4);
		
		imgPreview4.setOnClickListener(this);
		
		imgPreview4.setImageResource(mContext.getResources()
				.getIdentifier(imageName+((position*20)+4), "drawable", mContext.getPackageName()));
		
		ImageView imgPreview5 = itemView.findViewById(R.id.imgPreview5);
		
		imgPreview5.setOnClickListener(this);
		
		imgPreview5.setImageResource(mContext.getResources()
				.getIdentifier(imageName+((position*20)+5), "drawable", mContext.getPackageName()));
		
		ImageView imgPreview6 = itemView.findViewById(R.id.imgPreview6);
		
		imgPreview6.setOnClickListener(this);
		
		imgPreview6.setImageResource(mContext.getResources()
				.getIdentifier(imageName+((position*20)+6), "drawable", mContext.getPackageName()));
		
		ImageView imgPreview7 = itemView.findViewById(R.id.imgPreview7);
		
		imgPreview7.setOnClickListener(this);
		
		imgPreview7.setImageResource(mContext.getResources()
				.getIdentifier(imageName+((position*20)+7), "drawable", mContext.getPackageName()));
		
		ImageView imgPreview8 = itemView.findViewById(R.id.imgPreview8);
		
		imgPreview8.setOnClickListener(this);
		
		imgPreview8.setImageResource(mContext.getResources()
				.getIdentifier(imageName+((position*20)+8), "drawable", mContext.getPackageName()));
		
		ImageView imgPreview9 = itemView.findViewById(R.id.imgPreview9);
		
		imgPreview9.setOnClickListener(this);
		
		imgPreview9.setImageResource(mContext.getResources()
				.getIdentifier(imageName+((position*20)+9), "drawable", mContext.getPackageName()));
		
		ImageView imgPreview10 = itemView.findViewById(R.id.imgPreview10);
		
		imgPreview10.setOnClickListener(this);
		
		imgPreview10.setImageResource(mContext.getResources()
				.getIdentifier(imageName+((position*20)+10), "drawable", mContext.getPackageName()));
		
		ImageView imgPreview11 = itemView.findViewById(R.id.imgPreview11);
		
		imgPreview11.setOnClickListener(this);
		
		imgPreview11.setImageResource(mContext.getResources()
				.getIdentifier(imageName+((position*20)+11), "drawable", mContext.getPackageName()));
		
		ImageView imgPreview12 = itemView.findViewById(R.id.imgPreview12);
		
		imgPreview12.setOnClickListener(this);
		
		imgPreview12.setImageResource(mContext.getResources()
				.getIdentifier(imageName+((position*20)+12), "drawable", mContext.getPackageName()));
		
		ImageView imgPreview13 = itemView.findViewById(R.id.imgPreview13);
		
		imgPreview13.setOnClickListener(this);
		
		imgPreview13.setImageResource(mContext.getResources()
				.getIdentifier(imageName+((position*20)+13), "drawable", mContext.getPackageName()));
		
		ImageView imgPreview14 = itemView.findViewById(R.id.imgPreview14);
		
		imgPreview14.setOnClickListener(this);
		
		imgPreview14.setImageResource(mContext.getResources()
				.getIdentifier(imageName+((position*20)+14), "drawable", mContext.getPackageName()));
		
		ImageView imgPreview15 = itemView.findViewById(R.id.imgPreview15);
		
		imgPreview15.setOnClickListener(this);
		
		imgPreview15.setImageResource(mContext.getResources()
				.getIdentifier(imageName+((position*20)+15), "drawable", mContext.getPackageName()));
		
		ImageView imgPreview16 = itemView.findViewById(R.id.imgPreview16);
		
		imgPreview16.setOnClickListener(this);
		
		imgPreview16.setImageResource(mContext.getResources()
				.getIdentifier(imageName+((position*20)+16), "drawable", mContext.getPackageName()));
		
		ImageView imgPreview17 = itemView.findViewById(R.id.imgPreview17);
		
		imgPreview17.setOnClickListener(this);
		
		imgPreview17.setImageResource(mContext.getResources()
				.getIdentifier(imageName+((position*20)+17), "drawable", mContext.getPackageName()));
		
		ImageView imgPreview18 = itemView.findViewById(R.id.imgPreview18);
		
		imgPreview18.setOnClickListener(this);
		
		imgPreview18.setImageResource(mContext.getResources()
				.getIdentifier(imageName+((position*20)+18), "drawable", mContext.getPackageName()));
		
		ImageView imgPreview19 = itemView.findViewById(R.id.imgPreview19);
		
		imgPreview19.setOnClickListener(this);
		
		imgPreview19.setImageResource(mContext.getResources()
				.getIdentifier(imageName+((position*20)+19), "drawable", mContext.getPackageName()));
		
		// The page is attached to the container here, and destroyItem later removes this same view
		// through the returned key.
		container.addView(itemView);
		
		return itemView;
		
	}

	/**
	 * The container is cast to ViewPager, so this adapter works only with a ViewPager as its
	 * container.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View)object);
	}

	@Override
	public void onClick(View view) {
		// Only the slot within the page, 0 to 19, is reported and the page number is not added, so
		// page 0 slot 3 and page 2 slot 3 both report 3.
		switch (view.getId()) {
		case R.id.imgPreview0:
			mViewPagerInterface.onItemClickListener(view, 0);
			break;
		case R.id.imgPreview1:
			mViewPagerInterface.onItemClickListener(view, 1);
			break;
		case R.id.imgPreview2:
			mViewPagerInterface.onItemClickListener(view, 2);
			break;
		case R.id.imgPreview3:
			mViewPagerInterface.onItemClickListener(view, 3);
			break;
		case R.id.imgPreview4:
			mViewPagerInterface.onItemClickListener(view, 4);
			break;
		case R.id.imgPreview5:
			mViewPagerInterface.onItemClickListener(view, 5);
			break;
		case R.id.imgPreview6:
			mViewPagerInterface.onItemClickListener(view, 6);
			break;
		case R.id.imgPreview7:
			mViewPagerInterface.onItemClickListener(view, 7);
			break;
		case R.id.imgPreview8:
			mViewPagerInterface.onItemClickListener(view, 8);
			break;
		case R.id.imgPreview9:
			mViewPagerInterface.onItemClickListener(view, 9);
			break;
		case R.id.imgPreview10:
			mViewPagerInterface.onItemClickListener(view, 10);
			break;
		case R.id.imgPreview11:
			mViewPagerInterface.onItemClickListener(view, 11);
			break;
		case R.id.imgPreview12:
			mViewPagerInterface.onItemClickListener(view, 12);
			break;
		case R.id.imgPreview13:
			mViewPagerInterface.onItemClickListener(view, 13);
			break;
		case R.id.imgPreview14:
			mViewPagerInterface.onItemClickListener(view, 14);
			break;
		case R.id.imgPreview15:
			mViewPagerInterface.onItemClickListener(view, 15);
			break;
		case R.id.imgPreview16:
			mViewPagerInterface.onItemClickListener(view, 16);
			break;
		case R.id.imgPreview17:
			mViewPagerInterface.onItemClickListener(view, 17);
			break;
		case R.id.imgPreview18:
			mViewPagerInterface.onItemClickListener(view, 18);
			break;
		case R.id.imgPreview19:
			mViewPagerInterface.onItemClickListener(view, 19);
			break;

		// Views with any other id are ignored.
		default:
			break;
		}
	}
}
