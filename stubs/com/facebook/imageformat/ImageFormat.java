// Stand-in for Fresco (com.facebook.fresco, served, but its image pipeline needs Android-only native
// libraries, so it cannot fetch or decode under Robolectric): only the members this app calls.
package com.facebook.imageformat;

public class ImageFormat {

    public interface FormatChecker {
        int getHeaderSize();

        ImageFormat determineFormat(byte[] headerBytes, int headerSize);
    }

    private final String name;

    public ImageFormat(String name, String fileExtension) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
