/*
 * Window insets listener that pads a container by fixed base padding plus the system insets taken
 * from getInsets(135). When adjustInsets is set, the bottom inset is not added to the padding.
 * Instead it is stored in the activity's bottomInset and applied to the target list item, so the
 * bottom space comes from that item rather than from the container.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import fm.shiyin.android.MainActivity;

public final class PaddingInsetsApplier implements OnApplyWindowInsetsListener {
	public final MainActivity activity;
	public final int paddingLeft;
	public final int paddingTop;
	public final int paddingRight;
	public final int paddingBottom;
	public final boolean adjustInsets;
	public final LinearLayout container;
	public final ListItem target;

	public PaddingInsetsApplier(MainActivity activity, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, boolean adjustInsets, LinearLayout container, ListItem target) {
		super();
		this.activity = activity;
		this.paddingLeft = paddingLeft;
		this.paddingTop = paddingTop;
		this.paddingRight = paddingRight;
		this.paddingBottom = paddingBottom;
		this.adjustInsets = adjustInsets;
		this.container = container;
		this.target = target;
	}

	@Override
	public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsHolder) {
		MainActivity mainActivity = activity;
		Insets systemInsets = windowInsetsHolder.getInsets(135);
		// Negative inset values clamp to 0, so padding never shrinks below the base.
		int n = Math.max(0, systemInsets.left);
		int n2 = Math.max(0, systemInsets.top);
		int n3 = Math.max(0, systemInsets.right);
		int n4 = Math.max(0, systemInsets.bottom);
		// E.g. a base left of 16 plus a left inset of 24 gives 40. With adjustInsets false, a base
		// bottom of 8 plus an inset of 48 gives 56; with it true, the bottom padding stays 8.
		int n5 = this.paddingLeft + n;
		int n6 = this.paddingTop + n2;
		int n7 = this.paddingRight + n3;
		int n8 = this.paddingBottom;
		if (!adjustInsets) n8 += n4;
		container.setPadding(n5, n6, n7, n8);
		// With adjustInsets the bottom inset goes to the target item instead of the padding.
		if (adjustInsets) {
			mainActivity.bottomInset = Math.max(0, systemInsets.bottom);
			mainActivity.applyBottomInset(target, mainActivity.bottomInset);
		}
		// The holder is passed on unchanged.
		return windowInsetsHolder;
	}
}
