package elmevik.ico4a.codec.ico;

/**
 * Values of the type field in an icon or cursor file header.
 */
public class ICOConstants {
    /**
     * Icon resource description
     */
    public static final int TYPE_ICON = 1;
    /**
     * Cursor resource description
     */
    public static final int TYPE_CURSOR = 2;
}
