// Stand-in for the ConvenientBanner library (com.bigkoo:convenientbanner 2.0.x), which no
// registry here serves: makes a Holder for each banner page.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H> {

    H createHolder();
}
