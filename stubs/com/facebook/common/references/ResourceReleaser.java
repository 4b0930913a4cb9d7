// Stand-in for Fresco (com.facebook.fresco, served, but its image pipeline needs Android-only native
// libraries, so it cannot fetch or decode under Robolectric): only the members this app calls.
package com.facebook.common.references;

public interface ResourceReleaser<T> {
    void release(T value);
}
