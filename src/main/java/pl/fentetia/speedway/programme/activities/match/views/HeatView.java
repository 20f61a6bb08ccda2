/*
 * Common base for the collapsed and expanded forms of one heat, so the heat list can swap them at
 * one position and ask whether a heat is expanded.
 */
package pl.fentetia.speedway.programme.activities.match.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import pl.fentetia.speedway.programme.entities.Heat;
import pl.fentetia.speedway.programme.entities.Match;

public abstract class HeatView extends LinearLayout {

	public HeatView(Context context) {
		super(context);
	}

	public HeatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract void setHeat(Match match, Heat heat);
	public abstract void refresh();
	public abstract boolean isExpanded();
}
