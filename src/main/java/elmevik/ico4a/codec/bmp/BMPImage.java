/*
 * Holds a decoded Android Bitmap together with the BMP info header it was read from. Width,
 * height, colour depth and colour count are all read from that header rather than from the Bitmap,
 * and each returns -1 when no header is set.
 */
package elmevik.ico4a.codec.bmp;

import android.graphics.Bitmap;

public class BMPImage {

    protected InfoHeader infoHeader;
    protected Bitmap image;

    public BMPImage(Bitmap image, InfoHeader infoHeader){
        this.image = image;
        this.infoHeader =infoHeader;
    }

    public InfoHeader getInfoHeader() {
        return infoHeader;
    }

    public void setInfoHeader(InfoHeader infoHeader) {
        this.infoHeader = infoHeader;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public int getWidth(){
        return infoHeader == null ? -1 : infoHeader.iWidth;
    }

    public int getHeight(){
        return infoHeader == null ? -1 : infoHeader.iHeight;
    }

    public int getColourDepth(){
        return infoHeader == null ? -1 : infoHeader.sBitCount;
    }

    /**
     * Counts possible colours as 1 shifted left by the bit depth, with 32-bit treated as 24 so the
     * fourth byte is left out: 8 bits gives 256, 24 or 32 bits give 16777216.
     */
    public int getColourCount(){
        int bits;
        if (infoHeader == null)
            return -1;
        if (infoHeader.sBitCount == 32)
            bits = 24;
        else
            bits = infoHeader.sBitCount;
        return bits != -1 ? 1 << bits : -1;
    }

    public boolean isIndexed(){
        // Depths of 8 bits or fewer count as palette-indexed; with no header the image is reported
        // as not indexed.
        return infoHeader != null && infoHeader.sBitCount <= 8;
    }
}
