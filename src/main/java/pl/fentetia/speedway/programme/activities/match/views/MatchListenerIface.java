/*
 * Callbacks the match views raise for user actions; MatchListener implements them by changing the
 * Match and refreshing the activity.
 */
package pl.fentetia.speedway.programme.activities.match.views;

import java.util.List;

import pl.fentetia.speedway.programme.entities.Heat;
import pl.fentetia.speedway.programme.entities.HeatRider;
import pl.fentetia.speedway.programme.entities.Helmet;

public interface MatchListenerIface {
    public void onSetRiderClicked(int nr);

    public void onScheduleChange();

    public void onHeatClear(Heat heat);

    public void onHeatSetTimeClicked(Heat heat);

    /**
     * riderOrder runs from first place to last.
     */
    public void onReorder(Heat heat, List<Helmet> riderOrder);

    public void onHeatRiderOptionsClicked(Heat heat, HeatRider hrider);
}
