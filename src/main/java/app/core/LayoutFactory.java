package app.core;

import android.widget.LinearLayout;

/**
 * Layout factory functional interface.
 */
public interface LayoutFactory {
    /**
     * Creates a layout instance.
     *
     * @param horizontal {@code true} for horizontal; {@code false} for vertical.
     * @return linear layout.
     */
    LinearLayout createLayout(boolean horizontal);
}
