/*
 * Shows one TeamView per team of the match inside a scrolling layout and passes refresh and the
 * listener on to them. setMatch must be called before the view is created, since onCreateView
 * reads the match's teams; setMatchListener may come before or after, as it is stored and also
 * pushed to any views already built.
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
import pl.fentetia.speedway.programme.entities.Match;

public class RidersFragment extends Fragment {

    private Match match;
    private List<TeamView> teamViews = new ArrayList<>();
    private ScrollView ridersView;
    private MatchListenerIface matchListener;

    public RidersFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        this.ridersView = (ScrollView) inflater.inflate(
                R.layout.match_riders_view, container, false);

        LinearLayout matchRidersView = this.ridersView.findViewById(R.id.match_riders_view);
        // Cleared first so a recreated view does not keep TeamViews from an earlier layout.
        this.teamViews.clear();
        // getTeamNr turns the position i into the team number each TeamView is bound to.
        for (int i = 0; i < this.match.getTeamCount(); i++) {
            TeamView t = new TeamView(this.getActivity());
            t.setTeam(this.match, this.match.getTeamNr(i));
            t.setMatchListener(this.matchListener);
            t.refresh();
            this.teamViews.add(t);
            matchRidersView.addView(t);
        }

        return this.ridersView;
    }

    public void setMatch(Match match) {
        this.match = match;
    }

    public void setMatchListener(MatchListenerIface matchListener) {
        this.matchListener = matchListener;
        for (TeamView tv : this.teamViews) {
            tv.setMatchListener(matchListener);
        }
    }

    /**
     * Before onCreateView the list is empty, so this does nothing.
     */
    public void refresh() {
        for (TeamView tv : this.teamViews) {
            tv.refresh();
        }
    }
}
