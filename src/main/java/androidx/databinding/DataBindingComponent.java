package androidx.databinding;

/**
 * Holds the app's binding adapters; the app has none of its own. The data-binding compiler
 * normally generates this interface.
 */
public interface DataBindingComponent {
}
