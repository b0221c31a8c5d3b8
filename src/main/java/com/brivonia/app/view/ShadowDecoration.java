/*
 * Draws a shadow drawable between RecyclerView items and reserves room for it. getItemOffsets adds
 * the drawable's intrinsic height below each item (vertical) or its width to the right of each
 * item (horizontal). onDraw paints the drawable into that gap for each visible child except the
 * last. setOrientation validates the orientation, and the orientation picks both the offset and
 * the drawing routine.
 */
package com.brivonia.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obvovik.news.libs.R;

public class ShadowDecoration extends RecyclerView.ItemDecoration {

  private Drawable shadow;
  private int orientation;

  public ShadowDecoration(Context context, int orientation) {
    shadow = context.getResources().getDrawable(R.drawable.search_shadow);
    setOrientation(orientation);
  }

  public void setOrientation(int orientation) {
    // Any value other than the two OrientationHelper constants is rejected, so the else branch in
    // onDraw only ever sees HORIZONTAL.
    if (orientation != OrientationHelper.HORIZONTAL && orientation != OrientationHelper.VERTICAL)
      throw new IllegalArgumentException("invalid orientation");
    this.orientation = orientation;
  }

  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    if (orientation == OrientationHelper.VERTICAL) drawVertical(c, parent);
    else drawHorizontal(c, parent);
  }

  public void drawVertical(Canvas c, RecyclerView parent) {
    int left = parent.getPaddingLeft();
    int right = parent.getWidth() - parent.getPaddingRight();

    int childCount = parent.getChildCount();
    for (int i = 0; i < childCount - 1; i ++) {
      View child = parent.getChildAt(i);
      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      // Example: a child whose bottom is 200, with a 4px bottom margin and a 6px-tall drawable,
      // gets a shadow from 204 to 210 across the parent's width inside its padding.
      int top = child.getBottom() + params.bottomMargin;
      int bottom = top + shadow.getIntrinsicHeight();
      shadow.setBounds(left, top, right, bottom);
      int count = c.save();
      // The canvas is flipped 180 degrees around the centre of those bounds, so the drawable
      // appears upside down in the same spot; restoreToCount undoes the flip before the next
      // child.
      c.rotate(180, (left + right) / 2, (top + bottom) / 2);
      shadow.draw(c);
      c.restoreToCount(count);
    }
  }

  public void drawHorizontal(Canvas c, RecyclerView parent) {
    int top = parent.getPaddingTop();
    int bottom = parent.getHeight() - parent.getPaddingBottom();

    int childCount = parent.getChildCount();
    for (int i = 0; i < childCount - 1; i ++) {
      View child = parent.getChildAt(i);
      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      int left = child.getRight() + params.rightMargin;
      int right = left + shadow.getIntrinsicWidth();
      shadow.setBounds(left, top, right, bottom);
      shadow.draw(c);
    }
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    if (orientation == OrientationHelper.VERTICAL)
      outRect.set(0, 0, 0, shadow.getIntrinsicHeight());
    else
      outRect.set(0, 0, shadow.getIntrinsicWidth(), 0);
  }
}
