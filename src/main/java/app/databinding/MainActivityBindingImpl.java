/*
 * Locates the main screen's views and included bar bindings and observes the telemetry and
 * connection LiveData. On each rebind it turns their current values into the title text, button
 * and seek bar visibility, and the values handed to the two child bindings. Setters and LiveData
 * callbacks mark dirty bits, and requestRebind schedules executeBindings. That pass clears the
 * bits under the object lock, updates this screen's views, pushes telemetry and connection state
 * into the children, then executes the children's bindings at once. Invalidation, pending checks
 * and the lifecycle owner are all forwarded to the children so the screen and its bars stay in
 * step.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import crazydude.com.telemetry.R;
import crazydude.com.telemetry.service.DataService;
import crazydude.com.telemetry.ui.HorizonView;
import crazydude.com.telemetry.ui.TextViewOutline;

import telemetry.frame.TelemetryData;

public class MainActivityBindingImpl extends MainActivityBinding {
    // 0x1: telemetry state, 0x4: connection state, 0x10: everything invalidated
    public long dirtyFlags;
    /**
     * The container view at slot 1 that holds both included layouts; the abstract binding does not
     * expose it.
     */
    public final RelativeLayout bottomLayout;

    /**
     * Twelve slots: bound views at 0 to 4, included bindings at 5 and 6, and the five views listed
     * in viewIds at 7 to 11.
     */
    public static final ViewDataBinding.IncludedLayouts bindingInfo = new ViewDataBinding.IncludedLayouts(12);
    public static final SparseIntArray viewIds;

    static {
        // The view at slot 1 includes the top and bottom layouts, whose bindings are placed at
        // slots 5 and 6 in that order.
        bindingInfo.layouts[1] = new String[]{"top_layout", "bottom_layout"};
        bindingInfo.indexes[1] = new int[]{5, 6};
        bindingInfo.layoutIds[1] = new int[]{R.layout.top_layout, R.layout.bottom_layout};
        viewIds = new SparseIntArray();
        viewIds.put(R.id.map_holder, 7);
        viewIds.put(R.id.horizon_view, 8);
        viewIds.put(R.id.map_type_button, 9);
        viewIds.put(R.id.follow_button, 10);
        viewIds.put(R.id.fullscreen_button, 11);
    }

    public MainActivityBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root));
    }

    private MainActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Four local fields are reserved for observed values, matching the ids 0 to 3 handled by
        // onFieldChange.
        super(bindingComponent, root, 4
                , (TopLayoutBinding) bindings[5]
                , (FloatingActionButton) bindings[4]
                , (FloatingActionButton) bindings[10]
                , (FloatingActionButton) bindings[11]
                , (HorizonView) bindings[8]
                , (FrameLayout) bindings[7]
                , (FloatingActionButton) bindings[9]
                , (TextViewOutline) bindings[3]
                , (CoordinatorLayout) bindings[0]
                , (SeekBar) bindings[2]
                , (BottomLayoutBinding) bindings[6]
        );
        this.dirtyFlags = -1;
        // Marks each child as contained, so the child's own rebind requests are routed through
        // this binding.
        if (this.topBinding != null) {
            setContainedBinding(this.topBinding);
        }
        // Clears the lookup tags on views that take bound values.
        this.zoomInButton.setTag(null);
        this.bottomLayout = (RelativeLayout) bindings[1];
        this.bottomLayout.setTag(null);
        this.titleView.setTag(null);
        this.rootLayout.setTag(null);
        this.progressBar.setTag(null);
        if (this.bottomBinding != null) {
            setContainedBinding(this.bottomBinding);
        }
        // Only this single root is tagged, unlike the child bindings, which tag every root in
        // their array.
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    private static Object[] mapBindings(DataBindingComponent bindingComponent, View root) {
        return mapBindings(bindingComponent, root, 12, bindingInfo, viewIds);
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        LiveData<TelemetryData> telemetryState;
        TelemetryData telemetryData;
        String modeString;
        LiveData<DataService.ConnectionState> connectionState;
        DataService.ConnectionState connectionStateValue;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        telemetryState = this.telemetryState;
        connectionState = this.connectionState;
        connectionStateValue = null;
        int connectedVisibility = 0;
        int replayVisibility = 0;

        // Runs for telemetry changes (0x1) or full invalidation (0x10). A null LiveData or a null
        // value leaves both the frame and the title null.
        if ((dirtyFlags & 0x11L) != 0) {
            if (telemetryState != null) {
                telemetryData = telemetryState.getValue();
            } else {
                telemetryData = null;
            }
            // Builds the title from the armed state, then the optional heading flag and flight
            // mode names joined by " | ": armed with heading and a primary mode named M gives
            // "Armed | Heading | M".
            if (telemetryData != null) {
                if (telemetryData.armed) {
                    modeString = "Armed";
                } else {
                    modeString = "Disarmed";
                }

                if (telemetryData.headingMode) {
                    modeString = modeString + " | Heading";
                }

                if (telemetryData.primaryFlightMode != null) {
                    modeString = modeString + " | " + telemetryData.primaryFlightMode.modeName;
                }

                if (telemetryData.secondaryFlightMode != null) {
                    modeString = modeString + " | " + telemetryData.secondaryFlightMode.modeName;
                }

            } else {
                modeString = null;
            }
        }  else {
            telemetryData = null;
            modeString = null;
        }

        // Runs for a connection change (0x4) or full invalidation. A null LiveData or value
        // matches neither state, so the title stays visible and the replay controls are hidden.
        if ((dirtyFlags & 0x14L) != 0) {
            if (connectionState != null) {
                connectionStateValue = connectionState.getValue();
            }
            boolean bRead = connectionStateValue == DataService.ConnectionState.REPLAY;
            boolean bReadDisconnected = connectionStateValue == DataService.ConnectionState.DISCONNECTED;

            if ((dirtyFlags & 0x14L) != 0) {
                if (bRead) {
                    dirtyFlags |= 0x100L;
                }
                else {
                    dirtyFlags |= 0x80L;
                }
            }

            if ((dirtyFlags & 0x14L) != 0) {
                if (bReadDisconnected) {
                    dirtyFlags |= 0x40L;
                }
                else {
                    dirtyFlags |= 0x20L;
                }
            }

            // REPLAY shows the zoom button and seek bar; DISCONNECTED hides the title, and every
            // other state shows it.
            replayVisibility = bRead ? View.VISIBLE : View.GONE;
            connectedVisibility = bReadDisconnected ? View.GONE : View.VISIBLE;
        }

        // Both children receive the same frame even when it is null, in which case their text
        // falls back to zero values.
        if ((0x11L & dirtyFlags) != 0) {
            this.topBinding.setTelemetry(telemetryData);
            TextViewBindingAdapter.setText(this.titleView, modeString);
            this.bottomBinding.setTelemetry(telemetryData);
        }

        if ((dirtyFlags & 0x14L) != 0) {
            this.zoomInButton.setVisibility(replayVisibility);
            this.titleView.setVisibility(connectedVisibility);
            this.progressBar.setVisibility(replayVisibility);
            // The child gets the plain value, not the LiveData, so its state changes only when
            // this binding pushes a new one.
            this.bottomBinding.setConnectionState(connectionStateValue);
        }
        // Runs the children's pending bindings now, so values pushed above reach their views in
        // this same pass.
        executeBindingsOn(this.bottomBinding);
        executeBindingsOn(this.topBinding);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in either child also counts, because executeBindings above is where the
        // children are flushed.
        return this.bottomBinding.hasPendingBindings()
                || this.topBinding.hasPendingBindings()
                ;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x10 alone satisfies both the telemetry (0x11) and connection (0x14) checks.
            this.dirtyFlags = 0x10;
        }
        // Children are invalidated too, so all their views are recomputed on the next pass.
        this.bottomBinding.invalidateAll();
        this.topBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids match the updateLiveDataRegistration slots, and only field id 0, a
        // change of the whole value, marks a bit. Slot 0 (telemetry) sets 0x1 and slot 2
        // (connection) sets 0x4, the same bits the setters use; returning true tells the caller a
        // rebind is needed.
        switch (localFieldId) {
            case 0 : {
                switch (fieldId) {
                    case 0: {
                        synchronized (this) {
                            this.dirtyFlags |= 1;
                        }
                        return true;
                    }
                }
                return false;
            }
            case 1 : {
                switch (fieldId) {
                    case 0: {
                        synchronized (this) {
                            this.dirtyFlags |= 2;
                        }
                        return true;
                    }
                }
                return false;
            }
            case 2 : {
                switch (fieldId) {
                    case 0: {
                        synchronized (this) {
                            this.dirtyFlags |= 4;
                        }
                        return true;
                    }
                }
                return false;
            }
            case 3 : {
                switch (fieldId) {
                    case 0: {
                        synchronized (this) {
                            this.dirtyFlags |= 8;
                        }
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean setVariable(int variableId, Object variable) {
        // Id 1 is the connection state and id 2 the telemetry, the same ids the setters pass to
        // notifyPropertyChanged.
        if (variableId == 1) {
            setConnectionState((LiveData<DataService.ConnectionState>) variable);
        } else if (variableId == 2) {
            setTelemetryState((LiveData<TelemetryData>) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        // Forwards the owner so the children share this lifecycle; LiveData observed here needs an
        // owner before its emissions arrive.
        super.setLifecycleOwner(lifecycleOwner);
        this.bottomBinding.setLifecycleOwner(lifecycleOwner);
        this.topBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void setConnectionState(LiveData<DataService.ConnectionState> connectionState) {
        // Registers the source in slot 2, replacing any earlier one, so its emissions come back
        // through onFieldChange as bit 0x4.
        updateLiveDataRegistration(2, connectionState);
        this.connectionState = connectionState;
        synchronized (this) {
            this.dirtyFlags |= 4;
        }
        notifyPropertyChanged(1);
        requestRebind();
    }

    @Override
    public void setTelemetryState(LiveData<TelemetryData> telemetryState) {
        // Slot 0 holds the telemetry source; its emissions come back through onFieldChange as bit
        // 0x1.
        updateLiveDataRegistration(0, telemetryState);
        this.telemetryState = telemetryState;
        synchronized (this) {
            this.dirtyFlags |= 0x1;
        }
        notifyPropertyChanged(2);
        requestRebind();
    }
}
