package app.audio;

import coroutine.ResumeCallback;
import runtime.ArityFunction;

public abstract class SuspendLambda extends IdChangeReceiver implements ArityFunction {
    private final int arity;

    public SuspendLambda(ResumeCallback completion) {
        super(completion);
        // Arity is always 2 for every subclass.
        this.arity = 2;
    }

    @Override
    public int getArity() {
        return this.arity;
    }

    @Override
    public String toString() {
        if (getCompletion() == null) {
            // Uses the first interface the concrete class declares directly. The 21-character
            // kotlin.jvm.functions. prefix is cut, leaving Function2<...>.
            String string = getClass().getGenericInterfaces()[0].toString();
            if (string.startsWith("kotlin.jvm.functions.")) {
                string = string.substring(21);
            }
            return string;
        }
        return super.toString();
    }
}
