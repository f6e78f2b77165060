/*
 * DataBindingUtil uses this mapper to build the binding for an inflated layout and to turn tags
 * and variable ids back into layout ids and names. Both getDataBinder overloads end in the array
 * version, which chooses the binding class by layout id.
 */
package androidx.databinding;

import android.view.View;

import app.databinding.BottomLayoutBindingImpl;
import app.databinding.MainActivityBindingImpl;
import app.databinding.TopLayoutBindingImpl;

import crazydude.com.telemetry.R;

/**
 * Maps the app's three layouts to their bindings. The data-binding compiler normally generates
 * this class; DataBindingUtil creates it.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        return getDataBinder(bindingComponent, new View[]{view}, layoutId);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if (layoutId == R.layout.main_activity) {
            // The main layout's binding takes only the first view; the top and bottom bindings
            // take the whole array.
            return new MainActivityBindingImpl(bindingComponent, views[0]);
        } else if (layoutId == R.layout.top_layout) {
            return new TopLayoutBindingImpl(bindingComponent, views);
        } else if (layoutId == R.layout.bottom_layout) {
            return new BottomLayoutBindingImpl(bindingComponent, views);
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        switch (tag) {
            case "layout/main_activity_0":
                return R.layout.main_activity;
            case "layout/top_layout_0":
                return R.layout.top_layout;
            case "layout/bottom_layout_0":
                return R.layout.bottom_layout;
        }
        // Any other tag gives 0, just as an unknown layout id gives null above.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // Only ids 1 and 2 have names; any other id gives null.
        switch (id) {
            case 1:
                return "connectionState";
            case 2:
                return "telemetry";
        }
        return null;
    }
}
