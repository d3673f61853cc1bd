/*
 * Global mutable current Payload plus a shared kind-0 Payload with empty slots.
 */
package app.audio;

public abstract class SharedState {
    public static Payload current;
    public static final Payload EMPTY = new Payload(null, null, null, 0);
}
