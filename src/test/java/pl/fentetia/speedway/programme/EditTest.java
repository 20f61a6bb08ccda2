/*
 * Robolectric tests for the edit screen, walking league type, league, team and rider lists the way
 * a user taps them. The helpers open a list's header or row menu by clicking its handle icon, then
 * pick an option in the edit panel by its title and fill the input dialog. Assertions check
 * visible row counts and order, and query Database directly to see what was stored, including
 * hidden entries.
 */
package pl.fentetia.speedway.programme;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import pl.fentetia.speedway.programme.activities.edit.EditActivity;
import pl.fentetia.speedway.programme.entities.Database;
import pl.fentetia.speedway.programme.entities.Team;
import pl.fentetia.speedway.programme.views.ExpandableList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pl.fentetia.speedway.programme.NewMatchTest.rowTitle;

public class EditTest extends AppTest {

    /**
     * Idling after setup lets posted layout and list work finish before a test taps anything.
     */
    static EditActivity launchEdit() {
        EditActivity activity = Robolectric.buildActivity(EditActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Rows and separators alternate, so n rows make 2n - 1 children; e.g. 7 children give (7 + 1)
     * / 2 = 4 rows, and an empty list gives (0 + 1) / 2 = 0.
     */
    static int rows(ExpandableList list) {
        return (((LinearLayout) list.findViewById(R.id.list_content)).getChildCount() + 1) / 2;
    }

    /** Types into the open input dialog and confirms. */
    static void type(String text) {
        // Takes the most recent dialog shown; the text field is the first child of its body.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = (EditText) ((LinearLayout) dialog.findViewById(R.id.dialog_body)).getChildAt(0);
        input.setText(text);
        dialog.findViewById(R.id.dialog_positive_button).performClick();
        idle();
    }

    static void headerMenu(EditActivity activity, ExpandableList list, String option) {
        list.findViewById(R.id.list_header_handle_icon).performClick();
        idle();
        tapOption(activity, R.id.edit_panel, option);
    }

    static void rowMenu(EditActivity activity, ExpandableList list, int i, String option) {
        LinearLayout content = list.findViewById(R.id.list_content);
        // Row i sits at child 2 * i because of the separators, as in tapRow.
        content.getChildAt(2 * i).findViewById(R.id.list_row_handle_icon).performClick();
        idle();
        tapOption(activity, R.id.edit_panel, option);
    }

    @Test
    public void teamsOfALeagueAreAddedRenamedAndHidden() {
        EditActivity activity = launchEdit();
        tapRow(activity.findViewById(R.id.edit_league_type_list), 0);
        tapRow(activity.findViewById(R.id.edit_league_list), 0);
        ExpandableList teams = activity.findViewById(R.id.edit_team_list);
        // League 0 of type 0 starts with 3 teams.
        assertEquals(3, rows(teams));

        headerMenu(activity, teams, "Add team");
        type("Deltaford Bears");
        assertEquals(4, rows(teams));
        assertEquals("Deltaford Bears", rowTitle(teams, 3));

        rowMenu(activity, teams, 3, "Edit team");
        type("Aardvark Bears");
        // Renaming re-sorts the list, moving the team from row 3 to row 0.
        assertEquals("Aardvark Bears", rowTitle(teams, 0));

        rowMenu(activity, teams, 0, "Delete team");
        // Deleting only hides the team: 3 rows stay visible, but the query with hidden teams
        // included still finds 4, the first of them hidden.
        assertEquals(3, rows(teams));
        List<Team> all = new Database(RuntimeEnvironment.getApplication()).getTeams(1, true);
        assertEquals(4, all.size());
        assertTrue(all.get(0).isHidden());
    }

    @Test
    public void ridersOfATeamAreAddedRenamedAndHidden() {
        EditActivity activity = launchEdit();
        tapRow(activity.findViewById(R.id.edit_league_type_list), 0);
        tapRow(activity.findViewById(R.id.edit_league_list), 0);
        tapRow(activity.findViewById(R.id.edit_team_list), 0);
        ExpandableList riders = activity.findViewById(R.id.edit_rider_list);
        assertEquals(8, rows(riders));
        assertEquals("Adam Brannick", rowTitle(riders, 0));

        headerMenu(activity, riders, "Add rider");
        // Surrounding spaces are trimmed, and everything before the last word is stored as the
        // first name.
        type(" Jan Maria Aalto ");
        assertEquals("Jan Maria Aalto", rowTitle(riders, 0));
        assertEquals("Jan Maria", new Database(RuntimeEnvironment.getApplication()).getRiders(1, false).get(0).getFirstName());

        rowMenu(activity, riders, 0, "Edit rider");
        type("Zyx");
        // Renaming moves the rider from the top to the end, row 8 of the 9.
        assertEquals("Zyx", rowTitle(riders, 8));

        rowMenu(activity, riders, 8, "Delete rider");
        assertEquals(8, rows(riders));
    }

    @Test
    public void changingTheTeamsWhileATeamsRidersAreOpenClosesTheRiders() {
        EditActivity activity = launchEdit();
        tapRow(activity.findViewById(R.id.edit_league_type_list), 0);
        tapRow(activity.findViewById(R.id.edit_league_list), 0);
        ExpandableList teams = activity.findViewById(R.id.edit_team_list);
        ExpandableList riders = activity.findViewById(R.id.edit_rider_list);
        // Team 0 is reopened before each add, edit and delete, so its riders are open when the
        // team list changes; each change must leave the riders list inactive.
        tapRow(teams, 0);
        headerMenu(activity, teams, "Add team");
        type("Zephyr Riders");
        riders.findViewById(R.id.list_header_handle_icon).performClick();
        assertFalse(riders.isActive());
        tapRow(teams, 0);
        rowMenu(activity, teams, 3, "Edit team");
        type("Zephyr Comets");
        assertFalse(riders.isActive());
        tapRow(teams, 0);
        rowMenu(activity, teams, 3, "Delete team");
        assertFalse(riders.isActive());

        // After those changes, opening team 1 and adding a rider must store it under that team,
        // not the one that was open before.
        tapRow(teams, 1);
        headerMenu(activity, riders, "Add rider");
        type("Aalto");
        assertEquals("Aalto", rowTitle(riders, 0));
        assertEquals("Aalto", new Database(RuntimeEnvironment.getApplication()).getRiders(2, false).get(0).getFamilyName());
    }

    @Test
    public void aOneTeamLeagueGoesStraightToItsRiders() {
        EditActivity activity = launchEdit();
        // Type 1 holds the individual meeting, whose league has a single team, so the team list is
        // skipped.
        tapRow(activity.findViewById(R.id.edit_league_type_list), 1);
        tapRow(activity.findViewById(R.id.edit_league_list), 0);
        assertEquals(View.GONE, activity.findViewById(R.id.edit_team_list).getVisibility());
        assertEquals(16, rows(activity.findViewById(R.id.edit_rider_list)));

        // the league type chosen again brings the team list back for the next league
        activity.findViewById(R.id.edit_league_type_list).findViewById(R.id.list_header).performClick();
        idle();
        tapRow(activity.findViewById(R.id.edit_league_type_list), 0);
        tapRow(activity.findViewById(R.id.edit_league_list), 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_team_list).getVisibility());
        // League 1 of type 0 shows its 2 teams again once the team list is back.
        assertEquals(2, rows(activity.findViewById(R.id.edit_team_list)));
    }
}
