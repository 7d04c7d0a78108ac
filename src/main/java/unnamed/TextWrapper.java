/*
 * Breaks text into lines that fit a pixel width in a bitmap font, draws those lines with optional
 * centring and scrolling, and formats numbers. wrapText returns a Vector that drawLines later
 * reads and updates: index 0 holds a Boolean overflow flag, index 1 an Integer scroll offset, and
 * the lines start at index 2. All working values are static fields shared by every call.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextWrapper {

    public static String empty = "";
    private static String space = " ";
    private static Vector lines;
    private static int spacePos = 0;
    private static String remaining = empty;
    private static String currentLine = empty;
    private static String word = empty;
    private static int scrollOffset;
    private static int length = 0;
    private static int groupCount = 0;
    private static StringBuffer formatted;
    private static int digitCount = 0;

    public static final Vector wrapText(String text, int containerWidth,
                                        int containerHeight, int lineSpacing,
                                        BitmapFont font) {
        lines = new Vector();

        remaining = text;
        currentLine = empty;
        spacePos = 0;

        // The two header slots come first, so every line count below subtracts 2.
        lines.addElement(new Boolean(false));
        lines.addElement(new Integer(0));

        while (spacePos != -1) {
            spacePos = remaining.indexOf(space);

            // Takes the next word with its trailing space. When no space is left, spacePos is -1,
            // this gives the empty string, and the next substring keeps all of remaining as the
            // final word.
            word = remaining.substring(0, spacePos + 1);

            // A line is closed before a word that would make it too wide or that carries a
            // newline, so that word starts the next line.
            if (font.stringWidth(currentLine.concat(word)) > containerWidth ||
                                                   word.lastIndexOf('\n') != -1) {

                // A line whose only newline is its first character loses its first two characters
                // before it is stored.
                if (currentLine.lastIndexOf('\n') == 0) {
                    lines.addElement(currentLine.substring(2));
                }
                else
                    lines.addElement(currentLine);

                currentLine = empty;
            }

            currentLine = currentLine.concat(word);

            remaining = remaining.substring(spacePos + 1, remaining.length());

            // The final word gets the same width and newline test, and the current line is then
            // stored, so no text is left unstored when the loop ends.
            if (spacePos == -1) {
                remaining = remaining.substring(0, remaining.length());

                if (font.stringWidth(currentLine.concat(remaining)) >
                    containerWidth ||
                    remaining.lastIndexOf('\n') != -1) {

                    if (currentLine.lastIndexOf('\n') == 0) {
                        lines.addElement(currentLine.substring(2));
                    }
                    else
                        lines.addElement(currentLine);

                    currentLine =
                            remaining;
                }
                else
                    currentLine = currentLine.concat(word.concat(remaining));

                if (currentLine.lastIndexOf('\n') == 0) {
                    lines.addElement(currentLine.substring(2));
                }
                else
                    lines.addElement(currentLine);
            }
        } // end while

        // Example: 5 lines with font height 10 and spacing 2 need 60 pixels, so a 50-pixel box
        // sets the overflow flag.
        if ( (lines.size() - 2) * (font.getHeight() + lineSpacing) >
            containerHeight)
            lines.setElementAt(new Boolean(true), 0);

        return lines;

    } // end wrapText() method

    public static final void drawLines(Graphics g, Vector lineList, int x,
                                       int y, int clipWidth, int clipHeight,
                                       int lineSpacing, BitmapFont font,
                                       boolean up, boolean down,
                                       int scrollAmount, boolean centerText) {

        g.setClip(x, y, clipWidth, clipHeight);

        // The offset lives in the Vector, so scrolling carries over between calls.
        scrollOffset = ( (Integer) lineList.elementAt(1)).
                intValue();

        // If there are many lines of text, then scroll up/down offset.
        if ( ( (Boolean) lineList.elementAt(0)).booleanValue()) {
            // Up and down given together cancel out.
            if (up) {
                scrollOffset += scrollAmount;
                lineList.setElementAt(new Integer(scrollOffset), 1);
            }
            if (down) {
                scrollOffset -= scrollAmount;
                lineList.setElementAt(new Integer(scrollOffset), 1);
            }
        }

        // Rows are spaced by font height plus one pixel, starting from index 2.
        for (int i = 2; i < lineList.size(); ++i) {
            if (centerText == false)
                    font.drawString(g, x,
                               y + (i - 2) * (1 + font.getHeight()) +
                               scrollOffset, lineList.elementAt(i).toString());
            else {
                // Centring shifts by half the free width, so a 40-pixel line in a 100-pixel clip
                // starts 30 pixels in.
                font.drawString(g, x +
                           ( (clipWidth -
                              font.stringWidth(lineList.elementAt(i).
                                           toString())) >> 1),
                           y + (i - 2) * (1 + font.getHeight()) +
                           scrollOffset, lineList.elementAt(i).toString());
            }
        }

    } // end drawLines() method

    public static final String formatThousands(StringBuffer sb, int divisor) {
        length = sb.length();

        groupCount = length / 3;
        formatted = new StringBuffer(length + groupCount);
        formatted.append(sb);

        System.gc();

        for (int idx = 1; idx <= groupCount; ++idx) {
            // Inserting from the right end first leaves earlier positions unchanged, so indexes
            // from the original length stay correct. "1234567" gets a dot at 4 and then at 1,
            // giving "1.234.567". With six digits the second position is 0 and is skipped, so no
            // leading dot appears.
            if (length - idx * 3 != 0)
                formatted.insert(length - idx * 3, '.');
        }
        return formatted.toString();
    }

    /**
     * Divides by 10 until one digit is left: 0 gives 1 and 12345 gives 5. A negative number counts
     * its digits without the sign, because division truncates toward zero.
     */
    public static final int countDigits(int x) {
        digitCount = 0;

        while (x / 10 != 0) {
            x /= 10;
            ++digitCount;
        }

        return digitCount + 1;
    }

} // end TextWrapper class
