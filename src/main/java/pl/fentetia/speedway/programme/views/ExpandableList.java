/*
 * Collapsible list widget: a header row above a content area of selectable rows. While the list is
 * active and collapsed, a header tap expands it. Picking a row stores its index, restyles the
 * rows, notifies the listener and collapses the list. State lives in the fields active, visible
 * and selected_item. setVisible calls setActive to redraw the header, which shows the selected
 * row's label while the list is active, collapsed and has a selection, and the header title
 * otherwise. Expanding and collapsing animate the height of list_data.
 */
package pl.fentetia.speedway.programme.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.fentetia.speedway.programme.R;

public class ExpandableList extends LinearLayout {

    /**
     * A class with empty methods rather than an interface, so users override only the callbacks
     * they need.
     */
    public static class ExpandableListListener {
        public void onHeaderOptionsClicked() {}
        public void onItemOptionsClicked(int position) {}
        public void onItemSelected(int position) {}
        public void onListExpand() {}
    }

    private ExpandableListListener listener;

    /**
     * rows and labels are parallel lists. An index in either is the position passed to the
     * listener and stored in selected_item.
     */
    private List<LinearLayout> rows = new ArrayList<>();
    private List<String> labels = new ArrayList<>();

    private String header;
    /**
     * -1 means no icon set. setActive only applies ids above zero.
     */
    private int icon_on_id = -1;
    private int icon_off_id = -1;
    private boolean active = false;
    private boolean visible = false;
    /**
     * -1 means no row selected.
     */
    private int selected_item = -1;

    public ExpandableList(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.list, this);
        // Sets the header text to the still-null header and applies the inactive colours and
        // drawables.
        setActive(false);

        // The list starts collapsed, with no animation.
        setVisible(false, false);

