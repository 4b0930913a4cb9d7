/*
 * Chart marker that shows a round point with a bordered number box beside it. refreshContent picks
 * the text, measures it, and stores the box size and the point radius. getOffsetForDrawingAtPoint
 * reads those fields, so it depends on refreshContent running first. It shifts the box sideways to
 * stay inside the chart width and puts the number above the point when there is no room below.
 * setBoardMarkerDetail builds the two backgrounds; until it runs, they are null.
 */
package com.github.taltenix.rncharts.markers;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.github.taltenix.rncharts.R;

import java.util.List;
import java.util.Map;

public class RNBoardMarkerView extends MarkerView {

  private RelativeLayout mBoardMaker;

  private RelativeLayout mBoardPoint;

  private TextView mBoardTextView;

  /**
   * Measured text width, used both as the box width and for edge clamping.
   */
  private int mBoardWidth;

  /**
   * Text height plus board_marker_gap.
   */
  private int mBoardHeight;

  /**
   * Half the outer point size, i.e. the point radius.
   */
  private int mPointSize;

  /**
   * Used to convert the sp text size to pixels for line spacing.
   */
  private float mScaledDensity;

  private GradientDrawable mMakerBg;
  private GradientDrawable mPointBg;

  public RNBoardMarkerView(Context context) {

    super(context, R.layout.board_marker);

    DisplayMetrics metrics = context.getResources().getDisplayMetrics();

    mScaledDensity = metrics.scaledDensity;

    mBoardMaker = (RelativeLayout) findViewById(R.id.board_marker);

    mBoardPoint = (RelativeLayout) findViewById(R.id.board_point);

    mBoardTextView = (TextView) findViewById(R.id.board_text_view);

  }

  @Override
  public void refreshContent(Entry e, Highlight highlight) {

    String markerText;

    if (e instanceof CandleEntry) {
      // Candle entries show their close price; others show y. Both use zero decimals and no
      // thousands separator.
      markerText = Utils.formatNumber(((CandleEntry) e).getClose(), 0, false);
    } else {
      markerText = Utils.formatNumber(e.getY(), 0, false);
    }

    try {

      // Non-Map data throws ClassCastException, which is caught, so the numeric text is kept.
      Map<?, ?> map = (Map) e.getData();
      if (map != null && map.containsKey("marker")) {
        Object marker = map.get("marker");
        if (marker instanceof String) {
          markerText = marker.toString();
        } else if (highlight.getStackIndex() != -1 && marker instanceof List) {
          markerText = ((List) marker).get(highlight.getStackIndex()).toString();
        }
      }

    } catch (Exception ex) {

    }

    // Empty text hides the label, but it is still measured below.
    if (TextUtils.isEmpty(markerText)) {
      mBoardTextView.setVisibility(INVISIBLE);
    } else {
      mBoardTextView.setText(markerText);
      mBoardTextView.setVisibility(VISIBLE);
    }
    // Both specs are UNSPECIFIED, so the text reports its natural size.
    mBoardTextView.measure(MeasureSpec.makeMeasureSpec(0, 0), MeasureSpec.makeMeasureSpec(0, 0));
    mBoardWidth = mBoardTextView.getMeasuredWidth();
    mBoardHeight = mBoardTextView.getMeasuredHeight() + getContext().getResources().getDimensionPixelOffset(R.dimen.board_marker_gap);

    ViewGroup.LayoutParams lp = mBoardMaker.getLayoutParams();
    lp.width = mBoardWidth;
    lp.height = mBoardHeight;
    mBoardMaker.setLayoutParams(lp);
    mBoardTextView.setBackground(mMakerBg);
    mBoardPoint.setBackground(mPointBg);

    mPointSize = getContext().getResources().getDimensionPixelOffset(R.dimen.board_marker_point_size_out) / 2;
    try {
      // The base call measures and lays out the marker with the new size; its failures are
      // ignored.
      super.refreshContent(e, highlight);
    } catch (Exception ex) {
    }
  }

