/*
 * Shows one rider's helmet as an image and a text label, both coloured by the rider's helmet
 * colour, with the rider's initials as the text. setRider must be called before getColor or
 * getImageWidth, since both read the rider.
 */
package pl.fentetia.speedway.programme.activities.match.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.fentetia.speedway.programme.R;
import pl.fentetia.speedway.programme.entities.HeatRider;
import pl.fentetia.speedway.programme.entities.Helmet;

public class HelmetView extends LinearLayout {

	private HeatRider rider;

	public HelmetView(Context context) {
		super(context);
		init();
	}

	public HelmetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.match_expanded_heat_helmet_view, this);
	}

	public void setRider(HeatRider rider) {
		this.rider = rider;

		ImageView img = findViewById(R.id.match_expanded_heat_helmet_image);
		img.setImageResource(getResourceHelmet());

		TextView text = findViewById(R.id.match_expanded_heat_helmet_title);
		text.setTextColor(getTextColor());

		// Initials appear only for a final rider with a positive id; an empty first or family name
		// just drops that letter, e.g. an empty first name leaves only the family initial.
		if (rider.getFinalRider() != null && rider.getFinalRider().getId() > 0) {
			String txt = "";
			if (!rider.getFinalRider().getFirstName().equals(""))
				txt = txt + rider.getFinalRider().getFirstName().substring(0, 1);
			if (!rider.getFinalRider().getFamilyName().equals(""))
				txt = txt + rider.getFinalRider().getFamilyName().substring(0, 1);

			text.setText(txt);
		}
	}

	public Helmet getColor() {
		return rider.getColor();
	}

	public Integer getImageWidth() {
		// Intrinsic width of the helmet drawable, which the row uses to space helmets.
		return getResources().getDrawable(getResourceHelmet()).getIntrinsicWidth();
	}

	private Integer getResourceHelmet() {
		switch (rider.getColor()) {
		case BLUE:
			return R.drawable.match_heat_set_result_blue_button;
		case YELLOW:
			return R.drawable.match_heat_set_result_yellow_button;
		case WHITE:
			return R.drawable.match_heat_set_result_white_button;
		// Any colour other than blue, yellow or white falls back to red, and getTextColor below
		// follows the same cases.
		default:
			return R.drawable.match_heat_set_result_red_button;
		}
	}

	private int getTextColor() {
		switch (rider.getColor()) {
		case BLUE:
			return Color.rgb(4, 70, 170);
		case YELLOW:
			return Color.rgb(179, 139, 0);
		case WHITE:
			return Color.rgb(52, 55, 57);
		default:
			return Color.rgb(159, 32, 32);
		}
	}
}
