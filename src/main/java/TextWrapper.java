/*
 * Breaks text into lines that fit a pixel width, draws them with optional scrolling, and formats
 * numbers. wrapText returns a Vector whose first two elements are an overflow flag and a scroll
 * offset. drawLines reads both, changes the offset only when the flag is set, and writes it back
 * so scrolling persists across calls. The static fields are scratch state shared by all calls.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextWrapper {
   public static String EMPTY;
   private static String SPACE;
   private static Vector lines;
   private static int spaceIndex;
   private static String remainingText;
   private static String currentLine;
   private static String word;
   private static int scrollOffset;
   private static int textLength;
   private static int groupCount;
   private static StringBuffer groupBuffer;
   private static int digits;

   static {
      spaceIndex = 0;
      EMPTY = "";
      remainingText = EMPTY;
      currentLine = EMPTY;
      word = EMPTY;
      textLength = 0;
      groupCount = 0;
      digits = 0;
      SPACE = " ";
   }

   // Element 0 holds whether the text overflows, element 1 the scroll offset, the rest are lines.
   public static final Vector wrapText(String text, int maxWidth, int maxHeight, int lineSpacing, BitmapFont font) {
      lines = new Vector();
      remainingText = text;
      currentLine = EMPTY;
      spaceIndex = 0;
      lines.addElement(new Boolean(false));
      lines.addElement(new Integer(0));

      // Words are split at spaces and keep their trailing space. A word that would push the line
      // past maxWidth, or one holding '\n', first closes the current line.
      while(spaceIndex != -1) {
         spaceIndex = remainingText.indexOf(SPACE);
         word = remainingText.substring(0, spaceIndex + 1);
         if(font.stringWidth(currentLine.concat(word)) > maxWidth || word.lastIndexOf('\n') != -1) {
            // When the only newline is the line's first character, the first two characters are
            // dropped from the stored line.
            if(currentLine.lastIndexOf('\n') == 0) {
               lines.addElement(currentLine.substring(2));
            } else {
               lines.addElement(currentLine);
            }

            currentLine = EMPTY;
         }

         currentLine = currentLine.concat(word);
         remainingText = remainingText.substring(spaceIndex + 1, remainingText.length());
         // No space remains, so word is empty and the rest of the text is the last word. It is
         // added either to the current line or to a line of its own, and then the loop ends.
         if(spaceIndex == -1) {
            remainingText = remainingText.substring(0, remainingText.length());
            if(font.stringWidth(currentLine.concat(remainingText)) > maxWidth || remainingText.lastIndexOf('\n') != -1) {
               if(currentLine.lastIndexOf('\n') == 0) {
                  lines.addElement(currentLine.substring(2));
               } else {
                  lines.addElement(currentLine);
               }

               currentLine = remainingText;
            } else {
               currentLine = currentLine.concat(word.concat(remainingText));
            }

            if(currentLine.lastIndexOf('\n') == 0) {
               lines.addElement(currentLine.substring(2));
            } else {
               lines.addElement(currentLine);
            }
         }
      }

      // Example: five lines with font height 10 and spacing 2 need 60 px, which is more than a
      // maxHeight of 50, so the flag is set.
      if((lines.size() - 2) * (font.getHeight() + lineSpacing) > maxHeight) {
         lines.setElementAt(new Boolean(true), 0);
      }

      return lines;
   }

   public static final void drawLines(Graphics graphics, Vector wrapped, int x, int y, int width, int height, int lineSpacing, BitmapFont font, boolean scrollUp, boolean scrollDown, int step, boolean centered) {
      graphics.setClip(x, y, width, height);
      scrollOffset = ((Integer)wrapped.elementAt(1)).intValue();
      if(((Boolean)wrapped.elementAt(0)).booleanValue()) {
         // scrollUp raises the offset, which moves the lines down; pressing both leaves it
         // unchanged.
         if(scrollUp) {
            scrollOffset += step;
            wrapped.setElementAt(new Integer(scrollOffset), 1);
         }

         if(scrollDown) {
            scrollOffset -= step;
            wrapped.setElementAt(new Integer(scrollOffset), 1);
         }
      }

      for(int line = 2; line < wrapped.size(); ++line) {
         if(!centered) {
            font.draw(graphics, x, y + (line - 2) * (lineSpacing + font.getHeight()) + scrollOffset, wrapped.elementAt(line).toString());
         } else {
            font.draw(graphics, x + (width - font.stringWidth(wrapped.elementAt(line).toString()) >> 1), y + (line - 2) * (lineSpacing + font.getHeight()) + scrollOffset, wrapped.elementAt(line).toString());
         }
      }

   }

   public static final String groupDigits(StringBuffer number, int mode) {
      textLength = number.length();
      groupCount = textLength / 3;
      groupBuffer = new StringBuffer(textLength + groupCount);
      groupBuffer.append(number);
      System.gc();

      // Inserting from the right keeps the left positions valid: "1234567" becomes "1234.567",
      // then "1.234.567". For "123456" the insert at position 0 is skipped, giving "123.456".
      for(int group = 1; group <= groupCount; ++group) {
         if(textLength - group * 3 != 0) {
            groupBuffer.insert(textLength - group * 3, '.');
         }
      }

      return groupBuffer.toString();
   }

   public static final int digitCount(int value) {
      digits = 0;

      // Zero yields 1, and the sign is not counted: -45 yields 2.
      while(value / 10 != 0) {
         value /= 10;
         ++digits;
      }

      return digits + 1;
   }
}
