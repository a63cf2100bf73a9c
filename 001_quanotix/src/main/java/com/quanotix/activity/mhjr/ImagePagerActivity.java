/*
 * Full-screen pager over image paths passed in the intent. Each page is a new ImageView loaded
 * through ImageManager, and the pager opens on the requested index.
 */
package com.quanotix.activity.mhjr;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quanotix.activity.BaseActivity;
import com.quanotix.manager.ImageManager;
import com.quanotix.manager.PersonUtils;
import com.quanotix.yumanjinrong.R;

import java.util.List;

/**
 * 项目图片：翻看 list_img 中的图片，从第 tag 张开始
 */
public class ImagePagerActivity extends BaseActivity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_image_pager);
		super.onCreate(savedInstanceState);
		// Must be a serializable List<String>; its size fixes the page count.
		final List<String> images = (List<String>) getIntent().getSerializableExtra("list_img");
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so an identity
				// comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImagePagerActivity.this);
				// Each stored path is turned into a loadable address by PersonUtils.getImgPath
				// before the image is requested.
				ImageManager.getInstance().displayImage(PersonUtils.getImgPath(images.get(position)), image,
						ImageManager.getViewsHeadOptions());
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removing the view here keeps only the pages the ViewPager still holds attached
				// to the container.
				container.removeView((View) object);
			}
		});
		// Set after the adapter so the index refers to real pages; an absent "tag" opens the first
		// image.
		pager.setCurrentItem(getIntent().getIntExtra("tag", 0));
	}
}
