/*
 * Slide-in panel of option rows and checkbox rows, inflated from R.layout.panel and hidden when
 * built. showPanel attaches the panel_show animation to the body and shows the panel. hidePanel
 * plays panel_hide and hides the whole view only when that animation ends. Tapping the margin or
 * back area hides the panel. An option row hides the panel at once and reports its id. A checkbox
 * row toggles its own look and reports its id without hiding. clear removes all rows and also
 * drops the listener, so the listener must be set again afterwards.
 */
package pl.fentetia.speedway.programme.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.fentetia.speedway.programme.R;

public class OptionsPanel extends LinearLayout {

    public interface OptionsPanelListener {
        public void onItemClicked(int id);
    }

    private OptionsPanelListener listener;

    /**
     * Holds rows only, not separators. Checkbox listeners index into this list.
     */
    private List<LinearLayout> rows = new ArrayList<>();

    /**
     * Shared by the margin and back views.
     */
    private View.OnClickListener hideListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hidePanel();
        }
    };

    public OptionsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.panel, this);

        this.setVisibility(View.GONE);
        findViewById(R.id.panel_margin).setOnClickListener(hideListener);
        findViewById(R.id.panel_back).setOnClickListener(hideListener);
    }

    public boolean isVisible()
    {
        return getVisibility() == View.VISIBLE;
    }

    public void showPanel()
    {
        // The animation is attached before the panel becomes visible, so it plays as the panel
        // appears.
        findViewById(R.id.panel_body).setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.panel_show));
        this.setVisibility(View.VISIBLE);
    }

    public void hidePanel()
    {
        View body = findViewById(R.id.panel_body);
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.panel_hide);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel is hidden only at the end, so the hide animation can be seen.
                // isVisible stays true while it runs.
                OptionsPanel.this.setVisibility(View.GONE);
            }
        });
        body.startAnimation(anim);
    }

    public void setTitle(String title)
    {
        ((TextView)findViewById(R.id.panel_header_title)).setText(title);
    }

    public void addOptionElement(String title, Integer id)
    {
        LinearLayout layout_content = findViewById(R.id.panel_content);
        // Each row is followed by a separator, the last row included. The new row is therefore the
        // second-to-last child: after the first option the children are [row, separator] and the
        // row is at index 0.
        LayoutInflater.from(getContext()).inflate(R.layout.panel_row_option, layout_content);
        LayoutInflater.from(getContext()).inflate(R.layout.panel_separator, layout_content);
        final LinearLayout row = (LinearLayout)layout_content.getChildAt(layout_content.getChildCount() - 2);

        ((TextView)row.findViewById(R.id.panel_row_option_title)).setText(title);

        rows.add(row);

        // The Integer id is unboxed into the listener's int, so it must be non-null.
        row.setOnClickListener(new OptionClickListener(id));
    }

    public void addCheckboxElement(String title, boolean checked, Integer id)
    {
        LinearLayout layout_content = findViewById(R.id.panel_content);
        LayoutInflater.from(getContext()).inflate(R.layout.panel_row_checkbox, layout_content);
        LayoutInflater.from(getContext()).inflate(R.layout.panel_separator, layout_content);
        final LinearLayout row = (LinearLayout)layout_content.getChildAt(layout_content.getChildCount() - 2);

        ((TextView)row.findViewById(R.id.panel_row_checkbox_title)).setText(title);

        rows.add(row);

        // Unchecked rows keep the layout's default look. Only checked rows get the gold text and
        // the "on" image here.
        if (checked) {
            ((TextView) row.findViewById(R.id.panel_row_checkbox_title)).setTextColor(Color.rgb(240, 203, 73));
            ((ImageView) row.findViewById(R.id.panel_row_checkbox_image)).setImageResource(R.drawable.panel_checkbox_on);
        }

        // pos is the row's index in rows when it is added. For example, the third row added gets
        // 2.
        row.setOnClickListener(new CheckboxClickListener(rows.size()-1, checked, id));
    }

    public void setOptionsPanelListener(OptionsPanelListener listener)
    {
        this.listener = listener;
    }

    public void clear()
    {
        LinearLayout layout_content = findViewById(R.id.panel_content);
        layout_content.removeAllViews();
        rows.clear();
        listener = null;
    }

    private class OptionClickListener implements OnClickListener {

        private int id;

        public OptionClickListener(int id)
        {
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            // Hides the panel immediately, without the hide animation.
            OptionsPanel.this.setVisibility(View.GONE);
            if (listener != null)
                listener.onItemClicked(id);
        }
    }

    private class CheckboxClickListener implements OnClickListener {

        private int id;
        /**
         * The checked state lives only in this listener. The callback passes just the id, so
         * callers track the state themselves.
         */
        private boolean checked;
        private int pos;

        public CheckboxClickListener(int pos, boolean checked, int id)
        {
            this.id = id;
            this.pos = pos;
            this.checked = checked;
        }

        @Override
        public void onClick(View v) {

            // The state is toggled before the restyle and the callback, so both reflect the new
            // state.
            checked = !checked;

            if (checked) {
                ((TextView)rows.get(pos).findViewById(R.id.panel_row_checkbox_title)).setTextColor(Color.rgb(240, 203, 73));
                ((ImageView)rows.get(pos).findViewById(R.id.panel_row_checkbox_image)).setImageResource(R.drawable.panel_checkbox_on);
            } else {
                ((TextView)rows.get(pos).findViewById(R.id.panel_row_checkbox_title)).setTextColor(Color.rgb(204, 204, 204));
                ((ImageView)rows.get(pos).findViewById(R.id.panel_row_checkbox_image)).setImageResource(R.drawable.panel_checkbox_off);
            }
            // The listener receives the row's id, not whether the box is now checked.
            if (listener != null)
                listener.onItemClicked(id);
        }
    }
}
