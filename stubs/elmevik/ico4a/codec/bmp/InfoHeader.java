// Stand-in for ico4a's InfoHeader (elmevik.ico4a, not served here): only the members this app and its
// checked-in BMPImage use. The BITMAPINFOHEADER of a BMP image inside an .ico file.
package elmevik.ico4a.codec.bmp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class InfoHeader {

    public int iSize;
    public int iWidth;
    /** Height of the image alone (the header stores it doubled, with the AND mask). */
    public int iHeight;
    public short sBitCount;
    public int iCompression;
    public int iColorsUsed;

    /** Reads the header at the buffer's position, leaving the position after it. */
    public InfoHeader(ByteBuffer in) {
        in.order(ByteOrder.LITTLE_ENDIAN);
        int start = in.position();
        iSize = in.getInt();
        iWidth = in.getInt();
        iHeight = in.getInt() / 2;
        in.getShort();
        sBitCount = in.getShort();
        iCompression = in.getInt();
        in.getInt();
        in.getInt();
        in.getInt();
        iColorsUsed = in.getInt();
        in.position(start + iSize);
    }
}
