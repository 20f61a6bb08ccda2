/*
 * Shows a heat's riders as a horizontal row of helmets that can be dragged to reorder. setRiders
 * builds one HelmetView per rider and lays the row out, so it must run before getHelmets or any
 * touch. helmetViews holds the current order and is shared by refresh, drag and getHelmets. While
 * a helmet is dragged, its touch listener moves it and reorders that list as it passes neighbours.
 * On release it snaps every helmet into its slot and reports the colour order to the HeatListener.
 */
package pl.fentetia.speedway.programme.activities.match.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import pl.fentetia.speedway.programme.entities.HeatRider;
import pl.fentetia.speedway.programme.entities.Helmet;

public class HeatSetResultView extends RelativeLayout {

	private HeatListener heat_listener;
	/**
	 * Current left-to-right order of helmets; setRiders rebuilds it and dragging reorders it in
	 * place.
	 */
	private List<HelmetView> helmetViews;

	public HeatSetResultView(Context context) {
		super(context);
	}

	public HeatSetResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeatListener(HeatListener heat_listener) {
		this.heat_listener = heat_listener;
	}

	public void setRiders(List<HeatRider> riders) {
		helmetViews = new ArrayList<HelmetView>();
		removeAllViews();
		for (HeatRider r : riders) {
			HelmetView view = new HelmetView(getContext());
			view.setRider(r);
			view.setOnTouchListener(new HelmetTouchListener());
			helmetViews.add(view);

			addView(view);
		}
		refresh();
	}

	public List<Helmet> getHelmets() {
		List<Helmet> ret = new ArrayList<Helmet>();
		for (HelmetView h : helmetViews)
			ret.add(h.getColor());
		return ret;
	}

	private void refresh() {
		// Each left margin is the running sum of 5 plus every earlier image width, e.g. two
		// 40-pixel images get margins 0 and 45, and the row is made as wide as the final sum, 90.
		Integer left = 0;

		for (HelmetView view : helmetViews) {
			LayoutParams params = new LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(left, 5, 5, 5);
			view.setLayoutParams(params);
			left += 5 + view.getImageWidth();
		}

		setLayoutParams(new LinearLayout.LayoutParams(left,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		invalidate();
	}

	private class HelmetTouchListener implements OnTouchListener {

		private int startPosition;
		private int clickPosition;

		private HelmetView mDragView;
		private boolean mDragMode;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			// Adding the view's left puts the touch x in row coordinates, so moving the dragged
			// view does not shift the reference point.
			int eX = v.getLeft() + (int) event.getX();
			int eY = (int) event.getY();

			if (action == MotionEvent.ACTION_DOWN)
				mDragMode = true;

			if (!mDragMode)
				return false;

			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				mDragView = (HelmetView) v;
				startPosition = mDragView.getLeft();
				clickPosition = eX;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// Keeps the enclosing scroll view from taking the gesture while the finger stays
				// between one image width above and two widths below the helmet's top.
				heat_listener.onScrollDisallow((eY > -mDragView.getImageWidth())
						&& (eY < 2 * mDragView.getImageWidth()));
				drag(startPosition + eX - clickPosition);
				break;
			}
			// Any other action, such as release or cancel, ends the drag, snaps the helmets back
			// to slots and reports the order.
			default: {
				mDragMode = false;
				refresh();
				if (heat_listener != null)
					heat_listener.onReorder(getHelmets());
				break;
			}
			}
			return true;
		}

		private void drag(int dragX) {
			int maxPosition = (helmetViews.size() - 1)
					* (mDragView.getWidth() + 5);
			// the clamped position is only used for placing the dragged view
			int position = dragX;
			if (position < 0)
				position = 0;
			if (position > maxPosition)
				position = maxPosition;

			for (int i = 0; i < helmetViews.size(); ++i) {
				HelmetView h = helmetViews.get(i);
				int hPos = h.getLeft() + h.getWidth() / 2;

				if (h == mDragView) {
					break;
				}

				// The dragged helmet overtakes an earlier one once its centre passes that helmet's
				// centre: with 40-pixel helmets at 0, 45 and 90, dragging the third to 20 puts its
				// centre at 40, left of 65, so it moves to index 1.
				if (mDragView.getWidth() / 2 + dragX < hPos) {
					helmetViews.remove(mDragView);
					helmetViews.add(i, mDragView);
					refresh();
					break;
				}
			}

			// Mirror scan from the right for later helmets whose centre has been passed.
			for (int i = helmetViews.size() - 1; i >= 0; --i) {
				HelmetView h = helmetViews.get(i);
				int hPos = h.getLeft() + h.getWidth() / 2;

				if (h == mDragView) {
					break;
				}

				if (mDragView.getWidth() / 2 + dragX > hPos) {
					helmetViews.remove(mDragView);
					helmetViews.add(i, mDragView);
					refresh();
					break;
				}
			}

			LayoutParams params = new LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(position, 5, 5, 5);
			mDragView.setLayoutParams(params);
		}
	}
}
