/*
 * Editable, full-size display of one heat. It has the same per-rider rows, plus a clear button, a
 * set-time button, a HeatSetResultView fed with the sorted riders, and a handle on each rider row.
 * User actions go to a HeatListener passed to setHeatListener; each forward checks for null, so
 * clicks do nothing until a listener is set. Call setHeat before refresh. Each refresh rewrites
 * the texts and binds new click listeners to the rows.
 */
package pl.fentetia.speedway.programme.activities.match.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.fentetia.speedway.programme.R;
import pl.fentetia.speedway.programme.activities.main.Application;
import pl.fentetia.speedway.programme.entities.Heat;
import pl.fentetia.speedway.programme.entities.HeatRider;
import pl.fentetia.speedway.programme.entities.Match;

public class ExpandedHeatView extends HeatView {

    private LinearLayout        heat_riders_view;
    private HeatSetResultView   set_result_view;
    /**
     * Null until setHeatListener is called; every forward checks this field at click time.
     */
    private HeatListener		heat_listener;

    private List<LinearLayout> heat_rider_views = new ArrayList<LinearLayout>();

    private Match match;
    private Heat heat;

    private static final StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();

    public ExpandedHeatView(Context context) {
        super(context);
        init();
    }

    public ExpandedHeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.match_expanded_heat_view, this);

        // The rider rows that setHeat inflates are added to this container.
        heat_riders_view = findViewById(R.id.match_expanded_heat_riders_view);
        set_result_view = findViewById(R.id.match_expanded_heat_set_result_view);

        View v = findViewById(R.id.match_expanded_heat_clear);
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(heat_listener != null) {
                    heat_listener.onHeatClear();
                }
            }
        });

        v = findViewById(R.id.match_expanded_set_time);
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(heat_listener != null) {
                    heat_listener.onHeatSetTimeClicked();
                }
            }
        });
    }

    @Override
    public boolean isExpanded() {
        return true;
    }

    @Override
    public void setHeat(Match match, Heat heat) {
        this.match = match;
        this.heat = heat;

        for(int i = 0; i < heat.getRiders().size(); ++i) {
            LinearLayout v = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.match_expanded_heat_rider_view, null);
            heat_rider_views.add(v);
            heat_riders_view.addView(v);
        }
    }

    /**
     * Also hands the listener to set_result_view, so both views report to the same receiver.
     */
    public void setHeatListener(HeatListener listener) {
        heat_listener = listener;
        set_result_view.setHeatListener(listener);
    }

    @Override
    public void refresh() {
        refreshHeatNumber();
        refreshHeatTime();
        refreshRiders();
        refreshHelmets();

        // Runs after refreshRiders. Each handle gets a new RiderHandleListener for the rider now
        // at that position, replacing the one bound by the previous refresh.
        for(HeatRider hr : heat.getRiders()) {
            Integer i = hr.getPosition();

            LinearLayout v = heat_rider_views.get(i-1);

            ImageView handle_view = v.findViewById(R.id.match_expanded_heat_rider_handle);
            handle_view.setOnClickListener(new RiderHandleListener(hr));

            // swallow clicks on the row itself
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * Keeps the HeatRider bound at refresh time, so a click reports that object even if the heat
     * has changed since.
     */
    private class RiderHandleListener implements View.OnClickListener {

        private HeatRider rider;

        public RiderHandleListener(HeatRider rider) {
            this.rider = rider;
        }

        @Override
        public void onClick(View view) {
            if(heat_listener != null) {
                heat_listener.onRiderClicked(rider);
            }
        }
    }

    private void refreshHelmets() {
        // The set-result view receives the riders in the order given by heat.getSortedRiders, not
        // in their order in getRiders.
        set_result_view.setRiders(heat.getSortedRiders());
    }

    private void refreshHeatNumber() {
        TextView heat_number_view = findViewById(R.id.match_expanded_heat_number_view);
        heat_number_view.setText(String.valueOf(heat.getNumber()));
    }

    private void refreshHeatTime() {
        TextView heat_time_view = findViewById(R.id.match_expanded_time);

        // Same 0.001 threshold as the collapsed view. An unset time shows the set-time prompt text
        // instead of hiding the field.
        if(heat.getTime() > 0.001) {
            heat_time_view.setText(String.format("%.2f", heat.getTime()));
        }
        else {
            heat_time_view.setText(Application.getContext().getText(R.string.match_heat_set_time));
        }
    }

    private void refreshRiders() {
        for(HeatRider hr : heat.getRiders()) {
            Integer i = hr.getPosition();

            LinearLayout v = heat_rider_views.get(i-1);

            TextView number_view = v.findViewById(R.id.match_expanded_heat_rider_nr);
            TextView name_view = v.findViewById(R.id.match_expanded_heat_rider_name);
            TextView result_view = v.findViewById(R.id.match_expanded_heat_rider_result);
            ImageView handle_view = v.findViewById(R.id.match_expanded_heat_rider_handle);

            String number_text = null;
            String name_text = null;
            String result_text = null;

            if(hr.getFinalNumber() != null) {
                number_text = String.valueOf(match.getRiderDisplayedNumber(hr.getFinalNumber()));
            } else {
                number_text = "";
            }

            // A missing result shows "?" instead of empty text.
            if(hr.getFinalResult() == null || hr.getFinalResult().getResult() == null) {
                result_text = "?";
            }
            else {
                result_text = hr.getFinalResult().getString();
                if(hr.getFinalResult().hasBonus()) result_text += "*";
                if(hr.getFinalResult().isJoker()) result_text += "!";
            }

            // Same strike-through layout as the collapsed view. Here the substitute is shown by
            // family name, and an unchanged rider by short name.
            if(hr.getFirstRider() != hr.getFinalRider()) {
                // substituted rider: strike through the original rider's initials
                name_text = hr.getFirstRider().getInitials();

                name_text += " ";
                Integer sindex = name_text.length();

                if(hr.getFinalRider() != null) {
                    name_text += hr.getFinalRider().getFamilyName();
                }

                name_view.setText(name_text, TextView.BufferType.SPANNABLE);
                ((Spannable)name_view.getText()).setSpan(STRIKE_THROUGH_SPAN, 0, sindex-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                if(hr.getFinalRider() != null) {
                    name_text = hr.getFinalRider().getShortDisplayedName();
                }
                else {
                    name_text = "";
                }

                name_view.setText(name_text);
            }

            number_view.setText(number_text);
            result_view.setText(result_text);

            // Only the number and name take the colour; the result text keeps its own. The handle
            // image is switched to match the colour.
            switch(hr.getColor()) {
                case RED: {
                    number_view.setTextColor(Color.rgb(0xFF,0x24,0x24));
                    name_view.setTextColor(Color.rgb(0xFF,0x24,0x24));
                    handle_view.setImageResource(R.drawable.match_rider_red_handle_style);
                    break;
                }
                case BLUE: {
                    number_view.setTextColor(Color.rgb(0x43,0x8E,0xFF));
                    name_view.setTextColor(Color.rgb(0x43,0x8E,0xFF));
                    handle_view.setImageResource(R.drawable.match_rider_blue_handle_style);
                    break;
                }
                case YELLOW: {
                    number_view.setTextColor(Color.rgb(0xF0,0xCB,0x49));
                    name_view.setTextColor(Color.rgb(0xF0,0xCB,0x49));
                    handle_view.setImageResource(R.drawable.match_rider_yellow_handle_style);
                    break;
                }
                case WHITE: {
                    number_view.setTextColor(Color.rgb(0xFF,0xFF,0xFF));
                    name_view.setTextColor(Color.rgb(0xFF,0xFF,0xFF));
                    handle_view.setImageResource(R.drawable.match_rider_white_handle_style);
                    break;
                }
            }
        }
    }
}
