/*
 * Lists every heat of a match as a stack of heat views in a scroll view. Tapping a heat collapses
 * the others and swaps its collapsed view for an expanded one, or swaps it back, so at most one
 * heat is expanded. heatViews and the layout's children are kept at matching positions. The
 * expanded view's callbacks pass through a listener bound to that heat and go on to the match
 * listener. setMatch must be called before onCreateView, which reads the match's heats.
 */
package pl.fentetia.speedway.programme.activities.match.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import pl.fentetia.speedway.programme.R;
import pl.fentetia.speedway.programme.entities.Heat;
import pl.fentetia.speedway.programme.entities.HeatRider;
import pl.fentetia.speedway.programme.entities.Helmet;
import pl.fentetia.speedway.programme.entities.Match;

public class HeatsFragment extends Fragment {

	private Match match;
	private ScrollView heatsView;
	private MatchListenerIface match_listener;
	private List<HeatView> heatViews = new ArrayList<HeatView>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		heatsView = (ScrollView) inflater.inflate(
				R.layout.match_heats_view, container, false);
		LinearLayout layout = heatsView.findViewById(R.id.match_heats_view);
		
		// Cleared so a recreated view does not keep heat views from the previous one.
		heatViews.clear();
		for(int i = 0; i < match.getHeats().size(); ++i) {
			HeatView heatView = new CollapsedHeatView(getActivity());
			heatView.setHeat(match, match.getHeats().get(i));
			heatView.setOnClickListener(new HeatItemClickListener(i));
			heatView.refresh();
			heatViews.add(heatView);
			
			layout.addView(heatView);
		}

		return heatsView;
	}
	
	public void setMatch(Match match) {
		this.match = match;
	}
	
	public void setMatchListener(MatchListenerIface match_listener) {
		this.match_listener = match_listener;
	}

	public void refresh() {
		for(HeatView h : heatViews)
			h.refresh();
	}
	
	public void collapseHeat(int pos) {
		// A heat that is already collapsed is left as it is.
		if(!heatViews.get(pos).isExpanded()) return;
		
		LinearLayout layout = heatsView.findViewById(R.id.match_heats_view);
		
		HeatView heatView = new CollapsedHeatView(getActivity());
		
		heatViews.remove(pos);
		
		// The heat at pos is layout child pos + 1; expandHeat swaps views with the same offset.
		layout.removeViewAt(pos + 1);
		
		heatView.setHeat(match, match.getHeats().get(pos));
		heatView.setOnClickListener(new HeatItemClickListener(pos));
		heatView.refresh();
		heatViews.add(pos, heatView);
		
		layout.addView(heatView, pos + 1);
	}
	
	public void expandHeat(int pos) {
		if(heatViews.get(pos).isExpanded()) return;
		// Collapsing every heat first keeps only one expanded; collapseHeat skips those already
		// collapsed.
		for(int i = 0; i < heatViews.size(); ++i) 
			collapseHeat(i);

		LinearLayout layout = heatsView.findViewById(R.id.match_heats_view);
		
		final ExpandedHeatView heatView = new ExpandedHeatView(getActivity());
		heatViews.remove(pos);
		
		layout.removeViewAt(pos + 1);
		
		heatView.setHeat(match, match.getHeats().get(pos));
		heatView.setHeatListener(new HeatHelmetsListener(match.getHeats().get(pos)));
		heatView.setOnClickListener(new HeatItemClickListener(pos));
		heatView.refresh();
		
		heatViews.add(pos, heatView);
		
		layout.addView(heatView, pos + 1);
		
		// Posted so it runs after layout, when the new view's bottom is known; if that bottom is
		// below the visible area, the scroll view scrolls just far enough to show it.
		heatView.post(new Runnable() {
			@Override
			public void run() {
				if(heatsView.getScrollY() + heatsView.getBottom() < heatView.getBottom()) {
					heatsView.scrollTo(0, heatView.getBottom() - heatsView.getBottom());
				}
			}
		});
	}
	
	private class HeatHelmetsListener implements HeatListener {
		
		private Heat heat;
		
		public HeatHelmetsListener(Heat heat) {
			this.heat = heat;
		}
		
		@Override
		public void onHeatClear() {
			if(match_listener != null)
				match_listener.onHeatClear(heat);
		}

		@Override
		public void onHeatSetTimeClicked() {
			if(match_listener != null)
				match_listener.onHeatSetTimeClicked(heat);
		}
		
		@Override
		public void onRiderClicked(HeatRider rider) {
			if(match_listener != null)
				match_listener.onHeatRiderOptionsClicked(heat, rider);
		}
		
		@Override
		public void onScrollDisallow(boolean isDisallowed) {
			// Lets a helmet drag inside the expanded heat stop the scroll view from taking over
			// the touch.
			heatsView.requestDisallowInterceptTouchEvent(isDisallowed);
		}
		
		@Override
		public void onReorder(List<Helmet> colors) {
			if(match_listener != null)
				match_listener.onReorder(heat, colors);
		}

	}
	
	private class HeatItemClickListener implements View.OnClickListener {
		
		/**
		 * Fixed heat index this listener toggles; it stays valid because swapped views keep their
		 * position.
		 */
		private int pos;
		
		public HeatItemClickListener(int position) {
			pos = position;
		}
		
		@Override
		public void onClick(View v) {
			if(heatViews.get(pos).isExpanded())
				collapseHeat(pos);
			else
				expandHeat(pos);
		}

	}
}
