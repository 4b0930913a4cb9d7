// Stand-in for ico4a's ICODecoder (elmevik.ico4a, not served here): only the members this app calls.
// Decodes every image of an .ico file: PNG entries through BitmapFactory, BMP entries (1, 4, 8, 24 and
// 32 bits per pixel, with their AND transparency mask) pixel by pixel.
package elmevik.ico4a.codec.ico;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import elmevik.ico4a.codec.bmp.InfoHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class ICODecoder {

    private static final int PNG_MAGIC = 0x474e5089;

    public static List<Bitmap> read(InputStream input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = input.read(chunk)) > 0; ) {
            bytes.write(chunk, 0, n);
        }
        byte[] data = bytes.toByteArray();
        ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        try {
            int reserved = in.getShort();
            int type = in.getShort();
            if (reserved != 0 || (type != ICOConstants.TYPE_ICON && type != ICOConstants.TYPE_CURSOR)) {
                throw new IOException("not an icon file");
            }
            int count = in.getShort() & 0xFFFF;
            List<Bitmap> images = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                in.position(6 + 16 * i + 8);
                int size = in.getInt();
                int offset = in.getInt();
                if (in.getInt(offset) == PNG_MAGIC) {
                    Bitmap png = BitmapFactory.decodeByteArray(data, offset, size);
                    if (png == null) {
                        throw new IOException("bad PNG image " + i);
                    }
                    images.add(png);
                } else {
                    in.position(offset);
                    images.add(readBmp(in));
                }
            }
            return images;
        } catch (RuntimeException e) {
            throw new IOException("bad icon file", e);
        }
    }

    private static Bitmap readBmp(ByteBuffer in) throws IOException {
        InfoHeader header = new InfoHeader(in);
        int width = header.iWidth;
        int height = header.iHeight;
        int bits = header.sBitCount;
        if (header.iCompression != 0 || (bits != 1 && bits != 4 && bits != 8 && bits != 24 && bits != 32)) {
            throw new IOException("unsupported BMP image: " + bits + " bits, compression " + header.iCompression);
        }
        int[] palette = new int[bits <= 8 ? (header.iColorsUsed > 0 ? header.iColorsUsed : 1 << bits) : 0];
        for (int i = 0; i < palette.length; i++) {
            palette[i] = 0xFF000000 | (in.getInt() & 0xFFFFFF);
        }
        int stride = (width * bits + 31) / 32 * 4;
        int maskStride = (width + 31) / 32 * 4;
        int pixelsStart = in.position();
        int maskStart = pixelsStart + stride * height;
        int[] argb = new int[width * height];
        boolean anyAlpha = false;
        for (int row = 0; row < height; row++) {
            int line = pixelsStart + row * stride;
            int y = height - 1 - row;
            for (int x = 0; x < width; x++) {
                int color;
                if (bits == 32) {
                    color = in.getInt(line + x * 4);
                    anyAlpha |= (color >>> 24) != 0;
                } else if (bits == 24) {
                    int p = line + x * 3;
                    color = 0xFF000000 | (in.get(p + 2) & 0xFF) << 16 | (in.get(p + 1) & 0xFF) << 8 | (in.get(p) & 0xFF);
                } else {
                    int bit = x * bits;
                    int index = ((in.get(line + bit / 8) & 0xFF) >> (8 - bits - bit % 8)) & ((1 << bits) - 1);
                    color = palette[index];
                }
                argb[y * width + x] = color;
            }
        }
        // The AND mask marks transparent pixels, unless 32-bit pixels carry their own alpha.
        if (!anyAlpha && maskStart + maskStride * height <= in.limit()) {
            for (int row = 0; row < height; row++) {
                int y = height - 1 - row;
                for (int x = 0; x < width; x++) {
                    boolean transparent = ((in.get(maskStart + row * maskStride + x / 8) >> (7 - x % 8)) & 1) != 0;
                    if (transparent) {
                        argb[y * width + x] = 0;
                    } else if (bits == 32) {
                        argb[y * width + x] |= 0xFF000000;
                    }
                }
            }
        } else if (!anyAlpha && bits == 32) {
            for (int i = 0; i < argb.length; i++) {
                argb[i] |= 0xFF000000;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }
}
