// Stand-in for Fresco (com.facebook.fresco, served, but its image pipeline needs Android-only native
// libraries, so it cannot fetch or decode under Robolectric): only the members this app calls.
package com.facebook.imagepipeline.image;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class EncodedImage {

    private final byte[] bytes;

    public EncodedImage(byte[] bytes) {
        this.bytes = bytes;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(bytes);
    }
}
