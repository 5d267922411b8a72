/*
 * Creates media Players for sound resources named by a path. A name found in the names table is
 * read as a slice of a packed resource (prefix, dot, extension number) at its offset and size,
 * unscrambled and passed on as a byte stream. Any other name is opened as a plain classpath
 * resource. The MIME type is audio/x-wav for names ending in ".wav" and audio/midi for every other
 * name.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicLoader {
    private String resourcePrefix;
    private String[] names;
    private int[] sizes;
    private int[] offsets;
    private byte[] extensions;
    private int swapStride;

    public MusicLoader(final String string) {
    }

    // Swaps each byte at the start of every 2*halfDistance block with the byte halfDistance further on
    private static byte[] unscramble(final byte[] data, final int halfDistance) {
        // Works in place, so the returned array is the argument itself. Example: length 20 and
        // halfDistance 4 give 20 / 4 / 2 = 2 blocks, swapping index 0 with 4 and 8 with 12, while
        // bytes 16 to 19 stay put.
        final byte[] array = data;
        final int n = array.length / halfDistance / 2;
        int n2 = 0;
        for (int i = 0; i < n; ++i) {
            final byte b2 = array[n2];
            array[n2] = array[n2 + halfDistance];
            array[n2 + halfDistance] = b2;
            n2 += halfDistance << 1;
        }
        return array;
    }

    private int indexOfName(final String s) {
        try {
            // Returns -1 when there is no table, no match, or any exception such as a null entry,
            // which makes loadPlayer fall back to a plain resource.
            if (this.names == null) {
                return -1;
            }
            for (int i = 0; i < this.names.length; ++i) {
                if (this.names[i].equals(s)) {
                    return i;
                }
            }
            return -1;
        }
        catch (Exception ex) {
            return -1;
        }
    }

    public final Player loadPlayer(String s) {
        // Table names and plain paths are matched without a leading slash or backslash; an empty
        // name throws here, outside the try, so that exception is not caught below.
        if (s.charAt(0) == '/' || s.charAt(0) == '\\') {
            s = s.substring(1);
        }
        final int indexOfName = this.indexOfName(s);
        try {
            if (indexOfName >= 0) {
                // The extension byte is appended as a decimal number, so extension 2 opens the
                // prefix followed by ".2".
                final DataInputStream resourceAsStream = new DataInputStream(this.getClass().getResourceAsStream(String.valueOf(this.resourcePrefix) + "." + this.extensions[indexOfName]));
                resourceAsStream.skipBytes(this.offsets[indexOfName]);
                final byte[] array = new byte[this.sizes[indexOfName]];
                // Exactly sizes[i] bytes are taken after skipping offsets[i]; a resource that ends
                // too early makes readFully throw, which ends in the catch below.
                resourceAsStream.readFully(array);
                resourceAsStream.close();
                final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(unscramble(array, this.swapStride));
                if (s.endsWith(".wav")) {
                    return Manager.createPlayer(byteArrayInputStream, "audio/x-wav");
                }
                return Manager.createPlayer(byteArrayInputStream, "audio/midi");
            } else {
                final InputStream resourceAsStream2 = this.getClass().getResourceAsStream("/" + s);
                if (s.endsWith(".wav")) {
                    return Manager.createPlayer(resourceAsStream2, "audio/x-wav");
                }
                return Manager.createPlayer(resourceAsStream2, "audio/midi");
            }
        }
        catch (Exception ex) {
            // Every load failure ends here and gives null, so callers must check the result.
            System.out.println("getSound err:" + ex + " filename=" + s);
            return null;
        }
    }
}
