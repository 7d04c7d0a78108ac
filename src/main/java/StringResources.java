/*
 * Reads text from the bundled resource /s.bin. getString looks up a key and caches each value
 * found in a Hashtable; a lookup scans the resource as an entry count followed by key/value pairs
 * in DataInputStream UTF form and returns the trimmed value, or null when the key is absent or
 * reading fails. loadResource separately reads the whole resource through the default reader into
 * buffer and re-decodes it as UTF-8.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

final class StringResources {
    private StringBuffer buffer = new StringBuffer();
    private Hashtable cache = new Hashtable();

    /**
     * Lead bytes below 128 give one char, below 224 start a two-byte sequence, and any other is
     * read as three bytes; U+FEFF is dropped. Output never holds more chars than input bytes, so
     * data.length is enough. Example: C3 A9 gives (3 << 6) | 0x29 = 0xE9.
     */
    private static String decodeUtf8(byte[] data) {
        char[] chars = new char[data.length];
        int i, len = data.length;
        int b = 0;
        i = 0;
        while (i < len) {

            // Reads a byte.
            int c, code = c = data[i] & 0xff;

            // If c is a single byte character.
            if (c < 128) {

                // Stores the char.
                chars[b++] = (char) c;
                i++;
                continue;

            }

            // If a double byte character.
            if (c < 224) {
                // Reads the second byte.
                i++;

                code = ((c & 0x1f) << 6) | (data[i] & 0x3f);

            } else {

                // Three byte character.
                // Reads the second byte.
                i++;
                code = ((c & 0xf) << 12) | ((data[i] & 0x3f) << 6);

                // Reads the third byte.
                i++;
                code |= data[i] & 0x3f;

                // Discards BOM.
                if (code == 0xfeff) {
                    i++;
                    continue;
                }

            }

            chars[b++] = (char) code;
            i++;

        }

        return new String(chars, 0, b);
    }

    /**
     * Returns true only when the whole read finishes; exceptions are swallowed, and the decode
     * below still runs on whatever was read. Chars from the default reader are turned back into
     * bytes with getBytes before decodeUtf8 runs.
     */
    final boolean loadResource() {
        boolean loaded = false;
        this.buffer.setLength(0);
        InputStream is = null;

        try {

            is = this.getClass().getResourceAsStream("/" + "s" + ".bin");
            InputStreamReader isr = new InputStreamReader(is);

            int ch = isr.read();

            while (ch != -1) {
                this.buffer.append((char) ch);

                ch = isr.read();

            }

            loaded = true;

            System.gc();

        } catch (Throwable e) {

        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Throwable e) {
            }
        }

        String decoded = decodeUtf8(buffer.toString().getBytes());

        buffer.setLength(0);
        buffer.append(decoded);

        System.gc();

        return loaded;
    }

    private String lookupString(String name) {

        DataInputStream dataIn = null;
        InputStream in = null;
        String result = null;

        try {
            in = this.getClass().getResourceAsStream("/" + "s" + ".bin");
            dataIn = new DataInputStream(in);

            // The first int is the entry count; the scan stops at a match or after that many
            // pairs. Each call reopens the resource and reads from the start.
            int textCount = dataIn.readInt();
            while (textCount > 0) {

                String entryKey = dataIn.readUTF();
                String entryValue = dataIn.readUTF();

                if (entryKey.equals(name)) {

                    result = entryValue.trim();

                    break;

                }

                --textCount;
            }


            if (result != null) {

                return result;

            }

        } catch (Throwable e) {

        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Throwable e) {
            }
        }


        return null;
    }

    /**
     * Only found values are cached, so a missing key is rescanned on every call.
     */
    final String getString(String name) {

        String value = null;

        if (cache.containsKey(name)) {
            value = (String) cache.get(name);

        } else {

            value = lookupString(name);

            if (value != null) {
                cache.put(name, value);
            }
        }

        return value;
    }
}
