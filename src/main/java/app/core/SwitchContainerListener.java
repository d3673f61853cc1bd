/*
 * Replaces a frame's content each time a compound button toggles, using the layout that the
 * factory builds for the new checked state.
 */
package app.core;

import android.widget.CompoundButton;

import fm.shiyin.android.MainActivity;

public final class SwitchContainerListener implements CompoundButton.OnCheckedChangeListener {
    public final android.widget.FrameLayout container;
    public final LayoutFactory factory;

    public SwitchContainerListener(android.widget.FrameLayout container, LayoutFactory factory) {
        this.container = container;
        this.factory = factory;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        android.widget.FrameLayout container = this.container;
        // Clearing first leaves only the new layout, so repeated toggles do not stack views.
        container.removeAllViews();
        container.addView(this.factory.createLayout(isChecked));
    }
}
