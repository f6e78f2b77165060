/*
 * Declares the main screen's views together with the two included bar bindings and two LiveData
 * sources, one carrying telemetry frames and one carrying the connection state. The constructor
 * stores each located view and child binding in a final field. The LiveData fields are assigned by
 * the abstract setters, which in the subclass also register each source for observation. Values
 * from these sources flow into the main views and on into the child bindings held in topBinding
 * and bottomBinding.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import crazydude.com.telemetry.service.DataService;
import crazydude.com.telemetry.ui.HorizonView;
import crazydude.com.telemetry.ui.TextViewOutline;

import telemetry.frame.TelemetryData;

public abstract class MainActivityBinding extends ViewDataBinding {
    public LiveData<TelemetryData> telemetryState;
    public LiveData<DataService.ConnectionState> connectionState;
    /**
     * Bindings for the included top and bottom bar layouts; the main binding forwards telemetry
     * and connection state to them.
     */
    public final TopLayoutBinding topBinding;
    public final FloatingActionButton zoomInButton;
    public final FloatingActionButton followButton;
    public final FloatingActionButton fullscreenButton;
    public final HorizonView horizonView;
    public final FrameLayout mapHolder;
    public final FloatingActionButton mapTypeButton;
    public final TextViewOutline titleView;
    public final CoordinatorLayout rootLayout;
    public final SeekBar progressBar;
    public final BottomLayoutBinding bottomBinding;

    public MainActivityBinding(Object bindingComponent, View root, int localFieldCount, TopLayoutBinding topLayoutBinding, FloatingActionButton zoomInButton, FloatingActionButton followButton, FloatingActionButton fullscreenButton, HorizonView horizonView, FrameLayout mapHolder, FloatingActionButton mapTypeButton, TextViewOutline titleView, CoordinatorLayout rootLayout, SeekBar progressBar, BottomLayoutBinding bottomLayoutBinding) {
        super(bindingComponent, root, localFieldCount);
        this.topBinding = topLayoutBinding;
        this.zoomInButton = zoomInButton;
        this.followButton = followButton;
        this.fullscreenButton = fullscreenButton;
        this.horizonView = horizonView;
        this.mapHolder = mapHolder;
        this.mapTypeButton = mapTypeButton;
        this.titleView = titleView;
        this.rootLayout = rootLayout;
        this.progressBar = progressBar;
        this.bottomBinding = bottomLayoutBinding;
    }

    /**
     * Takes the LiveData itself rather than its current value, so later emissions update the views
     * without the setter being called again.
     */
    public abstract void setConnectionState(LiveData<DataService.ConnectionState> connectionState);

    public abstract void setTelemetryState(LiveData<TelemetryData> telemetryState);
}
