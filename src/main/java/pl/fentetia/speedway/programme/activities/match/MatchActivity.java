/*
 * Sets up a match screen, keeps it across recreation, and routes menu choices into settings. On a
 * fresh start it builds a Match from the LEAGUE_ID and TEAM_IDS extras and adds the three
 * fragments under fixed tags. On recreation it rebuilds the Match from its saved state and finds
 * the restored fragments by those tags. Either way the same Match goes to all three fragments,
 * while one MatchListener goes only to heats and riders. The chosen tab index is kept in the
 * bundle under "TAB", and every menu toggle ends in refresh() so all fragments re-read the
 * settings.
 */
package pl.fentetia.speedway.programme.activities.match;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import pl.fentetia.speedway.programme.R;
import pl.fentetia.speedway.programme.activities.main.Settings;
import pl.fentetia.speedway.programme.activities.match.views.HeatsFragment;
import pl.fentetia.speedway.programme.activities.match.views.MatchListener;
import pl.fentetia.speedway.programme.activities.match.views.RidersFragment;
import pl.fentetia.speedway.programme.activities.match.views.StatsFragment;
import pl.fentetia.speedway.programme.entities.Match;
import pl.fentetia.speedway.programme.views.OptionsPanel;

/**
 * The match screen: heats, riders and stats tabs over one Match. The three fragments are added
 * once and switched with show/hide; MatchListener changes the match and calls refresh().
 */
public class MatchActivity extends FragmentActivity {

    /**
     * Both arrays are indexed like the fragments array in showTab: 0 heats, 1 riders, 2 stats.
     * Reordering one without the others pairs a label or tag with the wrong fragment.
     */
    private static final int[] TAB_IDS = {R.id.match_tab_heats, R.id.match_tab_riders, R.id.match_tab_stats};
    private static final String[] TAB_TAGS = {"heats", "riders", "stats"};

    private Match match;
    private MatchListener match_listener;

    private HeatsFragment heats_fragment;
    private RidersFragment riders_fragment;
    private StatsFragment stats_fragment;
    /**
     * Starts on the heats tab; onCreate overwrites it from "TAB" when restoring, and showTab
     * updates it on every switch.
     */
    private int tab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.match_activity);

        FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState == null) {
            match = new Match(getIntent().getIntExtra("LEAGUE_ID", 0), getIntent().getIntArrayExtra("TEAM_IDS"));
            heats_fragment = new HeatsFragment();
            riders_fragment = new RidersFragment();
            stats_fragment = new StatsFragment();
            // commitNow runs the adds at once, so the fragments are in the manager before showTab
            // below builds its show/hide transaction.
            fm.beginTransaction()
                    .add(R.id.match_fragment_container, heats_fragment, TAB_TAGS[0])
                    .add(R.id.match_fragment_container, riders_fragment, TAB_TAGS[1])
                    .add(R.id.match_fragment_container, stats_fragment, TAB_TAGS[2])
                    .commitNow();
        } else {
            // The system restores the fragments; they get the match saved by onSaveInstanceState
            // before their views are created.
            match = new Match(Match.MATCH_INSTANCE_KEY);
            // Lookup depends on the tags used in the fresh-start branch; a changed tag gives null
            // here and a crash at setMatch.
            heats_fragment = (HeatsFragment) fm.findFragmentByTag(TAB_TAGS[0]);
            riders_fragment = (RidersFragment) fm.findFragmentByTag(TAB_TAGS[1]);
            stats_fragment = (StatsFragment) fm.findFragmentByTag(TAB_TAGS[2]);
            // getInt gives 0, the heats tab, when the key is absent.
            tab = savedInstanceState.getInt("TAB");
        }

        // Heats and riders share one listener, so a change made in either reaches the activity's
        // refresh(); stats only reads the match.
        match_listener = new MatchListener(match, this);
        heats_fragment.setMatch(match);
        heats_fragment.setMatchListener(match_listener);
        riders_fragment.setMatch(match);
        riders_fragment.setMatchListener(match_listener);
        stats_fragment.setMatch(match);

        for (int i = 0; i < TAB_IDS.length; i++) {
            // Copied into a final local because the anonymous listener captures it; the loop
            // variable keeps changing.
            final int tab_index = i;
            findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(tab_index);
                }
            });
        }
        // Runs after the click handlers are set, so a restored tab is shown and its label colored
        // on recreation too.
        showTab(tab);

        findViewById(R.id.match_menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("TAB", tab);
        // The match saves itself rather than writing into outState; the restore branch reads it
        // back through Match.MATCH_INSTANCE_KEY.
        match.saveInstanceState();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open options panel and only then leaves the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            OptionsPanel panel = findViewById(R.id.match_panel);
            if (panel.isVisible()) {
                panel.hidePanel();
            } else {
                finish();
            }
            // Back is consumed in both cases, so the default back handling never runs.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * All three refresh, not only the visible one, so a hidden tab is current when shown.
     */
    public void refresh() {
        heats_fragment.refresh();
        riders_fragment.refresh();
        stats_fragment.refresh();
    }

    private void showTab(int tab) {
        // Stored so onSaveInstanceState can save the current tab.
        this.tab = tab;
        Fragment[] fragments = {heats_fragment, riders_fragment, stats_fragment};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // The selected fragment is shown and its label turns gold; the other two are hidden
            // with grey labels.
            if (i == tab) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
            ((TextView) findViewById(TAB_IDS[i])).setTextColor(i == tab ? Color.rgb(240, 203, 73) : Color.rgb(204, 204, 204));
        }
        // Plain commit runs later on the main thread, unlike the commitNow used when adding.
        transaction.commit();
    }

    private void showMenu() {
        final OptionsPanel panel = findViewById(R.id.match_panel);
        // Individual meetings and team matches keep separate sort settings, as TeamView reads them.
        final String sort_key = match.getTeamCount() == 1 ? "sort_riders_individual" : "sort_riders_team";
        // Clearing first keeps repeated opens from stacking duplicate rows.
        panel.clear();
        panel.setTitle(getString(R.string.match_menu_title));
        // The schedule choice appears only when there is more than one schedule to switch to.
        if (match.getSchedules().size() > 1) {
            panel.addOptionElement(getString(R.string.match_menu_schedule), 1);
        }
        // Ids 1, 2 and 3 given here are the cases the listener switches on.
        panel.addCheckboxElement(getString(R.string.match_menu_sort_riders), Settings.isActive(sort_key), 2);
        panel.addCheckboxElement(getString(R.string.match_menu_helmet_color), Settings.isActive("helmet_color"), 3);
        panel.setOptionsPanelListener(new OptionsPanel.OptionsPanelListener() {
            @Override
            public void onItemClicked(int id) {
                switch (id) {
                    case 1:
                        match_listener.onScheduleChange();
                        break;
                    case 2:
                        // Toggles by writing the inverse of the stored value; refresh() then makes
                        // the views re-read it.
                        Settings.setActive(sort_key, !Settings.isActive(sort_key));
                        refresh();
                        break;
                    case 3:
                        Settings.setActive("helmet_color", !Settings.isActive("helmet_color"));
                        refresh();
                        break;
                }
            }
        });
        panel.showPanel();
    }
}
