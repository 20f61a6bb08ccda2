/*
 * Shows one team of a match as a collapsible block. The block has a header with the team name and
 * score, and one row per rider with a cell for each heat result. setTeam must run first: it stores
 * the match and team number and inflates one row per rider number. refresh then fills those rows,
 * in ranking order when the matching setting is on. The order chosen there is kept in
 * rider_numbers, and the row click listeners read it at tap time, so a tap reports whichever rider
 * the row currently shows.
 */
package pl.fentetia.speedway.programme.activities.match.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.fentetia.speedway.programme.R;
import pl.fentetia.speedway.programme.activities.main.Settings;
import pl.fentetia.speedway.programme.entities.HeatRider;
import pl.fentetia.speedway.programme.entities.HeatRiderResult;
import pl.fentetia.speedway.programme.entities.Match;
import pl.fentetia.speedway.programme.entities.Rider;

public class TeamView extends LinearLayout {
	
    private MatchListenerIface match_listener;
	private Match match;
	private Integer team_nr;
    /**
     * Riders in the order used by the last refreshRiders call. It is indexed by row position and
     * stays null until the first refresh.
     */
    private List<Integer> rider_numbers;
    /**
     * Rows indexed by display position, not by rider number. They are created once in setTeam and
     * reused by every refresh.
     */
    private List<LinearLayout> team_rider_views = new ArrayList<LinearLayout>();
    
    private LinearLayout team_name_view;
    private LinearLayout team_riders_view;
    
    public TeamView(Context context) {
        super(context);
        init();
    }
    
