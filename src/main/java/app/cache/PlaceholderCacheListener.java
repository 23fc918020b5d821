/*
 * Declares a PoolConfig.Listener type that adds no members of its own.
 */
package app.cache;

public class PlaceholderCacheListener implements PoolConfig.Listener {
}
