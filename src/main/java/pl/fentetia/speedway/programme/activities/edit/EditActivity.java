/*
 * Lets the user manage teams and riders through four linked expandable lists: league type, league,
 * team, rider. Choosing an item in one list fills the next list from the matching entity, and
 * expanding a list clears every list below it. The fields leagues, teams and riders hold the
 * entities currently shown, so a list position is an index into them. Header and item options on
 * the team and rider lists open the shared edit panel; add and edit go through a text dialog, and
 * each change rebuilds the list it touched from its parent. A banner ad is loaded or hidden in
 * onCreate.
 */
package pl.fentetia.speedway.programme.activities.edit;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import pl.fentetia.speedway.programme.R;
import pl.fentetia.speedway.programme.activities.main.AppState;
import pl.fentetia.speedway.programme.activities.main.Application;
import pl.fentetia.speedway.programme.entities.Database;
import pl.fentetia.speedway.programme.entities.League;
import pl.fentetia.speedway.programme.entities.LeagueType;
import pl.fentetia.speedway.programme.entities.Rider;
import pl.fentetia.speedway.programme.entities.Team;
import pl.fentetia.speedway.programme.views.Dialog;
import pl.fentetia.speedway.programme.views.Dialog.DialogButtonListener;
import pl.fentetia.speedway.programme.views.ExpandableList;
import pl.fentetia.speedway.programme.views.ExpandableList.ExpandableListListener;
import pl.fentetia.speedway.programme.views.OptionsPanel;
import pl.fentetia.speedway.programme.views.OptionsPanel.OptionsPanelListener;

public class EditActivity extends Activity {

	/**
	 * List views in cascade order; each one's item positions match the entity list of the same
	 * level below.
	 */
	private ExpandableList league_type_list;
	private ExpandableList league_list;
	private ExpandableList team_list;
	private ExpandableList rider_list;
	
	/**
	 * Entities shown in the matching list views, replaced whenever a parent selection changes, so
	 * they stay in step with what is on screen.
	 */
	private List<LeagueType> league_types;
	private List<League> leagues;
	private List<Team> teams;
	private List<Rider> riders;
	
	private FirebaseAnalytics mFirebaseAnalytics;
	
	/**
	 * Callback used by showInputDialog to pass back the text when the positive button is pressed.
	 */
	private interface EditDialogListener {

		void onTextTyped(String text);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_activity);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		
		// Reklama
		AdView adView = findViewById(R.id.adView);
		// Connectivity is read before requesting an ad; with no active network the ad view is
		// removed instead of loaded.
		ConnectivityManager cm = (ConnectivityManager)Application.getContext().
									getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// Premium users and offline devices get View.GONE, so the banner takes no layout space.
		if(AppState.isPremium() || activeNetwork == null || !activeNetwork.isConnected()) {
			adView.setVisibility(View.GONE);
		} else {
			// Both listed device ids are registered as test devices on the request before it is
			// built.
			AdRequest adRequest = new AdRequest.Builder().addTestDevice("1BFF5DF63DD5253E4BCDAE5E798B3F78").
					addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
			adView.loadAd(adRequest);
			
		}
		
		// Pobranie typów lig
		Database database = new Database(this);
		// Only league types are loaded up front; leagues, teams and riders are fetched lazily from
		// their parent entity as the user selects.
		league_types =  database.getLeagueTypes();
		
		// Inicjalizacja list
		league_type_list = findViewById(R.id.edit_league_type_list);
		league_list = findViewById(R.id.edit_league_list);
		team_list = findViewById(R.id.edit_team_list);
		rider_list = findViewById(R.id.edit_rider_list);
		// Must run after the four list fields are assigned, since initLists dereferences all of
		// them.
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

