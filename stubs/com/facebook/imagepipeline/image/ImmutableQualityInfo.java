// Stand-in for Fresco (com.facebook.fresco, served, but its image pipeline needs Android-only native
// libraries, so it cannot fetch or decode under Robolectric): only the members this app calls.
package com.facebook.imagepipeline.image;

public class ImmutableQualityInfo implements QualityInfo {

    public static final QualityInfo FULL_QUALITY = new ImmutableQualityInfo();

    private ImmutableQualityInfo() {
    }
}