    public TeamView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.match_team_view, this);
        this.team_name_view = this.findViewById(R.id.match_riders_team_name_view);
        this.team_riders_view = this.findViewById(R.id.match_riders_team_riders_view);
        
        // Tapping the header toggles the rider list between VISIBLE and GONE. GONE also frees its
        // space in the layout.
        this.team_name_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (team_riders_view.getVisibility() == View.VISIBLE) {
					team_riders_view.setVisibility(View.GONE);
				} else {
					team_riders_view.setVisibility(View.VISIBLE);
				}
			}
		});
    }

    public void setTeam(Match match, Integer team_nr) {
    	this.match = match;
    	this.team_nr = team_nr;
        LayoutInflater inflater = LayoutInflater.from(getContext());
    	
		// The row count comes from the team's rider numbers at this point. Each listener gets the
		// row position i, so the rider behind a row can change after a re-sort.
		for(int i=0; i < this.match.getTeamRiderNumbers(team_nr).size(); i++) {
            LinearLayout rider_view = (LinearLayout) inflater.inflate(R.layout.match_rider_view, null);
            rider_view.findViewById(R.id.match_rider_handle).setOnClickListener(new ChangeRiderListener(i));
            this.team_rider_views.add(rider_view);
		    this.team_riders_view.addView(rider_view);
		}
    }
    
    public void setMatchListener(MatchListenerIface match_listener) {
        this.match_listener = match_listener;
    }

    public void refresh() {
        this.refreshTeamHeader();
        this.refreshRiders();
    }

    private void refreshTeamHeader() {
        // With one team the header is hidden and no name or score is set.
        if (match.getTeamCount() == 1) {
        	
            this.team_name_view.setVisibility(View.GONE);
            
        } else {

            String team_name = match.getTeam(this.team_nr).getName();
            ((TextView)team_name_view.findViewById(R.id.match_riders_team_name_header)).setText(team_name);
                
            // The score is the match result after the last heat number. SparseIntArray.get returns
            // 0 when the team number has no entry.
            SparseIntArray result = match.getMatchResult(match.getHeatsNumber());
            ((TextView)team_name_view.findViewById(R.id.match_riders_team_result)).setText(String.valueOf(result.get(this.team_nr)));
        }
        
    }
    
    private void refreshRiders() {
    	
    	// Single-team and multi-team matches use separate setting keys. Either key switches the
    	// row order from plain numbering to the team ranking.
    	if (match.getTeamCount() == 1) {
    		if (Settings.isActive("sort_riders_individual")) {
    			this.rider_numbers = match.getTeamRiderRanking(this.team_nr);
    		} else {
    			this.rider_numbers = match.getTeamRiderNumbers(this.team_nr);
    		}
    	} else {
    		if (Settings.isActive("sort_riders_team")) {
    			this.rider_numbers = match.getTeamRiderRanking(this.team_nr);
    		} else {
    			this.rider_numbers = match.getTeamRiderNumbers(this.team_nr);
    		}
    	}

    	// Each rider index needs an existing row in team_rider_views, so the list must not hold
    	// more riders than setTeam created rows.
    	for(int rider_index=0; rider_index<rider_numbers.size(); rider_index++) {

    		Integer rider_nr = rider_numbers.get(rider_index);
    		Rider rider = match.getRider(rider_nr);
    		LinearLayout rider_view = this.team_rider_views.get(rider_index);
            LinearLayout result_view = rider_view.findViewById(R.id.match_rider_results_view);
    		List<HeatRider> rider_heats = match.getRiderHeats(rider_nr, false);
    		Integer score = match.getRiderTotalResult(rider_nr);

            TextView rider_number_view = rider_view.findViewById(R.id.match_rider_number);
            rider_number_view.setText(match.getRiderDisplayedNumber(rider_nr)+".");
            // Riders with a negative id get grey number and name text (100,100,100); all others
            // get white.
            if (rider.getId() < 0) {
                rider_number_view.setTextColor(Color.rgb(100, 100, 100));
            } else {
                rider_number_view.setTextColor(Color.rgb(255, 255, 255));
            }
            
            TextView rider_name_view = rider_view.findViewById(R.id.match_rider_name);
            
            rider_name_view.setText(rider.getDisplayedName());
            if (rider.getId() < 0) {
            	rider_name_view.setTextColor(Color.rgb(100, 100, 100));
            } else {
            	rider_name_view.setTextColor(Color.rgb(255, 255, 255));
            }
    		
    		((TextView)rider_view.findViewById(R.id.match_rider_result_total)).setText(String.valueOf(score));
    		
    		

    		// zmiana ilości heatow 
    		if (result_view.getChildCount() > rider_heats.size()) {
    			
    			// A row always keeps at least five cells and grows beyond five to fit all heats.
    			// With 7 cells and 3 heats, cells 5 and 6 are removed, leaving 5. With 7 cells and
    			// 6 heats, one cell is removed. With 4 cells and 3 heats, the else branch adds one
    			// cell to reach 5.
    			if (rider_heats.size()>=5) {
    				result_view.removeViews(rider_heats.size(), result_view.getChildCount()-rider_heats.size());	
    			} else {
    				result_view.removeViews(5, result_view.getChildCount()-5);
    			}
    			
    		} else {
    			while (result_view.getChildCount() < Math.max(rider_heats.size(), 5)) {
    				LayoutInflater inflater = LayoutInflater.from(getContext());
    				result_view.addView(inflater.inflate(R.layout.match_rider_result, null));
    			}
    		}
    		
    		// wyswietlanie heatow i wyników
    		for(int i=0; i < result_view.getChildCount(); i++) {

    			View view = result_view.getChildAt(i);
    			ImageView image_view = view.findViewById(R.id.match_rider_result_image);
    			TextView text_view = view.findViewById(R.id.match_rider_result_value);

    			if (i < rider_heats.size()) {
    				
    				HeatRider heat_rider = rider_heats.get(i);
    				HeatRiderResult result = heat_rider.getRiderResult(rider_nr);

    				// A missing result object or a null result value both show as an empty cell.
    				if (result==null || result.getResult()==null) {
    					text_view.setText("");
    				} else {
    					text_view.setText(result.getFormatedString());
    				}
    				

    				// With helmet colours on, the cell background takes the rider's colour in that
    				// heat and the text is black. A colour not among the four cases leaves the
    				// image the cell last had.
    				if (Settings.isActive("helmet_color")) {
    					text_view.setTextColor(Color.rgb(0, 0, 0));
				    	
    					switch (heat_rider.getColor()) {
			    			case RED:    image_view.setImageResource(R.drawable.match_rider_result_rectangle_red);    break;
			    			case BLUE:   image_view.setImageResource(R.drawable.match_rider_result_rectangle_blue);   break;
			    			case YELLOW: image_view.setImageResource(R.drawable.match_rider_result_rectangle_yellow); break;
			    			case WHITE:  image_view.setImageResource(R.drawable.match_rider_result_rectangle_white);  break;
    					}
				    	
    				} else {
				    	// With helmet colours off, red text marks a result entered for a heat that
				    	// is not yet finished. Every other result, including an empty one, is
				    	// drawn in white.
				    	if (result!=null && result.getResult()!=null && result.isHeatFinished()==false) {
				    		text_view.setTextColor(Color.rgb(0xff, 0x24, 0x24));
				    	} else {
				    		text_view.setTextColor(Color.rgb(0xff, 0xff, 0xff));
				    	}
				    	image_view.setImageResource(R.drawable.match_rider_result_rectangle);
    				}
    				
    			} else {
    				image_view.setImageResource(R.drawable.match_rider_result_rectangle);
    				text_view.setText("");
    			}
    		}
    	}

    }
    

    /**
     * Keeps only the row position and looks up the rider at click time. This way the tap follows
     * the current sort order rather than the order at creation.
     */
    private class ChangeRiderListener implements View.OnClickListener {
    	
    	private int rider_pos;
    	
    	public ChangeRiderListener(int rider_pos) {
    		this.rider_pos = rider_pos;
    	}
    	
    	@Override
    	public void onClick(View v) {
    		
    		// Before the first refresh rider_numbers is null, so taps are ignored. Without a
    		// registered listener, taps are also dropped.
    		if (rider_numbers!=null && rider_numbers.get(rider_pos)!=null) {
    			if (match_listener!=null) {
    				match_listener.onSetRiderClicked(rider_numbers.get(rider_pos));
    			}
    		}
    		
    	}
    }
    
}
