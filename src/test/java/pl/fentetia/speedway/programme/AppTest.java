package pl.fentetia.speedway.programme;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import pl.fentetia.speedway.programme.activities.main.AppState;
import pl.fentetia.speedway.programme.activities.match.MatchActivity;
import pl.fentetia.speedway.programme.activities.match.NewActivity;
import pl.fentetia.speedway.programme.views.ExpandableList;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Taps through the app the way a user does. League type 0 holds the team leagues (league 0 with
 * joker and CHANGE_EXCLUDED, league 1 with the tactical rider), type 1 the individual meeting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void resetPremium() {
        AppState.setPremium(false);
    }

    /** Runs what is posted, animations and layout passes included. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    protected static NewActivity launchNew() {
        NewActivity activity = Robolectric.buildActivity(NewActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Taps row i of a list; a separator stands before every row but the first. */
    protected static void tapRow(ExpandableList list, int i) {
        LinearLayout content = list.findViewById(R.id.list_content);
        content.getChildAt(2 * i).performClick();
        idle();
    }

    protected static ExpandableList teamList(NewActivity activity, int i) {
        LinearLayout lists = activity.findViewById(R.id.match_new_list_layout);
        return (ExpandableList) lists.getChildAt(2 + i);
    }

    /** Picks league type, league and teams on the new-match screen and returns what confirm starts. */
    protected static Intent chooseMatch(int leagueType, int league, int... teams) {
        NewActivity activity = launchNew();
        tapRow(activity.findViewById(R.id.match_new_league_type_list), leagueType);
        tapRow(activity.findViewById(R.id.match_new_league_list), league);
        for (int i = 0; i < teams.length; i++) {
            tapRow(teamList(activity, i), teams[i]);
        }
        activity.findViewById(R.id.match_new_confirm).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static ActivityController<MatchActivity> openMatch(int leagueType, int league, int... teams) {
        Intent intent = chooseMatch(leagueType, league, teams);
        assertNotNull(intent);
        ActivityController<MatchActivity> controller = Robolectric.buildActivity(MatchActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Taps the row of an options panel whose title is the given text. */
    protected static void tapOption(Activity activity, int panelId, String title) {
        ViewGroup content = activity.findViewById(panelId).findViewById(R.id.panel_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View row = content.getChildAt(i);
            if (findText(row, title) != null) {
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no option " + title);
    }

    private static TextView findText(View view, String title) {
        if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
