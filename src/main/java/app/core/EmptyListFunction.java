/*
 * Maps any String input to a new empty ArrayList, whatever the mode.
 */
package app.core;

import java.util.ArrayList;
import java.util.function.Function;

public final class EmptyListFunction implements Function {

	public final int mode;

	public EmptyListFunction(int mode) {
		this.mode = mode;
	}

	public final Function andThen(Function function) {
		switch (this.mode) {
			case 0:
				return Function.super.andThen(function);
			default:
				return Function.super.andThen(function);
		}
	}

	@Override
	public final Object apply(Object obj) {
		switch (this.mode) {
			case 0:
				// The cast throws ClassCastException for a non-String input; null passes through.
				String str = (String) obj;
				// A fresh list is returned on each call, so callers can change their result
				// without affecting another's.
				return new ArrayList();
			default:
				String str2 = (String) obj;
				return new ArrayList();
		}
	}

	/**
	 * Like andThen, compose uses the default composition for every mode.
	 */
	public final Function compose(Function function) {
		switch (this.mode) {
			case 0:
				return Function.super.compose(function);
			default:
				return Function.super.compose(function);
		}
	}
}
