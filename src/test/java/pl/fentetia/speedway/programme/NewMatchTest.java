/*
 * Tests the screen that starts a match: the launcher intent, the league type and league lists,
 * team choice, the intent that confirm sends to MatchActivity, and when the ad view shows. Lists
 * are read and tapped through ExpandableList rows. The started intent is taken from the
 * Robolectric shadow, so a null there means confirm started nothing.
 */
package pl.fentetia.speedway.programme;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import pl.fentetia.speedway.programme.activities.main.AppState;
import pl.fentetia.speedway.programme.activities.match.MatchActivity;
import pl.fentetia.speedway.programme.activities.match.NewActivity;
import pl.fentetia.speedway.programme.views.ExpandableList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class NewMatchTest extends AppTest {

    static String rowTitle(ExpandableList list, int i) {
        LinearLayout content = list.findViewById(R.id.list_content);
        // The list content puts another child after each row, so row i is child 2 * i.
        return text(content.getChildAt(2 * i), R.id.list_row_title);
    }

    @Test
    public void theLauncherScreenListsTheLeagueTypes() {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher activity of the manifest must be NewActivity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(NewActivity.class.getName(), launch.getComponent().getClassName());

        ExpandableList types = launchNew().findViewById(R.id.match_new_league_type_list);
        assertEquals("Team leagues", rowTitle(types, 0));
        assertEquals("Individual meetings", rowTitle(types, 1));
    }

    @Test
    public void confirmNeedsTwoDistinctTeamsAndStartsTheMatch() {
        NewActivity activity = launchNew();
        tapRow(activity.findViewById(R.id.match_new_league_type_list), 0);
        ExpandableList leagues = activity.findViewById(R.id.match_new_league_list);
        assertEquals("Second League", rowTitle(leagues, 1));
        tapRow(leagues, 0);
        tapRow(teamList(activity, 0), 0);
        // Row 0 in both team lists is the same team, so confirm starts nothing.
        tapRow(teamList(activity, 1), 0);
        activity.findViewById(R.id.match_new_confirm).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Row 2 of the second list is team 3, and the intent carries the two chosen ids in order.
        tapRow(teamList(activity, 1), 2);
        activity.findViewById(R.id.match_new_confirm).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MatchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("LEAGUE_ID", 0));
        assertArrayEquals(new int[] {1, 3}, intent.getIntArrayExtra("TEAM_IDS"));

        // choosing the league type again drops the league's team lists
        activity.findViewById(R.id.match_new_league_type_list).findViewById(R.id.list_header).performClick();
        idle();
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.match_new_list_layout)).getChildCount());
        activity.findViewById(R.id.match_new_confirm).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aOneTeamLeagueStartsWithoutChoosingTeams() {
        // chooseMatch(1, 0) picks the second league type and its first league, which is league 3.
        // A one-team league sends no TEAM_IDS.
        Intent intent = chooseMatch(1, 0);
        assertEquals(3, intent.getIntExtra("LEAGUE_ID", 0));
        assertFalse(intent.hasExtra("TEAM_IDS"));
    }

    @Test
    public void adsShowOnlyOnlineAndWithoutPremium() {
        assertEquals(View.VISIBLE, launchNew().findViewById(R.id.adView).getVisibility());

        // The premium flag alone hides the ad view.
        AppState.setPremium(true);
        assertEquals(View.GONE, launchNew().findViewById(R.id.adView).getVisibility());

        // Premium is cleared first, so only the missing active network hides the ad view in this
        // last check.
        AppState.setPremium(false);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(View.GONE, launchNew().findViewById(R.id.adView).getVisibility());
    }
}
