/*
 * Maps the bottom bar's views from the inflated layout. On each rebind it formats the telemetry
 * frame into current, satellite and voltage text and derives the signal icon visibility from the
 * connection state. Setters record which input changed as a bit in dirtyFlags and request a
 * rebind. executeBindings takes and clears those bits under the object lock, then updates only the
 * views whose inputs changed. Bit 0x1 marks telemetry, 0x2 connection state and 0x4 a full
 * invalidation, so the checks against 5 and 6 each include the full-invalidation bit.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.nex3z.flowlayout.FlowLayout;

import crazydude.com.telemetry.R;
import crazydude.com.telemetry.service.DataService;

import telemetry.frame.TelemetryData;

public class BottomLayoutBindingImpl extends BottomLayoutBinding  {

    public long dirtyFlags;

    /**
     * Maps layout view ids to slots in the bindings array for views that take no bound values; the
     * root and the four bound views fill slots 0 to 4 and are found another way.
     */
    public static final SparseIntArray viewIds;
    static {
        viewIds = new SparseIntArray();
        viewIds.put(R.id.connect_button, 5);
        viewIds.put(R.id.top_list, 6);
        viewIds.put(R.id.rssi, 7);
        viewIds.put(R.id.fuel, 8);
        viewIds.put(R.id.phone_battery, 9);
        viewIds.put(R.id.settings_button, 10);
    }

    public BottomLayoutBindingImpl(DataBindingComponent bindingComponent, View[] roots) {
        // Eleven slots cover indexes 0 to 10: five bound views plus the six listed in viewIds.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 11 , null, viewIds));
    }

    private BottomLayoutBindingImpl(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        super(bindingComponent, roots[0], 0
                , (Button) bindings[5]
                , (TextView) bindings[2]
                , (TextView) bindings[8]
                , (TextView) bindings[9]
                , (ImageView) bindings[4]
                , (TextView) bindings[7]
                , (TextView) bindings[1]
                , (ImageView) bindings[10]
                , (RelativeLayout) bindings[0]
                , (FlowLayout) bindings[6]
                , (TextView) bindings[3]
        );
        // All bits are set until invalidateAll, called at the end of construction, replaces them
        // with the full-invalidation bit.
        this.dirtyFlags = -1;

        // Clears the lookup tags on the bound views once they have been found.
        this.currentText.setTag(null);
        this.signalIcon.setTag(null);
        this.satellitesText.setTag(null);
        this.topLayout.setTag(null);
        this.voltageText.setTag(null);

        for (View root : roots){
            // Stores this binding on each root under R.id.dataBinding so it can be retrieved from
            // the view later.
            root.setTag(R.id.dataBinding, this);
        }
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // The snapshot and reset happen under the same lock the setters use, so a change arriving
        // during the rebind sets a fresh bit and triggers another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        TelemetryData telemetry = this.telemetry;
        DataService.ConnectionState connectionState = this.connectionState;
        int signalVisibility = 0;

        float current = 0.0f;

        int satellites = 0;

        float voltageDrop = 0.0f;
        float voltage = 0.0f;

        String satellitesText = null;
        String currentText = null;
        String voltageTotalText = null;

        // Runs for a telemetry change or full invalidation. With null telemetry the numbers stay
        // zero, giving "0" satellites and "0.0 A", while the voltage text stays null.
        if ((dirtyFlags & 5) != 0) {
            if (telemetry != null) {
                satellites = telemetry.satellites;
                current = telemetry.current;
                voltageDrop = telemetry.voltageDrop;

                // A positive drop is added in parentheses: voltage 12.6 and drop 0.35 give "12.60
                // (0.35) V"; otherwise 12.6 gives "12.60 V". String.format uses the default
                // locale, so the decimal separator can differ.
                if (voltageDrop > 0.0f) {
                    voltage = telemetry.voltage;

                    String voltageString = String.format("%.2f", voltage);
                    String voltageDropString = String.format("%.2f", voltageDrop);

                    voltageTotalText = voltageString + " (" + voltageDropString + ")" + " V";
                } else {
                    voltage = telemetry.voltage;
                    voltageTotalText = String.format("%.2f", voltage);
                    voltageTotalText = voltageTotalText + " V";
                }
            }
            satellitesText = String.valueOf(satellites);
            currentText = String.valueOf(current);
            currentText += " A";
        }

        boolean bRead = false;
        boolean bReadDisconnected = false;

        // bReadDisconnected picks the branch: bit 0x10 when disconnected, otherwise bit 0x8, which
        // gates the REPLAY check below.
        if ((dirtyFlags & 6) != 0) {
            bReadDisconnected = connectionState == DataService.ConnectionState.DISCONNECTED;
            if ((dirtyFlags & 6) != 0) {
                if (bReadDisconnected){
                    dirtyFlags |= 0x10L;
                }
                else{
                    dirtyFlags |= 0x8L;
                }
            }
        }

        // Reached only when the state is not DISCONNECTED, so bRead ends true for either
        // DISCONNECTED or REPLAY.
        if ((dirtyFlags & 8) != 0) {
            if (connectionState == DataService.ConnectionState.REPLAY)
                bRead = true;
        }

        if ((dirtyFlags & 6) != 0) {
            if (bReadDisconnected)
                bRead = true;

            if ((dirtyFlags & 6) != 0) {
                if (bRead){
                    dirtyFlags |= 0x40L;
                }
                else{
                    dirtyFlags |= 0x20L;
                }
            }

            // The signal icon is shown while disconnected or replaying and hidden as GONE, taking
            // no space, in any other state, including null.
            signalVisibility = bRead ? View.VISIBLE : View.GONE;
        }

        // Views are written only after all values are computed, each group only when its input
        // bits are dirty.
        if ((dirtyFlags & 5) != 0) {
            TextViewBindingAdapter.setText(this.currentText, currentText);
            TextViewBindingAdapter.setText(this.satellitesText, satellitesText);
            TextViewBindingAdapter.setText(this.voltageText, voltageTotalText);
        }

        if ((dirtyFlags & 6) != 0) {
            this.signalIcon.setVisibility(signalVisibility);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any change bit is still waiting for executeBindings to clear it.
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces any pending bits rather than adding to them; 0x4 alone satisfies both the
            // telemetry (5) and connection (6) checks.
            this.dirtyFlags = 0x4;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so field change callbacks never mark anything
        // dirty.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Variable id 1 is the connection state and 2 the telemetry; any other id returns false to
        // report it as not handled.
        if (variableId == 1) {
            setConnectionState((DataService.ConnectionState) variable);
        } else if (variableId == 2) {
            setTelemetry((TelemetryData) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setConnectionState(DataService.ConnectionState connectionState) {
        // The value is stored before the dirty bit is set, so the rebind that the bit triggers
        // reads the new state.
        super.connectionState = connectionState;
        synchronized (this) {
            this.dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        requestRebind();
    }

    @Override
    public void setTelemetry(TelemetryData telemetry) {
        super.telemetry = telemetry;
        synchronized (this) {
            this.dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        requestRebind();
    }
}
