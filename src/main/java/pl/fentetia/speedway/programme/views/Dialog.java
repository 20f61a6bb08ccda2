/*
 * Builds a custom-styled AlertDialog from R.layout.dialog, sized to at least 85% of the activity's
 * visible width, with a title, an optional message, extra body views and up to two action buttons.
 * Closing through the close view or through a cancel both call the dismiss listener. The positive
 * and negative buttons only run their own listener and do not dismiss the dialog, so callers close
 * it themselves.
 */
package pl.fentetia.speedway.programme.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.fentetia.speedway.programme.R;

public class Dialog extends AlertDialog {

    public interface DialogButtonListener {
        public void onDialogButtonClicked();
    }

    private DialogButtonListener dismissListener;
    private View layout;

    public Dialog(Activity activity) {
        super(activity);

        // Taps outside the dialog do not cancel it. Only the close view or a cancel, such as the
        // back key while the dialog stays cancelable, reach the dismiss listener.
        setCanceledOnTouchOutside(false);

        Rect displayRectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = inflater.inflate(R.layout.dialog, null);
        // For example, a visible frame 1080 px wide gives a minimum width of 918 px.
        layout.setMinimumWidth((int)(displayRectangle.width() * 0.85f));

        // Zero spacing lets the inflated layout fill the dialog without the framework's default
        // padding.
        setView(layout,0,0,0,0);

        layout.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissListener != null)
                    dismissListener.onDialogButtonClicked();
                // dismiss() does not fire the cancel listener, so the dismiss listener runs once
                // on this path.
                dismiss();
            }
        });

        // A cancel already dismisses the dialog, so this handler only notifies.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dismissListener != null)
                    dismissListener.onDialogButtonClicked();
            }
        });

    }

    public void setDismissListener(DialogButtonListener listener)
    {
        dismissListener = listener;
    }

    public void setTitle(String title)
    {
        ((TextView)layout.findViewById(R.id.dialog_header_title)).setText(title);
    }

    public void setMessage(String text)
    {
        // An empty string hides the message view instead of leaving a blank line. The text must be
        // non-null.
        if (text.equals(""))
            ((TextView)layout.findViewById(R.id.dialog_message)).setVisibility(View.GONE);
        else
            ((TextView)layout.findViewById(R.id.dialog_message)).setText(text);
    }

    /**
     * Views are added to the body in call order.
     */
    public void appendView(View view)
    {
        ((LinearLayout)layout.findViewById(R.id.dialog_body)).addView(view);
    }

    /**
     * With a null listener a click does nothing, and in every case the dialog stays open.
     */
    public void setPositiveButton(String text, final DialogButtonListener listener)
    {
        TextView button = layout.findViewById(R.id.dialog_positive_button);
        button.setText(text);
        button.setVisibility(View.VISIBLE);

        // The separator is shown as soon as either button is set.
        layout.findViewById(R.id.dialog_button_separator).setVisibility(View.VISIBLE);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onDialogButtonClicked();
            }
        });
    }

    public void setNegativeButton(String text, final DialogButtonListener listener)
    {
        TextView button = layout.findViewById(R.id.dialog_negative_button);
        button.setText(text);
        button.setVisibility(View.VISIBLE);

        layout.findViewById(R.id.dialog_button_separator).setVisibility(View.VISIBLE);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onDialogButtonClicked();
            }
        });
    }
}
