/*
 * Shows a swipeable pager of images built from the "bigPics" string array in the launching intent,
 * starting at the "index" extra. A "current/total" counter follows the pager. onCreate builds one
 * view per entry and hands the list to BigViewListAdapter. It then selects the start page and
 * registers a page listener that rewrites the counter. onClick finishes the activity when the view
 * with id back is clicked.
 */
package com.dorvaren.violation.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorvaren.violation.R;
import com.dorvaren.violation.common.adapter.BigViewListAdapter;
import com.dorvaren.violation.common.utils.FileTypeUtils;
import com.dorvaren.violation.common.view.BigImageView;
import com.dorvaren.violation.common.view.FileImageView;
import com.dorvaren.violation.main.activity.BaseActivity;

import java.util.ArrayList;

// 图片浏览器，显示多张图片
public class BigViewListActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private BigViewListAdapter adapter;
    private ArrayList<View> viewList;
    private TextView item_count;
    /**
     * Zero-based start page read from the intent; the counter shows it plus one.
     */
    private int index=0;
    private boolean isDoHttp=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_view_list);
        viewPager=(ViewPager)findViewById(R.id.view_pager);
        item_count=(TextView)findViewById(R.id.item_count);
        viewList=new ArrayList<>();
        // Precondition: the intent carries "bigPics"; without it this array is null and the loop
        // below throws. It is final so the page listener can read its length.
        final String[] bigPics=getIntent().getStringArrayExtra("bigPics");
        index=getIntent().getIntExtra("index",0);
        for(int i=0;i<bigPics.length;i++){
            ImageView imageView;
            // Entries for which FileTypeUtils.isOfficeFile returns true get a FileImageView, all
            // others a BigImageView, one view per entry in array order, so page positions match
            // array indices.
            boolean isOffice= FileTypeUtils.isOfficeFile(bigPics[i],this);
            if(isOffice){
                imageView=new FileImageView(this,bigPics[i]);
            }else{
                imageView=new BigImageView(this,bigPics[i]);
            }
            viewList.add(imageView);
        }
        adapter=new BigViewListAdapter(viewList,this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(index);
        // The counter is one-based: index 2 with five entries shows "3/5".
        item_count.setText((index+1)+"/"+bigPics.length);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                item_count.setText((position+1)+"/"+bigPics.length);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
               this.finish();
                break;
            default:
                break;
        }
    }
}