  @Override
  public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {

    MPPointF mpPointF = new MPPointF();

    Chart chart = getChartView();

    RelativeLayout.LayoutParams pointParams = (RelativeLayout.LayoutParams) mBoardPoint.getLayoutParams();
    // Removing horizontal centering lets the left margin position the point.
    pointParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
    // Box width 100 at posX 30: 30-50 < 0, so offset -30 puts the box's left edge at 0. A margin
    // of 30 minus the radius then centers the point at posX.
    if (posX - mBoardWidth / 2 < 0) {
      // 向右偏移
      mpPointF.x = -posX;
      pointParams.leftMargin = Math.max(((int) posX) - mPointSize, 0);
      pointParams.rightMargin = 0;
    } else if (chart != null && mBoardWidth / 2 + posX > chart.getWidth()) {
      // 向左偏移
      mpPointF.x = chart.getWidth() - posX - mBoardWidth;
      // Chart 400 wide, box 100, posX 380: the box spans 300–400 and the margin is 80 minus the
      // radius, so the point center lands at 380.
      pointParams.leftMargin = Math.max(((int) posX) + mBoardWidth - chart.getWidth() - mPointSize, 0);
      pointParams.rightMargin = 0;
    } else {
      // In the normal case the box is centered on posX and the point sits in the box's middle.
      mpPointF.x = -mBoardWidth / 2;
      pointParams.leftMargin = Math.max(mBoardWidth / 2 - mPointSize, 0);
      pointParams.rightMargin = 0;
    }


    RelativeLayout.LayoutParams numberParams = (RelativeLayout.LayoutParams) mBoardTextView.getLayoutParams();
    int gap = getContext().getResources().getDimensionPixelOffset(R.dimen.board_marker_margin);

    // If a box hanging below the point would cross the chart bottom, it is flipped upward. Its
    // bottom then sits at the point's center, with the point at the bottom and the text above it.
    if (chart != null && posY - mPointSize + mBoardHeight > chart.getHeight()) {
      mpPointF.y = -mBoardHeight + mPointSize;

      pointParams.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
      pointParams.addRule(ALIGN_PARENT_TOP, 0);

      numberParams.addRule(ABOVE, R.id.board_point);
      numberParams.addRule(BELOW, 0);
      numberParams.bottomMargin = gap;
      numberParams.topMargin = 0;
    } else {
      // The box top sits one radius above posY, so the point, aligned to the top, is centered on
      // posY.
      mpPointF.y = -mPointSize;

      pointParams.addRule(ALIGN_PARENT_BOTTOM, 0);
      pointParams.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);

      numberParams.addRule(BELOW, R.id.board_point);
      numberParams.addRule(ABOVE, 0);
      numberParams.bottomMargin = 0;
      numberParams.topMargin = gap;
    }

    mBoardPoint.setLayoutParams(pointParams);
    mBoardTextView.setLayoutParams(numberParams);

    try {
      // The base call re-lays out the marker so the changed rules and margins apply before
      // drawing.
      super.refreshContent(null, null);
    } catch (Exception e) {
    }

    return mpPointF;
  }

  /**
   * The label color is used as the box border stroke. The number size is in sp. Line spacing adds
   * 0.4 of the text size in pixels: size 12 at scaled density 2 gives round(9.6) = 10.
   */
  public void setBoardMarkerDetail(int boardMarkerFillColor, int boardMarkerNumberSize, int boardMarkerNumberColor, int boardMarkerLabelColor, int boardMarkerPointColor) {
    int borderRadius = getContext().getResources().getDimensionPixelOffset(R.dimen.board_marker_border_radius);
    int borderWidth = getContext().getResources().getDimensionPixelOffset(R.dimen.board_marker_border_width);
    // Border
    mMakerBg = new GradientDrawable();
    mMakerBg.setColor(boardMarkerFillColor);
    mMakerBg.setCornerRadius(borderRadius);
    mMakerBg.setStroke(borderWidth, boardMarkerLabelColor);

    int pointBg = getContext().getResources().getDimensionPixelOffset(R.dimen.board_marker_point_size_out) / 2;
    mPointBg = new GradientDrawable();
    mPointBg.setColor(boardMarkerPointColor);
    // The corner radius equals half the outer point size.
    mPointBg.setCornerRadius(pointBg);

    mBoardTextView.setTextColor(boardMarkerNumberColor);
    mBoardTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, boardMarkerNumberSize);
    mBoardTextView.setLineSpacing((float) Math.round(mScaledDensity * boardMarkerNumberSize * 0.4), 1);

    try {
      // The marker is laid out again because the text size changed.
      super.refreshContent(null, null);
    } catch (Exception e) {
    }
  }
}
