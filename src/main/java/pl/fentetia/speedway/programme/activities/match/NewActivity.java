/*
 * Screen where the user picks a league type, then a league, then one team for each team slot the
 * league's match needs, and then opens MatchActivity with the chosen ids. The ExpandableList views
 * cascade: a selection in one list fills and shows the next, and expanding a list again calls
 * clear with that list's level to drop everything below it. League types are read once in
 * onCreate. The leagues and teams fields hold whatever was last loaded for the current selection,
 * and list indices map straight into them. After each change the confirm button is restyled from
 * areTeamsSelected, which startMatch also checks before it starts a match.
 */
package pl.fentetia.speedway.programme.activities.match;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.fentetia.speedway.programme.R;
import pl.fentetia.speedway.programme.activities.main.AppState;
import pl.fentetia.speedway.programme.activities.main.Application;
import pl.fentetia.speedway.programme.entities.Database;
import pl.fentetia.speedway.programme.entities.League;
import pl.fentetia.speedway.programme.entities.LeagueType;
import pl.fentetia.speedway.programme.entities.MatchInfo;
import pl.fentetia.speedway.programme.entities.Team;
import pl.fentetia.speedway.programme.views.ExpandableList;
import pl.fentetia.speedway.programme.views.ExpandableList.ExpandableListListener;

public class NewActivity extends Activity {

	private ExpandableList league_type_list;
	private ExpandableList league_list;
	private LinearLayout lists_layout;
	/**
	 * One list per team slot, built by setTeamsList and added to lists_layout. Their order is also
	 * the order of the team ids passed to MatchActivity.
	 */
	private List<ExpandableList> teams_lists = new ArrayList<ExpandableList>();

    private FirebaseAnalytics mFirebaseAnalytics;

	private List<LeagueType> league_types;
	/**
	 * Set by setLeaguesList in the same order as the league_list entries, so a selected index in
	 * league_list is a position in this list.
	 */
	private List<League> leagues;
	/**
	 * Every team list shows the same teams, so each team list's selected index is a position in
	 * this list.
	 */
	private List<Team> teams;

	@Override
	public void onCreate(Bundle inState) {
		super.onCreate(inState);

		setContentView(R.layout.match_new_activity);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        AdView mAdView = findViewById(R.id.adView);
        ConnectivityManager cm =
                (ConnectivityManager)Application.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Ads are hidden for premium users and when no network is connected. getActiveNetworkInfo
        // can return null, so null is checked before isConnected.
        if(AppState.isPremium() || !(activeNetwork != null && activeNetwork.isConnected())) {
            mAdView.setVisibility(View.GONE);
        } else {
            // Devices registered with addTestDevice receive test ads instead of live ones.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("1BFF5DF63DD5253E4BCDAE5E798B3F78")
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .build();
            mAdView.loadAd(adRequest);
        }

		// initLists iterates league_types, so this must be read before initLists runs.
		league_types = (new Database(this)).getLeagueTypes();

		lists_layout = findViewById(R.id.match_new_list_layout);

		league_type_list = findViewById(R.id.match_new_league_type_list);
		league_list = findViewById(R.id.match_new_league_list);

		// Runs last because it needs league_types and both list views already assigned.
		initLists();
	}

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

	@Override
	public void onPause() {
		super.onPause();

	}


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

	private void initLists() {
		league_type_list.setHeaderTitle(getString(R.string.edit_choose_league_type));
		league_list.setHeaderTitle(getString(R.string.edit_choose_league));

		league_type_list.setHeaderIcon(R.drawable.list_game_group_on, R.drawable.list_game_group_off);
		league_list.setHeaderIcon(R.drawable.list_game_type_on, R.drawable.list_game_type_off);

		// Header style numbers follow the list level: 1 for league types, 2 for leagues, and 3
		// plus the slot index for the team lists.
		league_type_list.setHeaderStyle(1, false);
		league_list.setHeaderStyle(2, false);

		// Only the league type list starts active and visible. The league list stays hidden until
		// a type is picked.
		league_type_list.setActive(true);
		league_type_list.setVisible(true, false);

		for(LeagueType lt : league_types) {
			league_type_list.addListElement(lt.getName(), true, false);
		}

		league_type_list.setExpandableListListener(new ExpandableListListener() {

			@Override
			public void onListExpand() {
				// Reopening the type list drops the league list and all team lists, because they
				// came from the previous type.
				clear(1);
			}

			@Override
			public void onItemSelected(int index) {
				setLeaguesList(index);
			}
		});

		league_list.setExpandableListListener(new ExpandableListListener() {

			@Override
			public void onListExpand() {
				// Level 2 keeps the league list but removes every team list.
				clear(2);
			}

			@Override
			public void onItemSelected(int index) {
				// A match with one team needs no team lists. areTeamsSelected returns true for a
				// count of 1, so the confirm button becomes active at once.
				if(leagues.get(index).getMatchInfo().getTeamCount() > 1) {
					setTeamsList(index);
				}
				updateConfirmButton();
			}
		});
	}

	/**
	 * Returns true when a league is selected and either its match needs one team, or the number of
	 * team lists equals the team count and every list has a distinct selection. Example: with a
	 * count of 2, selections 4 and 4 give a set of size 1, not 2, so the result is false. When the
	 * count does not match teams_lists.size(), for example after clear(2) removed the lists, the
	 * result is false.
	 */
	private boolean areTeamsSelected() {
		if(league_list.isActive() && league_list.getSelectedElement() >= 0) {
			int teams_to_choose = leagues.get(league_list.getSelectedElement()).getMatchInfo().getTeamCount();

			if(teams_to_choose == 1) {
				return true;
			}
			else if(teams_to_choose == teams_lists.size()) {
				Set<Integer> selected_teams = new HashSet<Integer>();

				for(ExpandableList el : teams_lists) {
					// A list that is inactive or has no selection (a negative index) fails the
					// whole check at once.
					if(el.isActive() && el.getSelectedElement() >= 0) {
						selected_teams.add(el.getSelectedElement());
					}
					else {
						return false;
					}
				}

				// every team list must point at a different team
				return selected_teams.size() == teams_lists.size();
			}
		}

		return false;
	}

