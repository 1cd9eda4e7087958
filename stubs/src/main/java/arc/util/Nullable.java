// Stand-in for Arc's Nullable marker.
package arc.util;

public @interface Nullable{
}
