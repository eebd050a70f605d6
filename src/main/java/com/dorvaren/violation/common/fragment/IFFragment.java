package com.dorvaren.violation.common.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.dorvaren.violation.R;

public class IFFragment extends Fragment {
	private View defaultView;
	
	/**
	 * Unchecked cast to the caller's type. getView() is null before onCreateView and after
	 * onDestroyView.
	 */
	public <T extends View> T findView(int id) {
		return (T) getView().findViewById(id);
	}

	/**
	 * The view must contain default_layout and refresh_btn. The lookup is cached on first use, so
	 * later calls ignore the view argument until the fragment's view is destroyed.
	 */
	public void showNoDataDefaultView(View view) {
		if (defaultView == null) {
			defaultView = (LinearLayout) view.findViewById(R.id.default_layout);
			view.findViewById(R.id.refresh_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRefresh();
				}
			});
		}
		defaultView.setVisibility(View.VISIBLE);
	}
	
	public void hideNoDataDefaultView(View view) {
		if (defaultView == null) {
			defaultView = (LinearLayout) view.findViewById(R.id.default_layout);
			view.findViewById(R.id.refresh_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRefresh();
				}
			});
		}
		defaultView.setVisibility(View.GONE);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cached lookup belongs to the old view; the next view is looked up again.
		defaultView = null;
	}

	/**
	 * Called by refresh_btn; subclasses override it to reload.
	 */
	public void onRefresh() {}
}
