/*
 * Empty abstract base type for ad loaders; it defines no state or methods.
 */
package ads.base;

public abstract class BaseAdLoader {
}
