/*
 * Runs a five-tab bottom bar, swapping child pages in R.id.fragment_container of the fragment
 * manager this fragment belongs to. Each tab container's click calls OnTabSelected with its tag.
 * That method finds every page by tag, creates the chosen one on first use (IndexFragment,
 * FaDanFragment, NianJianFragment, VipFragment, MyFragment) or shows it, hides the other existing
 * pages, sets the activity title and highlights the chosen label, all in one transaction. Pages
 * are hidden rather than removed, so each keeps its state between switches. currentPage holds the
 * shown tag and turns repeat selections into no-ops; init resets it and selects tab_one each time
 * the view is created.
 */
package com.dorvaren.violation.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dorvaren.violation.R;
import com.dorvaren.violation.common.fragment.IFFragment;
import com.dorvaren.violation.main.activity.BaseActivity;

/*
 * The base fragment container of Tabs
 * */
public class TabsFragment extends IFFragment {

    /**
     * Host cast to BaseActivity in onCreateView; OnTabSelected uses it to set the title for each
     * tab.
     */
    private BaseActivity activity;

    /**
     * Page references, reloaded from the fragment manager at the start of every OnTabSelected
     * call; between calls they only hold the result of the last lookup and are not read anywhere
     * else.
     */
    Fragment tab_one_fragment, tab_two_fragment, tab_three_fragment, tab_four_fragment, tab_five_fragment;

    /**
     * Tab icons; every branch sets each of them to its _normal image, so the icon does not mark
     * the selection.
     */
    ImageView tab_one_iv, tab_two_iv, tab_three_iv, tab_four_iv, tab_five_iv;

    /**
     * Tab labels; the selected one gets system_text_color_22 and the other four
     * system_text_color_11, which is the only cue of selection in the bar itself.
     */
    TextView tab_one_tv, tab_two_tv, tab_three_tv, tab_four_tv, tab_five_tv;

    /**
     * Clickable tab containers; each passes its own fixed tag to OnTabSelected.
     */
    LinearLayout tab_onebg, tab_twobg, tab_threebg, tab_fourbg, tab_fivebg;


