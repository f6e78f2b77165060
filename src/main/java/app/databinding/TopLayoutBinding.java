/*
 * Declares the top bar's altitude, distance and speed views plus the telemetry frame bound to
 * them; a subclass locates the views and formats the frame into text after setTelemetry is called.
 */
package app.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.nex3z.flowlayout.FlowLayout;

import telemetry.frame.TelemetryData;

public abstract class TopLayoutBinding extends ViewDataBinding {
    public final TextView altitudeView;
    public TelemetryData telemetry;
    public final RelativeLayout rootLayout;
    public final FlowLayout bottomList;
    public final TextView distanceView;
    public final TextView speedView;

    public TopLayoutBinding(Object bindingComponent, View root, int localFieldCount, TextView altitudeView, RelativeLayout rootLayout, FlowLayout bottomList, TextView distanceView, TextView speedView) {
        super(bindingComponent, root, localFieldCount);
        this.altitudeView = altitudeView;
        this.rootLayout = rootLayout;
        this.bottomList = bottomList;
        this.distanceView = distanceView;
        this.speedView = speedView;
    }

    /**
     * Implementations store the frame and schedule a rebind of the altitude and distance text.
     */
    public abstract void setTelemetry(TelemetryData telemetry);
}
