/*
 * Read-only, compact display of one heat: heat number, an optional time, one row per rider, and
 * for two-team matches the heat score and the running match score. setHeat must be called before
 * refresh. It stores the match and heat, inflates one rider row for each heat rider, and attaches
 * the score panel when the match has two teams. refresh then fills those rows, using each
 * HeatRider's 1-based position to choose its row.
 */
package pl.fentetia.speedway.programme.activities.match.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.fentetia.speedway.programme.R;
import pl.fentetia.speedway.programme.entities.Heat;
import pl.fentetia.speedway.programme.entities.HeatRider;
import pl.fentetia.speedway.programme.entities.Match;

public class CollapsedHeatView extends HeatView {

    private LinearLayout heat_riders_view;
    private LinearLayout heat_result_view;

    /**
     * Rows in the order they were inflated; a rider at position p uses index p-1.
     */
    private List<LinearLayout> heat_rider_views = new ArrayList<LinearLayout>();

    private Match match;
    private Heat heat;

    /**
     * Static, so one span object is shared by every instance of this view.
     */
    private static final StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();

    public CollapsedHeatView(Context context) {
        super(context);
        init();
    }

    public CollapsedHeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.match_heat_view, this);

        heat_riders_view = findViewById(R.id.match_heat_riders_view);

        // Inflated with no parent. setHeat attaches it only for two-team matches.
        heat_result_view = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.match_heat_result_view, null);
    }

    @Override
    public boolean isExpanded() {
        return false;
    }

    @Override
    public void setHeat(Match match, Heat heat) {
        this.match = match;
        this.heat = heat;

        // Appends one row per rider in the heat at this call. Existing rows are not removed.
        for(int i = 0; i < heat.getRiders().size(); ++i) {
            LinearLayout v = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.match_heat_rider_view, null);
            heat_rider_views.add(v);
            heat_riders_view.addView(v);
        }

        // refresh checks the same condition, so refreshResult runs only when this panel has been
        // attached.
        if(match.getTeamCount() == 2) {
            LinearLayout.LayoutParams result_view_layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

            LinearLayout v = findViewById(R.id.match_heat_view);
            v.addView(heat_result_view, result_view_layout_params);
        }
    }

    @Override
    public void refresh() {
        refreshHeatNumber();
        refreshHeatTime();
        refreshRiders();

        if(match.getTeamCount() == 2) {
            refreshResult();
        }
    }

    private void refreshHeatNumber() {
        TextView heat_number_view = findViewById(R.id.match_heat_number_view);
        heat_number_view.setText(String.valueOf(heat.getNumber()));
    }

    private void refreshHeatTime() {
        TextView heat_time_view = findViewById(R.id.match_heat_time_view);

        // A time at or below 0.001 counts as unset and hides the field. Otherwise it shows two
        // decimals in the default locale, for example 59.4 becomes 59.40.
        if(heat.getTime() > 0.001) {
            heat_time_view.setVisibility(View.VISIBLE);
            heat_time_view.setText(String.format("%.2f", heat.getTime()));
        }
        else {
            heat_time_view.setVisibility(View.GONE);
        }
    }

    private void refreshRiders() {
        for(HeatRider hr : heat.getRiders()) {
            Integer i = hr.getPosition();

            // Position 1 maps to index 0.
            LinearLayout v = heat_rider_views.get(i-1);

            TextView number_view = v.findViewById(R.id.match_heat_rider_nr);
            TextView name_view = v.findViewById(R.id.match_heat_rider_name);
            TextView result_view = v.findViewById(R.id.match_heat_rider_result);

            String number_text = null;
            String name_text = null;
            String result_text = null;

            if(hr.getFinalNumber() != null) {
                number_text = String.valueOf(match.getRiderDisplayedNumber(hr.getFinalNumber()));
            } else {
                number_text = "";
            }

            // Appends "*" for a bonus and "!" for a joker to the result string. A missing result
            // shows as empty text.
            if(hr.getFinalResult() != null && hr.getFinalResult().getResult() != null) {
                result_text = hr.getFinalResult().getString();
                if(hr.getFinalResult().hasBonus()) result_text += "*";
                if(hr.getFinalResult().isJoker()) result_text += "!";
            }
            else {
                result_text = "";
            }

            // The riders are compared by reference. Example: initials "AB" become "AB ", so sindex
            // is 3 and the span covers [0, 2), which is the initials without the trailing space.
            // The substitute is shown by short name.
            if(hr.getFirstRider() != hr.getFinalRider()) {
                // substituted rider: strike through the original rider's initials
                name_text = hr.getFirstRider().getInitials();

                name_text += " ";
                Integer sindex = name_text.length();

                if(hr.getFinalRider() != null) {
                    name_text += hr.getFinalRider().getShortDisplayedName();
                }

                // BufferType.SPANNABLE makes getText return a Spannable, so the cast on the next
                // line holds.
                name_view.setText(name_text, TextView.BufferType.SPANNABLE);
                ((Spannable)name_view.getText()).setSpan(STRIKE_THROUGH_SPAN, 0, sindex-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                if(hr.getFinalRider() != null) {
                    name_text = hr.getFinalRider().getDisplayedName();
                }
                else {
                    name_text = "";
                }

                name_view.setText(name_text);
            }

            number_view.setText(number_text);
            result_view.setText(result_text);

            // Number, name and result all take the rider's colour. A colour with no case here
            // leaves the previous text colours in place.
            switch(hr.getColor()) {
                case RED: {
                    number_view.setTextColor(Color.rgb(0xFF,0x24,0x24));
                    name_view.setTextColor(Color.rgb(0xFF,0x24,0x24));
                    result_view.setTextColor(Color.rgb(0xFF,0x24,0x24));
                    break;
                }
                case BLUE: {
                    number_view.setTextColor(Color.rgb(0x43,0x8E,0xFF));
                    name_view.setTextColor(Color.rgb(0x43,0x8E,0xFF));
                    result_view.setTextColor(Color.rgb(0x43,0x8E,0xFF));
                    break;
                }
                case YELLOW: {
                    number_view.setTextColor(Color.rgb(0xF0,0xCB,0x49));
                    name_view.setTextColor(Color.rgb(0xF0,0xCB,0x49));
                    result_view.setTextColor(Color.rgb(0xF0,0xCB,0x49));
                    break;
                }
                case WHITE: {
                    number_view.setTextColor(Color.rgb(0xFF,0xFF,0xFF));
                    name_view.setTextColor(Color.rgb(0xFF,0xFF,0xFF));
                    result_view.setTextColor(Color.rgb(0xFF,0xFF,0xFF));
                    break;
                }
            }
        }
    }

    /**
     * valueAt(0) and valueAt(1) read the first two entries in key order, so the array is expected
     * to hold at least two. When both heat values are 0, both fields show only ":". Otherwise the
     * heat score, for example 3 : 3, is shown together with the match total up to this heat
     * number.
     */
    private void refreshResult() {
        SparseIntArray h_result = match.getHeatResult(heat.getNumber());

        TextView h_result_view = heat_result_view.findViewById(R.id.match_heat_result);
        TextView m_result_view = heat_result_view.findViewById(R.id.match_heat_result_total);

        if(h_result.valueAt(0) == 0 && h_result.valueAt(1) == 0) {
            h_result_view.setText(":");
            m_result_view.setText(":");
        }
        else {
            h_result_view.setText(h_result.valueAt(0) + " : " + h_result.valueAt(1));

            SparseIntArray m_result = match.getMatchResult(heat.getNumber());
            m_result_view.setText(m_result.valueAt(0) + " : " + m_result.valueAt(1));
        }
    }
}
