/*
 * Supplies a Kotlin platform random whose backing java.util.Random is fetched from the b_2 field
 * on each call and checked non-null.
 */
package N0;

import kotlin.jvm.internal.Intrinsics;

import java.util.Random;

public final class c_2 extends kotlin.random.AbstractPlatformRandom {
    public final b_2 c = new b_2();

    @Override
    public final Random getImpl() {
        Object obj = this.c.get();
        Intrinsics.checkNotNullExpressionValue(obj, "get(...)");
        return (Random) obj;
    }
}
