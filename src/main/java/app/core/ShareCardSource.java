package app.core;

import android.widget.LinearLayout;

/**
 * Builds a share card's view for its preview (ShareCardTask); alternate picks the card's other
 * variant.
 */
public interface ShareCardSource {
    LinearLayout buildCard(boolean alternate);
}
