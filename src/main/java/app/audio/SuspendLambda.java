/*
 * Coroutine continuation base that also reports a fixed function arity of 2. With no completion,
 * toString prints the first generic interface, dropping the 21-character "kotlin.jvm.functions."
 * prefix when present; otherwise it defers to ContinuationImpl.
 */
package app.audio;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.FunctionBase;

public abstract class SuspendLambda extends kotlin.coroutines.jvm.internal.ContinuationImpl implements FunctionBase {
    private final int arity;

    public SuspendLambda(Continuation completion) {
        super(completion);
        this.arity = 2;
    }

    @Override
    public int getArity() {
        return this.arity;
    }

    @Override
    public String toString() {
        if (getCompletion() == null) {
            String string = getClass().getGenericInterfaces()[0].toString();
            if (string.startsWith("kotlin.jvm.functions.")) {
                string = string.substring(21);
            }
            return string;
        }
        return super.toString();
    }
}
