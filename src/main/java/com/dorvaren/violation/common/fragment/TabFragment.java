/*
 * Tab page that starts as an empty container and inflates its tab's real layout the first time it
 * becomes current. attachTabData must be called before onCurrent, because loading reads
 * tabData.layoutId. setState must be called before isCurrent. onInit runs once for each created
 * view, right after the layout loads.
 */
package com.dorvaren.violation.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvaren.violation.R;

public class TabFragment extends com.dorvaren.violation.common.fragment.IFFragment {
	private State state;
	public void setState(State state) {
		this.state = state;
	}

	private Tab tabData;
	
	protected final boolean isCurrent() {
		return state.isCurrent(this);
	}
	public void onCurrent() {
		
		// loadRealLayout fails while getView() is still null, so loaded stays false and a later
		// onCurrent tries again.
		if (!loaded && loadRealLayout()) {
			loaded = true;
			onInit();
		}
	}
	public void onCurrentTabClicked() {
	}
	
	public void onCurrentScrolled() {
	}
	public void onCurrentTabDoubleTap() {
	}
	public void onLeave() {
	}
	public void onInit() {}
	
	private boolean loaded = false;
	protected boolean inited() {
		
		return loaded;
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main_tab_fragment_container, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A new view starts as the empty container again, so the next onCurrent loads into it.
		loaded = false;
	}
	
	public void attachTabData(Tab tab) {
		this.tabData = tab;
	}

	private boolean loadRealLayout() {
		
		// The root comes from main_tab_fragment_container, inflated in onCreateView. It is cast to
		// ViewGroup, so that layout's root must be one.
		ViewGroup container = (ViewGroup) getView();
		if (container != null) {
			// Clearing first means the tab layout replaces the container's contents instead of
			// being appended to them.
			container.removeAllViewsInLayout();
			View.inflate(container.getContext(), tabData.layoutId, container);
		}

		return container != null;
	}

	public static interface State {
		public boolean isCurrent(TabFragment fragment);
	}

}
