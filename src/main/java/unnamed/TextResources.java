package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Reads key/value strings from the resource at path. Each value found is cached after its first lookup.
 */
final class TextResources {

    private StringBuffer text = new StringBuffer();

    public static String path = "/s.bin";
    private Hashtable cache = new Hashtable();

    /**
     * Handles one-, two- and three-byte sequences. A sequence cut off at the end of the array
     * reads past it and throws.
     */
    private static String decodeUtf8(byte[] bytes) {
        int len = bytes.length;
        // The decoded text is never longer than the byte count.
        char[] chars = new char[len];
        int pos = 0;
        int bval;
        for (int i = 0; i < len; i++) {
            if ((bval = bytes[i] & 0xFF) < 128) {
                chars[pos++] = (char) bval;
            } else if (bval < 224) {
                bval &= 31;
                i++;
                bval = bval << 6 | bytes[i] & 63;
                chars[pos++] = (char) bval;
            } else {
                bval &= 15;
                bval <<= 12;
                i++;
                bval |= (bytes[i] & 63) << 6;
                i++;
                bval |= bytes[i] & 63;
                // skip the byte order mark
                if (bval == '\uFEFF') {
                    continue;
                }
                chars[pos++] = (char) bval;
            }
        }
        return new String(chars, 0, pos);
    }

    final boolean loadText() {
        boolean loaded = false;
        this.text.setLength(0);
        // strings looked up before a new path was set are read again from it
        this.cache.clear();
        try {
            InputStream is = this.getClass().getResourceAsStream(path);
            // Reads with the platform default encoding. The text is re-encoded with that default
            // and then decoded as UTF-8.
            InputStreamReader irs = new InputStreamReader(is);
            int c = irs.read();
            while (c != -1) {
                this.text.append((char) c);
                c = irs.read();
            }
            irs.close();
            loaded = true;
            System.gc();
        } catch (Throwable t) {
            new StringBuffer("loadTextResource exception : ").append(t.toString()).toString();
        }
        byte[] bytes = this.text.toString().getBytes();
        String decoded = decodeUtf8(bytes);
        this.text.setLength(0);
        this.text.append(decoded);
        System.gc();
        return loaded;
    }

    private String lookupString(String key) {
        InputStream is = null;
        String result = null;
        try {
            is = this.getClass().getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(is);
            int count = dis.readInt();
            while (count > 0) {
                String entryKey = dis.readUTF();
                String entryValue = dis.readUTF();
                if (entryKey.equals(key)) {
                    result = entryValue.trim();
                    break;
                }
                count--;
            }
        } catch (Throwable t) {
            new StringBuffer("ERROR executing getString: ").append(t.toString()).toString();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable t) {
                }
            }
        }
        if (result == null) {
            new StringBuffer("WARNING getString(").append(key).append(") returns null!").toString();
        }
        return result;
    }

    final String getString(String key) {
        if (this.cache.containsKey(key)) {
            return (String) this.cache.get(key);
        }
        String value = this.lookupString(key);
        if (value != null) {
            this.cache.put(key, value);
        }
        return value;
    }
}
