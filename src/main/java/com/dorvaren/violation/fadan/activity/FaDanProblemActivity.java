/*
 * Shows four collapsible help entries. Tapping an entry's image toggles its text between visible
 * and gone and swaps the icon. Each entry's open or closed state lives in its image's tag as the
 * string "1" or "2". Integer.valueOf throws on a null or non-numeric tag, so every image needs a
 * numeric string tag before its first tap.
 */
package com.dorvaren.violation.fadan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvaren.violation.R;
import com.dorvaren.violation.main.activity.BaseActivity;

public class FaDanProblemActivity extends BaseActivity {

    /**
     * Each image is paired by name with the text it shows or hides.
     */
    private ImageView tips_one_image,tips_two_image,tips_three_image,tips_four_image;
    private TextView tips_one,tips_two,tips_three,tips_four;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fa_dan_problem,true);

        tips_one_image = (ImageView) findViewById(R.id.tips_one_image);
        tips_two_image = (ImageView) findViewById(R.id.tips_two_image);
        tips_three_image = (ImageView) findViewById(R.id.tips_three_image);
        tips_four_image = (ImageView) findViewById(R.id.tips_four_image);

        tips_one = (TextView) findViewById(R.id.tips_one);
        tips_two = (TextView) findViewById(R.id.tips_two);
        tips_three = (TextView) findViewById(R.id.tips_three);
        tips_four = (TextView) findViewById(R.id.tips_four);

        tips_one_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag "1" expands: it sets "2", shows icon gd9 and reveals the text. Any other
                // number collapses and sets "1", so a tag of "3" would also collapse on the first
                // tap.
                if(Integer.valueOf((String) tips_one_image.getTag()) == 1) {
                    tips_one_image.setTag("2");
                    tips_one_image.setImageResource(R.mipmap.gd9);

                    tips_one.setVisibility(View.VISIBLE);
                }else {
                    tips_one_image.setTag("1");
                    tips_one_image.setImageResource(R.mipmap.gd2);
                    tips_one.setVisibility(View.GONE);
                }
            }
        });
        // The second, third and fourth entries repeat the first entry's toggle with their own
        // image and text.
        tips_two_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Integer.valueOf((String) tips_two_image.getTag()) == 1) {
                    tips_two_image.setTag("2");
                    tips_two_image.setImageResource(R.mipmap.gd9);

                    tips_two.setVisibility(View.VISIBLE);
                }else {
                    tips_two_image.setTag("1");
                    tips_two_image.setImageResource(R.mipmap.gd2);
                    tips_two.setVisibility(View.GONE);
                }
            }
        });
        tips_three_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Integer.valueOf((String) tips_three_image.getTag()) == 1) {
                    tips_three_image.setTag("2");
                    tips_three_image.setImageResource(R.mipmap.gd9);

                    tips_three.setVisibility(View.VISIBLE);
                }else {
                    tips_three_image.setTag("1");
                    tips_three_image.setImageResource(R.mipmap.gd2);
                    tips_three.setVisibility(View.GONE);
                }
            }
        });
        tips_four_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Integer.valueOf((String) tips_four_image.getTag()) == 1) {
                    tips_four_image.setTag("2");
                    tips_four_image.setImageResource(R.mipmap.gd9);

                    tips_four.setVisibility(View.VISIBLE);
                }else {
                    tips_four_image.setTag("1");
                    tips_four_image.setImageResource(R.mipmap.gd2);
                    tips_four.setVisibility(View.GONE);
                }
            }
        });
    }
}