	/**
	 * Back first closes the edit panel if it is open and only finishes the activity when no panel
	 * is shown; either way the event is consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(((OptionsPanel)findViewById(R.id.edit_panel)).isVisible()) {
				((OptionsPanel)findViewById(R.id.edit_panel)).hidePanel();
			} else {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Inicjalizacja list
	 */
	private void initLists() {
		
		// Ustawienie teksów nagłówków list
		league_type_list.setHeaderTitle(getString(R.string.edit_choose_league_type));
		league_list.setHeaderTitle(getString(R.string.edit_choose_league));
		team_list.setHeaderTitle(getString(R.string.edit_choose_team));
		rider_list.setHeaderTitle(getString(R.string.edit_choose_rider));
		
		// Ustawienie ikon nagłówków list
		league_type_list.setHeaderIcon(R.drawable.list_game_group_on, R.drawable.list_game_group_off);
		league_list.setHeaderIcon(R.drawable.list_game_type_on, R.drawable.list_game_type_off);
		team_list.setHeaderIcon(R.drawable.list_team_on, R.drawable.list_team_off);
		rider_list.setHeaderIcon(R.drawable.list_rider_on, R.drawable.list_rider_off);
		
		// Ustawienie obsługi naciśnięcia przycisków opcji w listach
		league_type_list.setHeaderStyle(null, false);
		league_list.setHeaderStyle(null, false);
		team_list.setHeaderStyle(null, true);
		rider_list.setHeaderStyle(null, true);
		
		// Ustawienie typów list (aktywne, widoczne, dostępne zwijanie)
		league_type_list.setActive(true);
		league_type_list.setVisible(true, false);
		
		// Inicjalizacja typów lig
		for(LeagueType league_type : league_types) {
			league_type_list.addListElement(league_type.getName(), true, false);
		}
		
		// Ustawienie reakcji na naciśnięcie elementów list
		league_type_list.setExpandableListListener(new ExpandableListListener() {

			// Re-expanding the league type list clears levels 1 to 3 (league, team, rider),
			// because the leagues below would no longer match a new choice.
			@Override
			public void onListExpand() {
				clear(1);
			}

			@Override
			public void onItemSelected(int position) {
				setLeaguesList(position);
			}

			@Override
			public void onHeaderOptionsClicked() {	
			}

			@Override
			public void onItemOptionsClicked(int position) {		
			}
		});
		league_list.setExpandableListListener(new ExpandableListListener() {

			@Override
			public void onListExpand() {
				clear(2);
			}

			@Override
			public void onItemSelected(int position) {
				// Teams are fetched here to decide whether the team level can be skipped; with
				// exactly one team the team list is hidden, element 0 is marked selected so later
				// getSelectedElement calls return 0, and riders are shown directly.
				teams = leagues.get(position).getTeams(false);
				if(teams.size() == 1) {
					team_list.setVisibility(View.GONE);
					team_list.setSelectedElement(0);
					setRidersList(0);
				} else {
					// setTeamsList fetches the same teams again and also clears the rider level.
					setTeamsList(position);
				}
			}

			@Override
			public void onHeaderOptionsClicked() {	
			}

			@Override
			public void onItemOptionsClicked(int position) {	
			}
		});
		team_list.setExpandableListListener(new ExpandableListListener() {

			@Override
			public void onListExpand() {
				clear(3);
			}

			@Override
			public void onItemSelected(int position) {
				setRidersList(position);
			}

			@Override
			public void onHeaderOptionsClicked() {
				// The league for the add-team menu comes from the league list's current selection,
				// not from a stored field.
				showTeamsMenu(leagues.get(league_list.getSelectedElement()));
			}

			@Override
			public void onItemOptionsClicked(int position) {
				// position indexes teams, which setTeamsList or the single-team branch filled from
				// the same league.
				showTeamMenu(teams.get(position));
			}

		});
		rider_list.setExpandableListListener(new ExpandableListListener() {

			@Override
			public void onListExpand() {	
			}

			@Override
			public void onItemSelected(int position) {	
			}

			@Override
			public void onHeaderOptionsClicked() {
				// Uses the team list selection, which is 0 when the single-team shortcut hid the
				// team list.
				showRidersMenu(teams.get(team_list.getSelectedElement()));
			}

			@Override
			public void onItemOptionsClicked(int position) {
				showRiderMenu(riders.get(position));
			}
		});
	}
	
	/**
	 * Wypełnienie elementów listy lig
	 * @param selected_league_type ID wybranego typu ligi w menu
	 */
	private void setLeaguesList(int selected_league_type) {
		
		// selected_league_type is the position in league_types, not a database id.
		leagues = league_types.get(selected_league_type).getLeagues(false);
		// Old entries are removed before adding, so repeated selections do not append duplicates.
		league_list.clear();
		for(League league : leagues) {
			league_list.addListElement(league.getName(), true, false);
		}
		
		league_list.setActive(true);
		league_list.setVisible(true, false);
	}
	
