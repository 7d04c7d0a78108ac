/*
 * Loads localized text from the resource named by path in two ways. loadText reads the whole
 * resource into one buffer and decodes it again as UTF-8. getString scans a binary table of
 * key/value pairs and caches each value it finds. Setting path and calling loadText again drops
 * the cached values.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Reads key/value strings from the resource at path. Each value found is cached after its first lookup.
 */
final class TextResources {

    /**
     * Holds the whole decoded resource after loadText.
     */
    private StringBuffer text = new StringBuffer();

    public static String path = "/s.bin";
    private Hashtable cache = new Hashtable();

    /**
     * Decodes one-, two- and three-byte UTF-8 sequences, assuming each lead byte is followed by
     * all its continuation bytes. Example: 0xC3 0xA9 gives (3 << 6) | 41 = 233.
     */
    private static String decodeUtf8(byte[] bytes) {
        int len = bytes.length;
        // Decoded text never has more chars than the input has bytes, so len is enough, and pos
        // marks the used part.
        char[] chars = new char[len];
        int pos = 0;
        int code;
        for (int i = 0; i < len; i++) {
            if ((code = bytes[i] & 0xFF) < 128) {
                chars[pos++] = (char) code;
            } else if (code < 224) {
                code &= 31;
                i++;
                code = code << 6 | bytes[i] & 63;
                chars[pos++] = (char) code;
            } else {
                code &= 15;
                code <<= 12;
                i++;
                code |= (bytes[i] & 63) << 6;
                i++;
                code |= bytes[i] & 63;
                // skip the byte order mark
                if (code == '\uFEFF') {
                    continue;
                }
                chars[pos++] = (char) code;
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
            // The reader uses the platform default encoding; decodeUtf8 below decodes the bytes of
            // that text again.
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
            // Format: an int count followed by that many pairs of readUTF strings. The scan is
            // linear and stops at the first matching key.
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
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable t) {
                }
            }
        }
        return result;
    }

    final String getString(String key) {
        if (this.cache.containsKey(key)) {
            return (String) this.cache.get(key);
        }
        String value = this.lookupString(key);
        // Misses are not cached, so each lookup of a missing key reads the resource again.
        if (value != null) {
            this.cache.put(key, value);
        }
        return value;
    }
}
