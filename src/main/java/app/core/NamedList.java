/*
 * Immutable name plus a read-only snapshot of items; later changes to the passed list don't show
 * through.
 */
package app.core;

import java.util.Collections;

import java.util.ArrayList;
import java.util.List;

public final class NamedList {

    public final String name;

    public final List items;

    public NamedList(String name, List items) {
        this.name = name;
        this.items = Collections.unmodifiableList(new ArrayList(items));
    }

}
