/*
 * Holds one block of decoded PCM bytes together with three timing values in seconds: a start
 * offset, a signature duration and a sample duration. The class gives this data value-style
 * equality, hashing and a readable string form, and the constructor only stores what it is given.
 */
package app.core;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class DecodedPcm {
    public final byte[] bytes;
    public final double startOffsetSeconds;
    public final double signatureDurationSeconds;
    public final double sampleDurationSeconds;

    public DecodedPcm(byte[] bytes, double startOffsetSeconds, double signatureDurationSeconds, double sampleDurationSeconds) {
        this.bytes = bytes;
        this.startOffsetSeconds = startOffsetSeconds;
        this.signatureDurationSeconds = signatureDurationSeconds;
        this.sampleDurationSeconds = sampleDurationSeconds;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DecodedPcm)) {
            return false;
        }
        DecodedPcm decodedPcm = (DecodedPcm) obj;
        // The doubles are compared with Double.compare rather than ==, so two NaN values count as
        // equal, while 0.0 and -0.0 count as different.
        return Intrinsics.areEqual(this.bytes, decodedPcm.bytes) && Double.compare(this.startOffsetSeconds, decodedPcm.startOffsetSeconds) == 0 && Double.compare(this.signatureDurationSeconds, decodedPcm.signatureDurationSeconds) == 0 && Double.compare(this.sampleDurationSeconds, decodedPcm.sampleDurationSeconds) == 0;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with the usual multiplier of 31. Each double
        // becomes an int by XORing the upper and lower halves of its 64 bits, which is the same
        // folding Double.hashCode uses.
        int hash = Arrays.hashCode(this.bytes) * 31;
        long startBits = Double.doubleToLongBits(this.startOffsetSeconds);
        int hashWithStart = (hash + ((int) (startBits ^ (startBits >>> 32)))) * 31;
        long signatureBits = Double.doubleToLongBits(this.signatureDurationSeconds);
        int hashWithSignature = (hashWithStart + ((int) (signatureBits ^ (signatureBits >>> 32)))) * 31;
        long sampleBits = Double.doubleToLongBits(this.sampleDurationSeconds);
        return hashWithSignature + ((int) (sampleBits ^ (sampleBits >>> 32)));
    }

    @Override
    public final String toString() {
        // Arrays.toString writes out every byte, so a long PCM buffer produces a very long string.
        return "DecodedPcm(bytes=" + Arrays.toString(this.bytes) + ", startOffsetSeconds=" + this.startOffsetSeconds + ", signatureDurationSeconds=" + this.signatureDurationSeconds + ", sampleDurationSeconds=" + this.sampleDurationSeconds + ")";
    }
}
