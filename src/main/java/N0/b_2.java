package N0;

import java.util.Random;

/** The per-thread Random that c_2 hands out: each thread gets its own, made on its first use. */
public final class b_2 extends ThreadLocal<Random> {
    @Override
    protected Random initialValue() {
        return new Random();
    }
}
