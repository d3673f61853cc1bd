/*
 * Declares an empty callback interface that has no methods to implement.
 */
package app.core;

public interface AppEventCallback {}