	/**
	 * Only changes the button's look: black text with the active background when the selection is
	 * complete, grey with the inactive background otherwise.
	 */
	private void updateConfirmButton() {
		TextView confirm_button = findViewById(R.id.match_new_confirm);

		if(areTeamsSelected()) {
			confirm_button.setTextColor(Color.rgb(0, 0, 0));
			confirm_button.setBackgroundResource(R.drawable.common_button_active_style);
		}
		else {
			confirm_button.setTextColor(Color.rgb(170, 170, 170));
			confirm_button.setBackgroundResource(R.drawable.common_button_inactive);
		}
	}

	/**
	 * Ignores the click until areTeamsSelected passes.
	 */
	public void startMatch(View view) {
		if(areTeamsSelected()) {
			startMatchReal();
		}
	}

	/**
	 * Puts LEAGUE_ID on the intent, and adds TEAM_IDS only for matches with more than one team.
	 * Ids follow team-list order. Example: list 0 selected 3 and list 1 selected 0 give
	 * {teams[3].id, teams[0].id}. The areTeamsSelected check guarantees teams_lists.size() equals
	 * team_count, so get(i) stays in range.
	 */
	public void startMatchReal() {
		if(areTeamsSelected()) {
			League selected_league = leagues.get(league_list.getSelectedElement());
			int league_id = selected_league.getId();
			int team_count = selected_league.getMatchInfo().getTeamCount();

			Intent match_activity_intent = new Intent(this, MatchActivity.class);
			match_activity_intent.putExtra("LEAGUE_ID", league_id);

			if(team_count > 1) {
				int[] team_ids = new int[team_count];

				for(int i = 0; i < team_count; i++) {
					int team_pos = teams_lists.get(i).getSelectedElement();

					team_ids[i] = teams.get(team_pos).getId();
				}

				match_activity_intent.putExtra("TEAM_IDS", team_ids);
			}

			startActivity(match_activity_intent);
		}
	}


	/**
	 * The index is a position in league_types, the same order used to fill league_type_list.
	 * Replaces leagues and rebuilds league_list from it, then shows the list.
	 */
	private void setLeaguesList(int index) {
		leagues = league_types.get(index).getLeagues(false);
		league_list.clear();
		for(League l : leagues) {
			league_list.addListElement(l.getName(), true, false);
		}

		league_list.setActive(true);
		league_list.setVisible(true, false);
	}

	/**
	 * Removes any earlier team lists from the layout, then builds one list per team slot. Each
	 * list shows every team of the league in teams order, and its header names the slot through
	 * getTeamNr and getTeamName.
	 */
	private void setTeamsList(int index) {
		teams = leagues.get(index).getTeams(false);

		for(ExpandableList el : teams_lists) {
			lists_layout.removeView(el);
		}

		teams_lists.clear();

		MatchInfo matchInfo = leagues.get(index).getMatchInfo();

		for(int i = 0; i < matchInfo.getTeamCount(); ++i) {
			ExpandableList team_list = new ExpandableList(this, null);
			team_list.setHeaderTitle(matchInfo.getTeamName(matchInfo.getTeamNr(i)));
			team_list.setHeaderIcon(R.drawable.list_team_on, R.drawable.list_team_off);
			team_list.setHeaderStyle(3+i, false);

			for(Team team : teams) {
				team_list.addListElement(team.getName(), true, false);
			}

			// The anonymous listener takes the slot index through init(i), because the loop
			// variable i cannot be captured directly: it is not effectively final.
			team_list.setExpandableListListener((new ExpandableListListener() {
				// This list's index in teams_lists. The list is added at index i below, so
				// teams_lists.get(pos) is this list.
				private int pos;

				private ExpandableListListener init(int p) {
					pos = p;
					return this;
				}

				@Override
				public void onListExpand() {
					// Expanding any team list hides every team list. The lists stay in teams_lists
					// and in the layout.
					clear(3);
				}

				@Override
				public void onItemSelected(int index) {
					updateConfirmButton();
					// reveal the next team list once this one has a selection
					if(pos+1 < teams_lists.size()) {
						teams_lists.get(pos+1).setVisible(true, false);
					}
				}
			}).init(i));

			team_list.setActive(true);
			// Only the first slot starts visible. Each later slot appears once the slot before it
			// gets a selection.
			team_list.setVisible(i == 0, false);

			teams_lists.add(team_list);

			lists_layout.addView(team_list, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * Levels cascade downward. clear(1) runs both the league block and the team-removal block,
	 * clear(2) runs only the team-removal block, and clear(3) only hides the team lists. The
	 * confirm button is restyled afterwards because a selection may have been dropped.
	 */
	private void clear(int level) {
		if(level <= 1) {
			league_list.clear();
			league_list.setActive(false);
			league_list.setVisible(false, false);
		}


		if(level <= 2) {
			for(ExpandableList el : teams_lists) {
				lists_layout.removeView(el);
			}
			teams_lists.clear();
		}

		if(level == 3) {
			for(ExpandableList el : teams_lists) {
				el.setVisible(false, false);
			}
		}

		updateConfirmButton();
	}

}
