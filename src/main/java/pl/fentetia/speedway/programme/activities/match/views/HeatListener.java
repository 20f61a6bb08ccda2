/*
 * Receives heat actions: clearing the heat, tapping set-time, a new helmet order, a tapped rider,
 * and whether scrolling should be blocked.
 */
package pl.fentetia.speedway.programme.activities.match.views;

import java.util.List;

import pl.fentetia.speedway.programme.entities.HeatRider;
import pl.fentetia.speedway.programme.entities.Helmet;

public interface HeatListener {
	void onHeatClear();
	void onHeatSetTimeClicked();
	void onReorder(List<Helmet> helmets);
	void onRiderClicked(HeatRider hr);
	void onScrollDisallow(boolean disallow);
}
