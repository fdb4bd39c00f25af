/*
 * Turns raw 8-bit palette-indexed pixels into an in-memory PNG and hands the bytes to
 * Image.createImage. loadImages reads a resource holding an image count and, per image, a width
 * byte, a height byte and width * height index bytes, then calls buildImage on each with a 90-byte
 * palette such as readPalette returns. buildImage writes the header, palette, transparency, data
 * and trailer chunks into buffer through writeI, with CRC-32 values from the table the constructor
 * fills and an Adler-32 for the zlib stream. buffer, writePos and chunkStart are reused by every
 * build, so builds on one instance must not overlap.
 */
package unnamed;

import com.lannonia.droidbridge.app.MIDLetManager;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

final class PngBuilder
{
    private byte[] PNG_HEADER;
    private byte[] PNG_TRAILER;
    private int[] crcTable;
    private byte[] buffer;
    private int writePos;
    private int chunkStart;
    private int dataLength;

    public PngBuilder()
    {
        this.PNG_HEADER = new byte[]
                {
                        -119, 80, 78, 71, 13, 10, 26, 10, 0, 0,
                        0, 13, 73, 72, 68, 82, 0, 0, 0, 0,
                        0, 0, 0, 0, 8, 3, 0, 0, 0
                };
        this.PNG_TRAILER = new byte[]
                {
                        0, 0, 0, 0, 73, 69, 78, 68, -82, 66,
                        96, -126
                };
        // Standard reflected CRC-32 table for polynomial 0xEDB88320, one entry per byte value, as
        // PNG chunk checksums require.
        this.crcTable = new int[256];
        int i = 0;
        while (i < 256)
        {
            int crc = i;
            int bit = 8;
            while (--bit >= 0)
            {
                if ((crc & 0x1) != 0x0)
                {
                    crc = (crc >>> 1 ^ 0xEDB88320);
                }
                else
                {
                    crc >>>= 1;
                }
            }
            this.crcTable[i] = crc;
            ++i;
        }
    }

    private long crc32(byte[] data, int off, int len)
    {
        // Starts from all ones and complements the result, as CRC-32 does; masking into a long
        // keeps the value unsigned for writeI.
        int crc = -1;
        while (--len >= 0)
        {
            crc = ((crc >>> 8) ^ this.crcTable[(data[off] ^ crc) & 0xFF]);
            ++off;
        }
        return ~crc & 0xFFFFFFFFL;
    }

    private Image buildImage(int width, int height, int bpp, byte[] data, byte[] pal, int reservedLeft, int reservedTop, int reservedRight, int reservedBottom)
    {
        // The buffer is sized exactly: (width + 1) * height scanline bytes plus 183 bytes of fixed
        // chunks. For 16x16 that is 272 + 183 = 455, and writePos ends at 455.
        this.dataLength = (width + 1) * height + 90 + 80;
        this.dataLength += 12 + 1;

        this.buffer = new byte[this.dataLength];
        int i;
        for (i = 0; i < this.PNG_HEADER.length; ++i)
        {
            this.buffer[i] = this.PNG_HEADER[i];
        }

        // width and height in the header chunk
        this.buffer[19] = (byte) width;
        // Only the low byte of each 4-byte big-endian size field is written and the higher bytes
        // stay 0, so width and height must be below 256, which loadImages' one-byte sizes ensure.
        this.buffer[23] = (byte) height;

        // The header table ends here; the header chunk's CRC covers bytes 12 to 28, its type and
        // 13 data bytes.
        this.writePos = 29;

        this.writeI(this.crc32(this.buffer, 12, 17));
        //palette chunk
        this.writeI(90);
        // Each chunk's CRC runs from chunkStart, its type field, to the end of its data; the
        // length field before it is left out.
        this.chunkStart = this.writePos;
        this.writeI(1347179589L);
        // 90 bytes make 30 three-byte RGB entries; a null pal or one shorter than 90 throws here,
        // and loadImages then stores null for that image.
        for (i = 0; i < 90; ++i)
        {
            this.buffer[this.writePos++] = pal[i];
        }
        this.writeI(this.crc32(this.buffer, this.chunkStart, this.writePos - this.chunkStart));
        //transparency chunk
        this.writeI(1L);
        this.chunkStart = this.writePos;
        this.writeI(1951551059L);
        // A single alpha byte of 0 makes palette index 0 fully transparent and leaves the other
        // entries opaque.
        this.buffer[this.writePos++] = 0;
        this.writeI(this.crc32(this.buffer, this.chunkStart, this.writePos - this.chunkStart));
        //data chunk
        i = (width + 1) * height;
        // 11 bytes beyond the pixels: 2 of zlib header, 5 of stored-block header and 4 of
        // Adler-32.
        this.writeI(11 + i);
        this.chunkStart = this.writePos;
        this.writeI(1229209940L);
        // zlib header followed by a single stored block
        this.buffer[this.writePos++] = 120;
        this.buffer[this.writePos++] = -38;
        // Byte 1 marks one final stored block; its 16-bit length follows low byte first, then the
        // ones' complement of both bytes. With sizes below 256, i is at most 256 * 255 = 65280,
        // within 16 bits.
        this.buffer[this.writePos++] = 1;
        this.buffer[this.writePos++] = (byte) i;
        this.buffer[this.writePos++] = (byte) (i >>> 8);
        this.buffer[this.writePos] = (byte) ~this.buffer[this.writePos - 2];
        ++this.writePos;
        this.buffer[this.writePos] = (byte) ~this.buffer[this.writePos - 2];
        ++this.writePos;
        int scanlineStart = this.writePos;
        int srcIndex = 0;
        int row = height - 1;
        while (row >= 0)
        {
            // Each scanline opens with filter byte 0, meaning no filtering. Pixels are consumed in
            // order, top row first, width bytes per row.
            this.buffer[this.writePos++] = 0;
            for (int j = width - 1; j >= 0; --j)
            {
                this.buffer[this.writePos++] = data[srcIndex++];
            }
            --row;
        }

        // Adler-32 checksum of the uncompressed scanlines
        int adlerA = 1;
        // Runs over the filter and pixel bytes only, both sums kept modulo 65521; a single 0 byte
        // leaves A at 1 and makes B 1.
        int adlerB = 0;

        for (int k = 0; k < i; ++k)
        {
            final int sum = adlerA + (0xFF & this.buffer[scanlineStart + k]);
            adlerA = sum % 65521;
            adlerB = (adlerB + sum) % 65521;
        }

        // B goes in the high half, as zlib stores it.
        this.writeI(adlerB << 16 | adlerA);
        this.writeI(this.crc32(this.buffer, this.chunkStart, this.writePos - this.chunkStart));
        //trailer chunk
        int l = 0;
        while (l < this.PNG_TRAILER.length)
        {
            this.buffer[this.writePos++] = this.PNG_TRAILER[l];
            ++l;
        }
        // writePos now equals dataLength, so the whole buffer becomes the image.
        return Image.createImage(this.buffer, 0, this.writePos);
    }

