/*
 * A named group of stations whose list is fixed at construction.
 */
package app.core;

import java.util.Collections;

import java.util.ArrayList;
import java.util.List;

public final class StationGroup {

	public final String name;
	public final List<StationInfo> stations;

	public StationGroup(String name, List<StationInfo> list) {
		this.name = name;
		// The list is copied and then wrapped, so later changes to the caller's list do not show;
		// a null list throws NullPointerException.
		this.stations = Collections.unmodifiableList(new ArrayList(list));
	}
}
