/*
 * Full-screen viewer for a list of image paths passed through the intent. MyImageAdapter draws the
 * images and closes the viewer on a tap. The activity also listens to page changes and updates an
 * "n/total" counter and a file-name caption for the current page.
 */
package com.syterio.cityexpress.orderDetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.syterio.cityexpress.LogUtil;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.BaseActivity;
import com.syterio.cityexpress.adapter.MyImageAdapter;
import com.syterio.cityexpress.widget.HackyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private HackyViewPager viewPager;
    private TextView nameText;
    private TextView indexText;
    private List<String> urls ;

    /**
     * The url list and start position go in as extras; onCreate reads them back under the same
     * keys.
     */
    public static void start(Activity activity,ArrayList<String> urls,int position){
        Intent intent = new Intent(activity,PhotoActivity.class);
        intent.putStringArrayListExtra("url",urls);
        intent.putExtra("CurrentItem",position);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_brower);
        viewPager = (HackyViewPager) findViewOf(R.id.viewpager);
        nameText= (TextView) findViewOf(R.id.tv_name);
        indexText= (TextView) findViewOf(R.id.tv_index);
        urls = getIntent().getStringArrayListExtra("url");
        // A tap on any image logs its position and closes the viewer.
        MyImageAdapter imageAdapter = new MyImageAdapter(urls, new MyImageAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(View view, int position) {
                LogUtil.error("onItemClick","position="+position);
                finish();
            }
        });
        viewPager.setAdapter(imageAdapter);
        viewPager.addOnPageChangeListener(this);
        int position = getIntent().getIntExtra("CurrentItem",0);
        // An out-of-range start position is ignored and the pager stays on its first page.
        if (position >= 0 && position < imageAdapter.getCount())
            viewPager.setCurrentItem(position);
        // The pager reports no change for the page it starts on, so that page's caption is set here.
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The counter is 1-based: position 0 of 3 paths shows "1/3". With no list it shows the
        // position followed by "/-".
        if(urls!=null) {
            int photoSize = urls.size();
            indexText.setText(position+1 + "/" + photoSize);
            if (position >= 0 && position < photoSize) {
                String url = urls.get(position);
                // A caption appears only when the path names an existing local file. Remote URLs
                // or missing files leave the caption empty.
                File file = new File(url);
                if (file.exists()) {
                    nameText.setText(file.getName());
                    return;
                }
            }
        }else
            indexText.setText(position+1 + "/-");
        nameText.setText("");
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