	/**
	 * Wypełnienie elementów listy zawodników
	 * @param selected_team ID wybranego zespołu w menu
	 */
	private void setRidersList(int selected_team) {
		
		// Each rider row is shown without the first flag used for leagues and teams, and its third
		// flag is the negation of the rider's disabled state.
		riders = teams.get(selected_team).getRiders(false);
		rider_list.clear();
		for(Rider rider : riders) {
			rider_list.addListElement(rider.getDisplayedName(), false, !rider.isDisabled());
		}
		
		rider_list.setActive(true);
		rider_list.setVisible(true, false);
	}
	
	/**
	 * Wypełnienie elementów listy zespołów
	 * @param selected_league ID wybranej ligi w menu
	 */
	private void setTeamsList(int selected_league) {
		
		teams = leagues.get(selected_league).getTeams(false);
		team_list.clear();
		// Clearing level 3 here keeps riders of a previously selected team from staying visible
		// after the team list is rebuilt.
		clear(3);
		for(Team team : teams) {
			team_list.addListElement(team.getName(), true, !team.isDisabled());
		}
		
		team_list.setActive(true);
		team_list.setVisible(true, false);
	}
	
	/**
	 * Czyszczenie zawartości list od pewnego poziomu w dół
	 * @param level Pierwszy poziom list do wyczyszczenia
	 */
	private void clear(int level) {
		
		// Levels cascade: a call with level n clears list n and all deeper lists, e.g. clear(2)
		// resets team and rider lists but keeps the league list.
		if(level <= 1) {
			league_list.clear();
			league_list.setActive(false);
			league_list.setVisible(false,  false);
		}
		if(level <= 2) {
			team_list.clear();
			team_list.setActive(false);
			team_list.setVisible(false,  false);
			// Restores the team list hidden by the single-team shortcut, so the next league with
			// several teams shows it again.
			team_list.setVisibility(View.VISIBLE);
		}
		if(level <= 3) {
			rider_list.clear();
			rider_list.setActive(false);
			rider_list.setVisible(false, false);
		}
	}

	/**
	 * Wyświetlenie okna dialogowego z polem do wprowadzenia tekstu
	 * @param title Tytuł
	 * @param message Treść okna dialogowego
	 * @param edit_text Wartość inicjalna pola tekstowego
	 * @param listener Listener zdarzeń okna dialogowego
	 */
	private void showInputDialog(String title, String message, String edit_text, final EditDialogListener listener) {
		
		// Inicjalizacja okna
		final EditText name_input = new EditText(this);
		// The EditText is appended below the message, and its text is read only when the positive
		// button fires.
		final Dialog dialog = new Dialog(this);
		
		// Ustawienie najważniejszych parametrów okna
		name_input.setText(edit_text);
		dialog.setTitle(title);
		dialog.setMessage(message);
	    dialog.appendView(name_input);
	    dialog.setNegativeButton(getString(R.string.edit_dialog_cancel), new DialogButtonListener() {
	    	   
	    	public void onDialogButtonClicked() {
	        	dialog.dismiss();
	        }
	    });
	    dialog.setPositiveButton(getString(R.string.edit_dialog_ok), new DialogButtonListener() {
        	 
	    	public void onDialogButtonClicked() {
	        	// The dialog is dismissed before the callback runs, so the callback can rebuild
	        	// lists or open another dialog without this one on top.
	        	dialog.dismiss();
	        	listener.onTextTyped(name_input.getText().toString());
	        }
	    });
	    
	    dialog.show();
	}

	/**
	 * Wyświetlenie menu zarządzania drużynami
	 * @param league Liga, do której mają zostać dodane drużyny
	 */
	private void showTeamsMenu(final League league) {

		// One panel instance is reused by all four menus; clear() drops the previous options and
		// the new listener replaces the old one.
		final OptionsPanel panel = findViewById(R.id.edit_panel);
		panel.clear();
		panel.setTitle(league.getName());
		// The numeric id passed here is the value onItemClicked receives, so the ids in this
		// method and its listener must stay matched.
		panel.addOptionElement(getString(R.string.edit_add_team), 1);
		panel.setOptionsPanelListener(new OptionsPanelListener () {

			@Override
			public void onItemClicked(int id) {
				
				// Dodanie zespołu
				if(id == 1) {
					
					showInputDialog(getString(R.string.edit_add_team), getString(R.string.edit_team_dialog_message),
							"", new EditDialogListener() {
								
								@Override
								public void onTextTyped(String text) {
									// After adding, the team list is rebuilt from the
									// still-selected league so the new team appears; the rider
									// list is also cleared by setTeamsList.
									league.addTeam(new Team(0, text, false, false));
									setTeamsList(league_list.getSelectedElement());
								}
							});
				} 	
			}
			
		});
		panel.showPanel();		
	}
	
