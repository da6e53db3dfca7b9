/*
 * Offsets each grid item so that neighbouring columns share the spacing evenly, and every item
 * below the first row gets a top gap.
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

  private int spanCount;
  public int spacing;

  // includeEdge is accepted but not used
  public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
    this.spanCount = spanCount;
    this.spacing = spacing;
  }

  @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int position = parent.getChildAdapterPosition(view); // item position
    int column = position % this.spanCount; // item column

    // Left and right insets split the spacing so that neighbours add up to it: with spacing 10 and
    // 3 spans, the columns get 0/7, 3/4 and 6/0.
    outRect.left = this.spacing * column / this.spanCount;
    outRect.right = this.spacing - (column + 1) * this.spacing / this.spanCount;
    if (position >= this.spanCount) {
      outRect.top = this.spacing;
    }
  }
}