    /**
     * Tag of the page now shown, "" before any selection; it survives configuration changes
     * because the instance is retained.
     */
    private String currentPage = "";//current page 


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (BaseActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_toolbar, container, false);
        init(view);
        return view;
    }

    /**
     * Results pass straight to the base implementation; the tabs do nothing with them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retained across configuration changes: fields like currentPage survive while
        // onCreateView inflates and looks up new views.
        setRetainInstance(true);
    }

    /**
     * @param view init view render
     */
    void init(View view) {
        // All ten views must be found before the OnTabSelected call at the end of init, which sets
        // icons and colours on every one of them.
        tab_one_iv = (ImageView) view.findViewById(R.id.tab_one_iv);
        tab_two_iv = (ImageView) view.findViewById(R.id.tab_two_iv);
        tab_three_iv = (ImageView) view.findViewById(R.id.tab_three_iv);
        tab_four_iv = (ImageView) view.findViewById(R.id.tab_four_iv);
        tab_five_iv = (ImageView) view.findViewById(R.id.tab_five_iv);

        tab_one_tv = (TextView) view.findViewById(R.id.tab_one_tv);
        tab_two_tv = (TextView) view.findViewById(R.id.tab_two_tv);
        tab_three_tv = (TextView) view.findViewById(R.id.tab_three_tv);
        tab_four_tv = (TextView) view.findViewById(R.id.tab_four_tv);
        tab_five_tv = (TextView) view.findViewById(R.id.tab_five_tv);


        // The tag strings passed here must match the literals OnTabSelected branches on and the
        // tags its pages are added under.
        tab_onebg = (LinearLayout) view.findViewById(R.id.tab_onebg);
        tab_onebg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnTabSelected("tab_one");
            }
        });
        tab_twobg = (LinearLayout) view.findViewById(R.id.tab_twobg);
        tab_twobg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnTabSelected("tab_two");
            }
        });
        tab_threebg = (LinearLayout) view.findViewById(R.id.tab_threebg);
        tab_threebg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnTabSelected("tab_three");
            }
        });
        tab_fourbg = (LinearLayout) view.findViewById(R.id.tab_fourbg);
        tab_fourbg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnTabSelected("tab_four");
            }
        });
        tab_fivebg = (LinearLayout) view.findViewById(R.id.tab_fivebg);
        tab_fivebg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnTabSelected("tab_five");
            }
        });
        // tab_one is the default tab whenever the view is created. The retained currentPage is
        // cleared first, so the new tab views are styled and the title set even if it was tab_one.
        currentPage = "";
        OnTabSelected("tab_one");
    }

    /**
     * Takes one of the five tag literals used in init. A tag matching no branch changes nothing
     * but still begins and commits an empty transaction.
     */
    public void OnTabSelected(String tabtag) {
        // Re-selecting the shown tab returns before any lookup or transaction, e.g. tapping
        // tab_two twice runs the body only once.
        if (tabtag.equals(currentPage))
            return;

        // A single transaction gathers the add or show of the chosen page and the hides of the
        // rest; nothing is applied until commit at the end.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Looking pages up by tag, rather than trusting the fields, finds pages added by earlier
        // calls or restored by the fragment manager, so a page is reused instead of added twice.
        tab_one_fragment = getFragmentManager().findFragmentByTag("tab_one");
        tab_two_fragment = getFragmentManager().findFragmentByTag("tab_two");
        tab_three_fragment = getFragmentManager().findFragmentByTag("tab_three");
        tab_four_fragment = getFragmentManager().findFragmentByTag("tab_four");
        tab_five_fragment = getFragmentManager().findFragmentByTag("tab_five");
        // Trace from tab_three to tab_one: the title becomes tab_one_msg, the existing
        // IndexFragment is shown or a new one added under "tab_one", NianJianFragment is hidden,
        // and tab_one's label turns system_text_color_22.
        if (tabtag == "tab_one") {
            activity.setTitle(getResources().getString(R.string.tab_one_msg));
            currentPage = "tab_one";
            // The tag given to add is the same string the lookups search for; changing either
            // would create a fresh page on every selection.
            if (tab_one_fragment == null) {
                tab_one_fragment = new IndexFragment();
                transaction.add(R.id.fragment_container, tab_one_fragment, "tab_one");
            } else
                transaction.show(tab_one_fragment);
            // Only pages already created are hidden; tabs never opened have no fragment yet and
            // are skipped.
            if (tab_two_fragment != null)
                transaction.hide(tab_two_fragment);
            if (tab_three_fragment != null)
                transaction.hide(tab_three_fragment);
            if (tab_four_fragment != null)
                transaction.hide(tab_four_fragment);
            if (tab_five_fragment != null)
                transaction.hide(tab_five_fragment);

            // All five icons and labels are set in each branch, so the previous highlight is
            // cleared without knowing which tab held it.
            tab_one_iv.setImageResource(R.mipmap.tab_one_normal);
            tab_one_tv.setTextColor(getResources().getColor(R.color.system_text_color_22));

            tab_two_iv.setImageResource(R.mipmap.tab_two_normal);
            tab_two_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
            tab_three_iv.setImageResource(R.mipmap.tab_three_normal);
            tab_three_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
            tab_four_iv.setImageResource(R.mipmap.tab_four_normal);
            tab_four_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
            tab_five_iv.setImageResource(R.mipmap.tab_five_normal);
            tab_five_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
        } else if (tabtag == "tab_two") {
            activity.setTitle(getResources().getString(R.string.tab_two_msg));
            currentPage = "tab_two";
            if (tab_two_fragment == null) {
                tab_two_fragment = new FaDanFragment();
                transaction.add(R.id.fragment_container, tab_two_fragment, "tab_two");
            } else
                transaction.show(tab_two_fragment);
            if (tab_one_fragment != null)
                transaction.hide(tab_one_fragment);
            if (tab_three_fragment != null)
                transaction.hide(tab_three_fragment);
            if (tab_four_fragment != null)
                transaction.hide(tab_four_fragment);
            if (tab_five_fragment != null)
                transaction.hide(tab_five_fragment);

            tab_one_iv.setImageResource(R.mipmap.tab_one_normal);
            tab_one_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));

            tab_two_iv.setImageResource(R.mipmap.tab_two_normal);
            tab_two_tv.setTextColor(getResources().getColor(R.color.system_text_color_22));
            tab_three_iv.setImageResource(R.mipmap.tab_three_normal);
            tab_three_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
            tab_four_iv.setImageResource(R.mipmap.tab_four_normal);
            tab_four_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
            tab_five_iv.setImageResource(R.mipmap.tab_five_normal);
            tab_five_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
        } else if (tabtag == "tab_three") {
            activity.setTitle(getResources().getString(R.string.tab_three_msg));
            currentPage = "tab_three";
            if (tab_three_fragment == null) {
                tab_three_fragment = new NianJianFragment();
                transaction.add(R.id.fragment_container, tab_three_fragment, "tab_three");
            } else
                transaction.show(tab_three_fragment);
            if (tab_one_fragment != null)
                transaction.hide(tab_one_fragment);
            if (tab_two_fragment != null)
                transaction.hide(tab_two_fragment);
            if (tab_four_fragment != null)
                transaction.hide(tab_four_fragment);
            if (tab_five_fragment != null)
                transaction.hide(tab_five_fragment);

            tab_one_iv.setImageResource(R.mipmap.tab_one_normal);
            tab_one_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));

            tab_two_iv.setImageResource(R.mipmap.tab_two_normal);
            tab_two_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
            tab_three_iv.setImageResource(R.mipmap.tab_three_normal);
            tab_three_tv.setTextColor(getResources().getColor(R.color.system_text_color_22));
            tab_four_iv.setImageResource(R.mipmap.tab_four_normal);
            tab_four_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
            tab_five_iv.setImageResource(R.mipmap.tab_five_normal);
            tab_five_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
        } else if (tabtag == "tab_four") {
            activity.setTitle(getResources().getString(R.string.tab_four_msg));
            currentPage = "tab_four";
            if (tab_four_fragment == null) {
                tab_four_fragment = new VipFragment();
                transaction.add(R.id.fragment_container, tab_four_fragment, "tab_four");
            } else {
                transaction.show(tab_four_fragment);
            }
            if (tab_one_fragment != null)
                transaction.hide(tab_one_fragment);
            if (tab_two_fragment != null)
                transaction.hide(tab_two_fragment);
            if (tab_three_fragment != null)
                transaction.hide(tab_three_fragment);
            if (tab_five_fragment != null)
                transaction.hide(tab_five_fragment);

            tab_one_iv.setImageResource(R.mipmap.tab_one_normal);
            tab_one_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
            tab_two_iv.setImageResource(R.mipmap.tab_two_normal);
            tab_two_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
            tab_three_iv.setImageResource(R.mipmap.tab_three_normal);
            tab_three_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
            tab_four_iv.setImageResource(R.mipmap.tab_four_normal);
            tab_four_tv.setTextColor(getResources().getColor(R.color.system_text_color_22));
            tab_five_iv.setImageResource(R.mipmap.tab_five_normal);
            tab_five_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
        } else if (tabtag == "tab_five") {
            activity.setTitle(getResources().getString(R.string.tab_five_msg));
            currentPage = "tab_five";
            if (tab_five_fragment == null) {
                tab_five_fragment = new MyFragment();
                transaction.add(R.id.fragment_container, tab_five_fragment, "tab_five");
            } else
                transaction.show(tab_five_fragment);
            if (tab_one_fragment != null)
                transaction.hide(tab_one_fragment);
            if (tab_two_fragment != null)
                transaction.hide(tab_two_fragment);
            if (tab_three_fragment != null)
                transaction.hide(tab_three_fragment);
            if (tab_four_fragment != null)
                transaction.hide(tab_four_fragment);

            tab_one_iv.setImageResource(R.mipmap.tab_one_normal);
            tab_one_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
            tab_two_iv.setImageResource(R.mipmap.tab_two_normal);
            tab_two_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
            tab_three_iv.setImageResource(R.mipmap.tab_three_normal);
            tab_three_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
            tab_four_iv.setImageResource(R.mipmap.tab_four_normal);
            tab_four_tv.setTextColor(getResources().getColor(R.color.system_text_color_11));
            tab_five_iv.setImageResource(R.mipmap.tab_five_normal);
            tab_five_tv.setTextColor(getResources().getColor(R.color.system_text_color_22));
        }
        // commit schedules the transaction on the manager rather than running it at once;
        // currentPage and the tab styling are already updated by then.
        transaction.commit();
    }
}