    private void writeI(final long value)
    {
        // Big-endian, the byte order every PNG integer uses.
        this.buffer[this.writePos++] = (byte) (255L & value >>> 24);
        this.buffer[this.writePos++] = (byte) (255L & value >>> 16);
        this.buffer[this.writePos++] = (byte) (255L & value >>> 8);
        this.buffer[this.writePos++] = (byte) (255L & value);
    }

    /**
     * Any Throwable returns null. Reads go on until the array is full or the resource ends, and
     * bytes past its end stay 0.
     */
    public final byte[] readPalette(String resourceName, int reserved)
    {
        byte[] palData = null;

        // A slash is put in front of the name here; loadImages passes its name unchanged.
        System.out.println("readPal(" + resourceName + ") - in");
        try
        {
            // the first 90 bytes of the resource hold the palette
            InputStream stream = MIDLetManager.getResourceAsStream(this.getClass(), "/" + resourceName);
            stream.available();

            palData = new byte[90];
            // Loops because one read may return fewer bytes than asked; a return of 0 or -1 ends
            // it.
            for (int offset = 0, read; offset < palData.length && (read = stream.read(palData, offset, palData.length - offset)) > 0; offset += read)
            {
            }
            stream.close();

            System.gc();
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();

            System.gc();
            return null;
        }

        System.out.println("readPal - out");
        return palData;
    }

    public final Image[] loadImages(String resourceName, byte[] colorTable)
    {
        Image[] result = null;

        try
        {
            DataInputStream in = new DataInputStream(MIDLetManager.getResourceAsStream(this.getClass(), resourceName));
            // One unsigned byte, so at most 255 images.
            final char count = (char) in.readUnsignedByte();

            Image[] imageArray = new Image[count];

            // One shared buffer, overwritten per image, fits the largest possible image of 255 *
            // 255 = 65025 bytes.
            byte[] data = new byte[65535];
            for (int j = 0; j < count; j++)
            {
                char w = (char) in.readUnsignedByte();
                char h = (char) in.readUnsignedByte();

                in.readFully(data, 0, w * h);

                Image img = null;
                // an image that fails to build leaves a null entry

                try
                {
                    img = buildImage(w, h, 30, data, colorTable, 0, 0, 0, 0);
                }
                catch (Throwable ex)
                {
                    System.out.println(ex.toString());
                    img = null;
                }

                imageArray[j] = img;
            }

            // Drops the last built PNG bytes before the collection.
            buffer = null;
            System.gc();

            in.close();
            result = imageArray;
        }
        catch (Throwable ex)
        {
            // Any failure reading the resource, a truncated one included, discards every image
            // built so far and returns null.
            System.out.println(ex.toString());
            result = null;
        }
        return result;
    }
}
