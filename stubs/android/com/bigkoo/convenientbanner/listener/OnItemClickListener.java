// Stand-in for the ConvenientBanner library (com.bigkoo:convenientbanner 2.0.x), which no
// registry here serves: click on a banner page.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {

    void onItemClick(int position);
}