	/**
	 * Wyświetlenie menu zarządzania pojedynczą drużyną
	 * @param team Edytowana drużyna
	 */
	private void showTeamMenu(final Team team) {
		
		final OptionsPanel panel = findViewById(R.id.edit_panel);
		panel.clear();
		panel.setTitle(team.getName());
		panel.addOptionElement(getString(R.string.edit_edit_team), 1);
		panel.addOptionElement(getString(R.string.edit_delete_team), 2);
		panel.setOptionsPanelListener(new OptionsPanelListener() {

			@Override
			public void onItemClicked(int id) {
				
				// Edycja zespołu
				if(id == 1) {
					
					showInputDialog(getString(R.string.edit_edit_team),
							getString(R.string.edit_team_dialog_message), team.getName(), new EditDialogListener() {
								
								@Override
								public void onTextTyped(String text) {
									team.setName(text);
									team.update();
									setTeamsList(league_list.getSelectedElement());
								}
							});
				} else if(id == 2) {	// Usunięcie zespołu
					// The team is deleted first, then the team list is reloaded from the selected
					// league so its positions and the teams field match again.
					team.delete();
					setTeamsList(league_list.getSelectedElement());
				}
				
			}
			
		});
		panel.showPanel();
		
	}
	
	/**
	 * Wyświetlenie menu zarządzania zawodnikami
	 * @param team Drużyna, do której mają zostać dodani zawodnicy
	 */
	private void showRidersMenu(final Team team) {
		
		final OptionsPanel panel = findViewById(R.id.edit_panel);
		panel.clear();
		panel.setTitle(team.getName());
		panel.addOptionElement(getString(R.string.edit_add_rider), 1);
		panel.setOptionsPanelListener(new OptionsPanelListener () {

			@Override
			public void onItemClicked(int id) {
				
				// Dodanie zawodnika
				if(id == 1) {
					
					showInputDialog(getString(R.string.edit_add_rider), getString(R.string.edit_rider_dialog_message), "",
							new EditDialogListener() {
								
								@Override
								public void onTextTyped(String text) {
									
									// Podzielenie tekstu i dodanie zawodnika
									text = text.trim();
									int space = text.lastIndexOf(" ");
									// Text is split at the last space: "aa bb cc" gives first name
									// "aa bb" and family name "cc"; a single word becomes the
									// family name with an empty first name, and empty input yields
									// an empty family name.
									if(space > 0 ) {
										team.addRider(new Rider(0, text.substring(0, space), text.substring(space + 1), false));
									} else {
										team.addRider(new Rider(0, "", text, false));
									}
									setRidersList(team_list.getSelectedElement());
								}
							});
				}
			}
			
		});
		panel.showPanel();	
	}

	/**
	 * Wyświetlenie menu zarządzania pojedynczym zawodnikiem
	 * @param rider Edytowany zawodnik
	 */
	private void showRiderMenu(final Rider rider) {

		final OptionsPanel panel = findViewById(R.id.edit_panel);
		panel.clear();
		panel.setTitle(rider.getDisplayedName());
		panel.addOptionElement(getString(R.string.edit_edit_rider), 1);
		panel.addOptionElement(getString(R.string.edit_delete_rider), 2);
		panel.setOptionsPanelListener(new OptionsPanelListener() {

			@Override
			public void onItemClicked(int id) {

				// Edycja zawodnika
				if(id == 1) {

					showInputDialog(getString(R.string.edit_edit_rider),
							getString(R.string.edit_rider_dialog_message), rider.getDisplayedName(), new EditDialogListener() {

								@Override
								public void onTextTyped(String text) {

									// Podzielenie tekstu i edycja zawodnika
									text = text.trim();
									int space = text.lastIndexOf(" ");
									if(space > 0 ) {
										rider.setFirstName(text.substring(0, space));
										rider.setFamilyName(text.substring(space + 1));
									} else {
										rider.setFirstName("");
										rider.setFamilyName(text);
									}
									// Setters change the object, then update() is called before
									// the list is rebuilt from the selected team.
									rider.update();
									setRidersList(team_list.getSelectedElement());
								}
							});
				} else if(id == 2) {	// Usunięcie zawodnika
					// The rider list is rebuilt after deletion so positions used by
					// onItemOptionsClicked match the new riders field.
					rider.delete();
					setRidersList(team_list.getSelectedElement());
				}
			}
		});
		panel.showPanel();
	}
}
