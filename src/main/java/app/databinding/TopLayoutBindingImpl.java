/*
 * Locates the top bar's views and, on each rebind, writes the telemetry frame's altitude and
 * distance as metre text. setTelemetry sets dirty bit 0x1 and invalidateAll sets 0x2.
 * executeBindings takes and clears the bits under the object lock and updates both text views when
 * either bit is set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.nex3z.flowlayout.FlowLayout;

import crazydude.com.telemetry.R;

import telemetry.frame.TelemetryData;

public class TopLayoutBindingImpl extends TopLayoutBinding {
    public long dirtyFlags;

    /**
     * Slots 3 and 4 are for views without bound values; the root and the two bound text views fill
     * slots 0 to 2.
     */
    public static final SparseIntArray viewIds;
    static {
        viewIds = new SparseIntArray();
        viewIds.put(R.id.bottom_list, 3);
        viewIds.put(R.id.speed, 4);
    }

    public TopLayoutBindingImpl(DataBindingComponent bindingComponent, View[] roots) {
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 5 , null, viewIds));
    }

    /**
     * Five slots map to the root at 0, distance at 1, altitude at 2, the list at 3 and speed at 4.
     */
    private TopLayoutBindingImpl(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        super(bindingComponent, roots[0], 0
                , (TextView) bindings[2]
                , (RelativeLayout) bindings[0]
                , (FlowLayout) bindings[3]
                , (TextView) bindings[1]
                , (TextView) bindings[4]
        );
        this.dirtyFlags = -1;

        this.altitudeView.setTag(null);
        this.rootLayout.setTag(null);
        this.distanceView.setTag(null);

        for (View root : roots){
            root.setTag(R.id.dataBinding, this);
        }
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        TelemetryData telemetry = this.telemetry;
        float altitude = 0.0f;
        float distance = 0.0f;

        String altitudeValue = null;
        String distanceValue = null;

        // A null frame leaves both values at zero, showing "0.0 m"; altitude 120.5 becomes "120.5
        // m". String.valueOf prints the float without rounding to a fixed number of decimals.
        if ((dirtyFlags & 3) != 0) {
            if (telemetry != null) {
                altitude = telemetry.altitude;
                distance = telemetry.distance;
            }
            altitudeValue = String.valueOf(altitude);
            distanceValue = String.valueOf(distance);

            altitudeValue += " m";
            distanceValue += " m";
        }

        if ((dirtyFlags & 3) != 0) {
            TextViewBindingAdapter.setText(this.altitudeView, altitudeValue);
            TextViewBindingAdapter.setText(this.distanceView, distanceValue);
        }
    }

    @Override
    public boolean hasPendingBindings() {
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
            // Replaces any pending bits; 0x2 alone satisfies the check against 3.
            this.dirtyFlags = 0x2;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only id 2, the telemetry, is accepted here; every other id returns false.
        if (variableId == 2) {
            setTelemetry((TelemetryData) variable);
            return true;
        }
        return false;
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
