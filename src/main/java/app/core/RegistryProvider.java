/*
 * Single-method supplier, usable as a lambda, that returns an ArtistAliasRegistry.
 */
package app.core;

@FunctionalInterface
public interface RegistryProvider {
    ArtistAliasRegistry registry();
}
