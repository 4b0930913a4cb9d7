// Stand-in for SegmentedControl's SegmentViewHolder (RobertApikyan SegmentedControl, not served here):
// only the members this app calls. One segment: its data, its position and its view.
package segmented_control.widget.custom.android.com.segmentedcontrol;

import android.widget.TextView;

public class SegmentViewHolder<D> {

    final D segmentData;
    final int absolutePosition;
    final TextView view;

    SegmentViewHolder(D segmentData, int absolutePosition, TextView view) {
        this.segmentData = segmentData;
        this.absolutePosition = absolutePosition;
        this.view = view;
    }

    public int getAbsolutePosition() {
        return absolutePosition;
    }
}
