package pl.fentetia.speedway.programme.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.fentetia.speedway.programme.R;

public class ActionBar extends LinearLayout {

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray styled_attributes = context.obtainStyledAttributes(attrs, R.styleable.Actionbar);

        // The titleLayout layout must contain actionbar_title, which the next line looks up.
        LayoutInflater.from(getContext()).inflate(styled_attributes.getResourceId(R.styleable.Actionbar_titleLayout, -1), this);
        ((TextView)findViewById(R.id.actionbar_title)).setText(styled_attributes.getString(R.styleable.Actionbar_title));

        Integer layout_right_id = styled_attributes.getResourceId(R.styleable.Actionbar_titleRightLayout, -1);
        // titleRightLayout is optional. Only a positive resource id is inflated, so the -1
        // default adds nothing on the right.
        if (layout_right_id > 0) {
            LinearLayout layout_right = findViewById(R.id.actionbar_right_layout);
            LayoutInflater.from(getContext()).inflate(layout_right_id, layout_right);
        }

        // Recycled only after the last read from the typed array.
        styled_attributes.recycle();
    }

    public void setTitle(String title)
    {
        ((TextView)findViewById(R.id.actionbar_title)).setText(title);
    }
}
