import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

final class StringResources {
    private StringBuffer buffer = new StringBuffer();
    private Hashtable cache = new Hashtable();

    private static String decodeUtf8(byte[] data) {
        char[] chars = new char[data.length];
        int i, len2 = data.length;
        int b = 0;
        i = 0;
        while (i < len2) {

            // Reads a byte.
            int c, c2 = c = (int) data[i] & 0xff;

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

                int c22 = ((c & 0x1f) << 6);
                c2 = c22 | ((int) data[i] & 0x3f);

            } else {

                // Three byte character.
                // Reads the second byte.
                i++;
                int c22 = ((c & 0xf) << 12);
                c2 = c22 | (((int) data[i] & 0x3f) << 6);

                // Reads the third byte.
                i++;
                c2 |= (int) data[i] & 0x3f;

                // Discards BOM.
                if (c2 == 0xfeff) {
                    i++;
                    continue;
                }

            }

            chars[b++] = (char) c2;
            i++;

        }

        return new String(chars, 0, b);
    }

    final boolean loadResource() {
        boolean bOK = false;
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

            bOK = true;

            System.gc();

        } catch (Throwable e) {

            new StringBuffer().append("loadTextResource exception : ").append(e.toString()).toString();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Throwable e) {
            }
        }

        String xs = decodeUtf8(buffer.toString().getBytes());

        buffer.setLength(0);
        buffer.append(xs);

        System.gc();

        return bOK;
    }

    private String lookupString(String name) {

        DataInputStream dataIn = null;
        InputStream in = null;
        String xout = null;

        try {
            in = this.getClass().getResourceAsStream("/" + "s" + ".bin");
            dataIn = new DataInputStream(in);

            int textCount = dataIn.readInt();
            while (textCount > 0) {

                String xname = dataIn.readUTF();
                String xtext = dataIn.readUTF();

                if (xname.equals(name)) {

                    xout = xtext.trim();

                    break;

                }

                --textCount;
            }


            if (xout != null) {

                return xout;

            }

        } catch (Throwable e) {
            new StringBuffer().append("ERROR executing getString: ").append(e.toString()).toString();

        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Throwable e) {
            }
        }

        new StringBuffer().append("WARNING getString(").append(name).append(") returns null!").toString();

        return null;
    }

    final String getString(String name) {

        String sout = null;

        if (cache.containsKey(name)) {
            sout = (String) cache.get(name);

        } else {

            sout = lookupString(name);

            if (sout != null) {
                cache.put(name, sout);
            }
        }

        return sout;
    }
}
