/*
 * Declares the views of the bottom telemetry bar and two bound values, the telemetry frame and the
 * connection state, which a concrete subclass turns into text and icon visibility. The constructor
 * receives every view already located by the subclass and keeps it in a final field, so view
 * references are fixed after construction. The two bound values are plain fields that the abstract
 * setters assign before scheduling a rebind. The main screen binding pushes both values into this
 * binding during its own rebind pass.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.nex3z.flowlayout.FlowLayout;

import crazydude.com.telemetry.service.DataService;

import telemetry.frame.TelemetryData;

public abstract class BottomLayoutBinding extends ViewDataBinding {

    public final Button connectButton;

    public final TextView currentText;

    public final TextView fuelText;

    public final TextView phoneBatteryText;

    public final ImageView signalIcon;

    public final TextView rssiText;

    public final TextView satellitesText;

    public final ImageView settingsIcon;

    public DataService.ConnectionState connectionState;

    public final RelativeLayout topLayout;

    public TelemetryData telemetry;

    public final FlowLayout topList;

    public final TextView voltageText;

    /**
     * localFieldCount is the number of observable fields the subclass watches; the bottom
     * implementation passes zero because it observes nothing itself.
     */
    public BottomLayoutBinding(Object bindingComponent, View root, int localFieldCount
                            , Button connectButton
                            , TextView currentText
                            , TextView fuelText
                            , TextView phoneBatteryText
                            , ImageView signalIcon
                            , TextView rssiText
                            , TextView satellitesText
                            , ImageView settingsIcon
                            , RelativeLayout topLayout
                            , FlowLayout topList
                            , TextView voltageText
    ) {
        super(bindingComponent, root, localFieldCount);
        this.connectButton = connectButton;
        this.currentText = currentText;
        this.fuelText = fuelText;
        this.phoneBatteryText = phoneBatteryText;
        this.signalIcon = signalIcon;
        this.rssiText = rssiText;
        this.satellitesText = satellitesText;
        this.settingsIcon = settingsIcon;
        this.topLayout = topLayout;
        this.topList = topList;
        this.voltageText = voltageText;
    }

    /**
     * Implementations store the state and mark it dirty so the signal icon visibility is
     * recomputed on the next rebind.
     */
    public abstract void setConnectionState(DataService.ConnectionState connectionState);

    public abstract void setTelemetry(TelemetryData telemetry);

}