        findViewById(R.id.list_header).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the list is inactive or already expanded, so the header
                // never collapses it. The listener is told before the expand starts.
                if (active && !visible) {
                    if (listener != null)
                        listener.onListExpand();
                    setVisible(true, true);
                }
            }
        });
    }

    public void setExpandableListListener(ExpandableListListener listener)
    {
        this.listener = listener;
    }

    /**
     * Resets the selection together with the lists, so setActive never calls labels.get on an
     * index that no longer exists. The header title and the active state are kept.
     */
    public void clear()
    {
        LinearLayout layout_content = findViewById(R.id.list_content);
        rows.clear();
        labels.clear();
        selected_item = -1;
        layout_content.removeAllViews();
    }

    /**
     * The index is not range-checked. It must be -1 or a valid row, or a later setActive while
     * collapsed would fail in labels.get. The header text is updated only on the next setActive or
     * setVisible.
     */
    public void setSelectedElement(int index)
    {
        selected_item = index;
        refreshList();
    }

    public int getSelectedElement()
    {
        return selected_item;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
        // For example, with selected_item 2 and the list collapsed and active, the header shows
        // labels.get(2).
        if (!visible && active && selected_item >= 0)
            ((TextView)findViewById(R.id.list_header_title)).setText(labels.get(selected_item));
        else
            ((TextView)findViewById(R.id.list_header_title)).setText(header);
        // Active uses gold text (240, 203, 73) and the "on" drawables. Inactive uses black text
        // and the "off" drawables.
        if (active) {
            if (icon_on_id > 0)
                ((ImageView) findViewById(R.id.list_header_icon)).setImageResource(icon_on_id);
            ((TextView)findViewById(R.id.list_header_title)).setTextColor(Color.rgb(240, 203, 73));
            ((ImageView) findViewById(R.id.list_header_level_icon)).setImageResource(R.drawable.list_level_circle_on);
            ((TextView)findViewById(R.id.list_header_level_number)).setTextColor(Color.rgb(0, 0, 0));
            ((ImageView)this.findViewById(R.id.list_header_handle_icon)).setImageResource(R.drawable.list_handle_on_style);
        } else {
            if (icon_off_id > 0)
                ((ImageView) findViewById(R.id.list_header_icon)).setImageResource(icon_off_id);
            ((TextView)findViewById(R.id.list_header_title)).setTextColor(Color.rgb(0, 0, 0));
            ((ImageView) findViewById(R.id.list_header_level_icon)).setImageResource(R.drawable.list_level_circle_off);
            ((TextView)findViewById(R.id.list_header_level_number)).setTextColor(Color.rgb(255, 255, 255));
            ((ImageView)this.findViewById(R.id.list_header_handle_icon)).setImageResource(R.drawable.list_handle_off_style);
        }
    }

    public void setVisible(boolean visible, boolean animated)
    {
        // The flag is set before setActive so the header reflects the new state: the title while
        // expanded, the selection while collapsed.
        this.visible = visible;
        setActive(active);
        if (!visible)
            collapse(animated);
        else
            expand(animated);
    }

    public void setHeaderIcon(int on_id, int off_id)
    {
        icon_on_id = on_id;
        icon_off_id = off_id;

        // Unlike setActive, this applies the id directly, without the check for a value above
        // zero.
        if (active)
            ((ImageView) findViewById(R.id.list_header_icon)).setImageResource(on_id);
        else
            ((ImageView) findViewById(R.id.list_header_icon)).setImageResource(off_id);
    }

    public void setHeaderTitle(String title)
    {
        // Kept so setActive can restore the title whenever no selected label should be shown.
        header = title;
        ((TextView)findViewById(R.id.list_header_title)).setText(title);
    }

    public void setHeaderStyle(Integer level, boolean has_handle)
    {
        // A null level hides the level badge altogether.
        if (level != null) {
            findViewById(R.id.list_header_level_layout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.list_header_level_number)).setText(String.valueOf(level));
        } else
            findViewById(R.id.list_header_level_layout).setVisibility(View.GONE);

        findViewById(R.id.list_header_handle_icon).setVisibility(has_handle ? View.VISIBLE : View.GONE);
        if (has_handle) {
            findViewById(R.id.list_header_handle_icon).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The options callback fires only while the list is active.
                    if (active && listener != null)
                        listener.onHeaderOptionsClicked();
                }
            });
        }
    }

    public void addListElement(String label, boolean clickable, boolean handle)
    {
        labels.add(label);

        LinearLayout layout_content = findViewById(R.id.list_content);

        // A separator goes before every row except the first, so the content children alternate
        // row, separator, row.
        if (labels.size() > 1)
            LayoutInflater.from(getContext()).inflate(R.layout.list_separator, layout_content);
        LayoutInflater.from(getContext()).inflate(R.layout.list_row, layout_content);

        // Inflating into a parent attaches the new views and returns the parent, so the new row is
        // read back as its last child.
        final LinearLayout row = (LinearLayout)layout_content.getChildAt(layout_content.getChildCount() - 1);

        ((TextView)row.findViewById(R.id.list_row_title)).setText(label);
        row.findViewById(R.id.list_row_handle_icon).setVisibility(handle ? View.VISIBLE : View.GONE);

        // The position is fixed when the row is added. For example, the third row added reports 2.
        // Rows that are not clickable get no listener but can still be highlighted through
        // setSelectedElement.
        if (clickable)
            row.setOnClickListener(new ListClickListener(labels.size() - 1));
        if (handle) {
            row.findViewById(R.id.list_row_handle_icon).setOnClickListener(new ListOptionsClickListener(labels.size() - 1));
        }

        // The row starts with the layout's default style until refreshList runs.
        rows.add(row);
    }

    private void refreshList()
    {
        // The selected row gets the gold text and the "on" drawables, and every other row gets the
        // "off" look. With selected_item at -1 no row is highlighted.
        for (int i=0; i<rows.size(); i++) {
            if (i == selected_item) {
                ((TextView) rows.get(i).findViewById(R.id.list_row_title)).setTextColor(Color.rgb(240, 203, 73));
                ((ImageView) rows.get(i).findViewById(R.id.list_row_arrow_icon)).setImageResource(R.drawable.list_arrow_on);
                ((ImageView) rows.get(i).findViewById(R.id.list_row_handle_icon)).setImageResource(R.drawable.list_handle_on_style);
                rows.get(i).setBackgroundResource(R.drawable.list_button_style_on);
            } else {
                ((TextView) rows.get(i).findViewById(R.id.list_row_title)).setTextColor(Color.rgb(0, 0, 0));
                ((ImageView) rows.get(i).findViewById(R.id.list_row_arrow_icon)).setImageResource(R.drawable.list_arrow_off);
                ((ImageView) rows.get(i).findViewById(R.id.list_row_handle_icon)).setImageResource(R.drawable.list_handle_off_style);
                rows.get(i).setBackgroundResource(R.drawable.list_button_style_off);
            }
        }
    }

    private class ListClickListener implements OnClickListener {

        private int pos;

        public ListClickListener(int position)
        {
            pos = position;
        }

        @Override
        public void onClick(View v) {
            // State and styling are updated before the callback, so the listener sees
            // getSelectedElement() equal to pos. The collapse then also switches the header to
            // this row's label if the list is active.
            selected_item = pos;
            refreshList();
            if (listener != null)
                listener.onItemSelected(pos);
            setVisible(false, true);
        }
    }

    private class ListOptionsClickListener implements OnClickListener {

        private int pos;

        public ListOptionsClickListener(int position)
        {
            pos = position;
        }

        @Override
        public void onClick(View v) {
            // Reports the row's position without changing the selection. A tap on the handle goes
            // to this listener instead of the row's own listener.
            if (listener != null)
                listener.onItemOptionsClicked(pos);
        }
    }

    /**
     * Measures list_data at its natural height, starts it at height 0 and makes it visible. It
     * then grows the height in step with the animation's interpolated time, and at the end sets
     * WRAP_CONTENT so later content changes resize it freely.
     */
    private void expand(boolean animated) {

        final View v = findViewById(R.id.list_data);
        // The parent's width is used because list_data is GONE while collapsed and has no width of
        // its own to measure against.
        v.measure(MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        final int targtetHeight = v.getMeasuredHeight();
        // Height 0 before showing the view makes the first frame start from nothing.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // For example, a target of 400 px at interpolated time 0.5 gives a height of 200
                // px.
                v.getLayoutParams().height = (int)(targtetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Tells the framework that this animation changes the view's layout bounds.
                return true;
            }
        };

        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                v.clearAnimation();
                v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                v.requestLayout();
            }
        });

        if (animated) {
            // About 2 ms per dp of height, capped at 1000 ms. For example, 600 px at density 3
            // gives 200 dp and 400 ms, and 1500 px at density 1.5 gives 2000, cut to 1000.
            int duration = (int) (targtetHeight * 2 / v.getContext().getResources().getDisplayMetrics().density);
            a.setDuration(duration > 1000 ? 1000 : duration);
            v.startAnimation(a);
        } else {
            // Without animation, WRAP_CONTENT replaces the temporary height of 0 at once.
            v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            v.requestLayout();
        }
    }

    private void collapse(boolean animated) {

        final View v = findViewById(R.id.list_data);
        // Uses the last measured height, which is 0 if the view has never been measured.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // For example, from 400 px at interpolated time 0.25 the height is 400 − 100 =
                // 300.
                v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                v.clearAnimation();
                v.setVisibility(View.GONE);
                // Reset to WRAP_CONTENT after hiding, so the next expand measures the natural
                // height rather than a leftover fixed height.
                v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                v.requestLayout();
            }
        });

        if (animated) {
            // About 5 ms per dp, so collapsing runs slower than expanding, with the same 1000 ms
            // cap. For example, 120 dp takes 600 ms.
            int duration = (int) (initialHeight * 5 / v.getContext().getResources().getDisplayMetrics().density);
            a.setDuration(duration > 1000 ? 1000 : duration);
            v.startAnimation(a);
        } else {
            v.setVisibility(View.GONE);
            v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            v.requestLayout();
        }
    }
}
