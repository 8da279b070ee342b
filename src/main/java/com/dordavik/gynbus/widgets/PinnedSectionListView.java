package com.dordavik.gynbus.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the header of the section being scrolled drawn at its top. Headers are the
 * items whose view type the adapter reports as pinned; the next header pushes the pinned one up as
 * it arrives. A short shadow under the pinned header can be turned off.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private View pinnedView;
    private int pinnedPosition = -1;
    private boolean shadowVisible = true;
    private final GradientDrawable shadow;
    private final int shadowHeight;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            clearPinnedView();
        }

        @Override
        public void onInvalidated() {
            clearPinnedView();
        }
    };

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x40000000, 0x00000000});
        shadowHeight = Math.round(4 * getResources().getDisplayMetrics().density);
    }

    public void setShadowVisible(boolean visible) {
        shadowVisible = visible;
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        ListAdapter old = getAdapter();
        if (old != null) {
            old.unregisterDataSetObserver(dataObserver);
        }
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        clearPinnedView();
        super.setAdapter(adapter);
    }

    private void clearPinnedView() {
        pinnedView = null;
        pinnedPosition = -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (!(getAdapter() instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
            return;
        }
        PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) getAdapter();

        int first = getFirstVisiblePosition();
        int section = findSectionPosition(adapter, first);
        if (section < 0) {
            return;
        }
        // A header that is itself fully in view at the top needs no copy drawn over it.
        if (section == first && getChildAt(0).getTop() >= getPaddingTop()) {
            return;
        }

        View view = getPinnedView(adapter, section);
        int top = getPaddingTop();
        int offset = 0;
        // The next header, once it reaches the pinned one, pushes it up and out.
        for (int i = 1; i < getChildCount() && first + i < adapter.getCount(); i++) {
            View child = getChildAt(i);
            if (child.getTop() >= top + view.getHeight()) {
                break;
            }
            if (isPinned(adapter, first + i)) {
                offset = child.getTop() - (top + view.getHeight());
                break;
            }
        }

        canvas.save();
        canvas.translate(getPaddingLeft(), top + offset);
        view.draw(canvas);
        if (shadowVisible) {
            shadow.setBounds(0, view.getHeight(), view.getWidth(), view.getHeight() + shadowHeight);
            shadow.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * The header of the section that holds position: the nearest pinned item at or above it, or -1
     * when there is none.
     */
    private int findSectionPosition(PinnedSectionListAdapter adapter, int position) {
        for (int i = Math.min(position, adapter.getCount() - 1); i >= 0; i--) {
            if (isPinned(adapter, i)) {
                return i;
            }
        }
        return -1;
    }

    private boolean isPinned(PinnedSectionListAdapter adapter, int position) {
        return adapter.isItemViewTypePinned(adapter.getItemViewType(position));
    }

    private View getPinnedView(PinnedSectionListAdapter adapter, int position) {
        if (pinnedView != null && pinnedPosition == position) {
            return pinnedView;
        }
        View view = adapter.getView(position, null, this);

        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        }
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        pinnedView = view;
        pinnedPosition = position;
        return view;
    }
}
