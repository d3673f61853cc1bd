/*
 * Declares an empty interface; implementing it adds no methods or behaviour.
 */
package app.core;

public interface MarkerInterface {
}
