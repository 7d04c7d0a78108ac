/*
 * Holds static images and geometry for a bordered frame and a text capsule shared by every user,
 * and paints them. setup must run once before any painting: it stores the images, reads their
 * sizes and fixes the frame at 216 px wide with 18 px border strips. setFrameBounds sets where the
 * next paintFrame draws; paintFrame draws a top strip, tiles the middle sprite frame over the
 * content height, adds optional arrows and draws a bottom strip. paintLabel draws a left cap,
 * tiled middle and right cap around text and records its position and width for the getters.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class FrameRenderer {
  private static Sprite frameSprite;
  private static Image middleImage;
  private static Image leftCapImage;
  private static Image rightCapImage;
  private static Image markerImage;
  private static Sprite arrowSprite;
  private static int leftCapWidth;
  private static int rightCapWidth;
  private static int middleTileWidth;
  private static int arrowHeight;
  public static int borderHeight;
  public static int frameWidth;
  /**
   * X that centres a 216 px frame on the screen; e.g. a 240 px screen gives (240 - 216) >> 1 = 12.
   */
  public static int centeredX;
  public static int capHeight;
  public static int markerWidth;
  public static int markerHeight;
  /**
   * Kept centred inside the frame; recomputed whenever setFrameBounds moves the frame.
   */
  public static int markerX;
  /**
   * Distance from the frame top to the first row, written by ChoiceList.configure.
   */
  public static int contentOffset;
  public static boolean initialized = false;
  private static int tileIndex = 0;
  private static int frameX = 0;
  public static int frameY = 0;
  private static int contentHeight = 0;
  private static int tileCount = 0;
  private static int textWidth = 0;
  /**
   * Caller's clip rectangle, saved by paintLabel and put back before it returns.
   */
  private static int[] savedClip = new int[4];
  private static int textX;
  private static int textY;
  /**
   * Stays -1 until the first paintLabel or fitText.
   */
  private static int totalWidth = -1;
  private static int measuredWidth = 0;

  public static void setup(Sprite frameSprite, Image middleImage, Image leftCapImage, Image rightCapImage, Image markerImage, Sprite arrowSprite) {
    initialized = true;
    centeredX = (MainCanvas.screenWidth - 216) >> 1;
    FrameRenderer.frameSprite = frameSprite;
    FrameRenderer.middleImage = middleImage;
    FrameRenderer.leftCapImage = leftCapImage;
    FrameRenderer.rightCapImage = rightCapImage;
    FrameRenderer.markerImage = markerImage;
    FrameRenderer.arrowSprite = arrowSprite;
    markerWidth = markerImage.getWidth();
    markerHeight = markerImage.getHeight();
    leftCapWidth = leftCapImage.getWidth();
    rightCapWidth = rightCapImage.getWidth();
    middleTileWidth = middleImage.getWidth();
    capHeight = leftCapImage.getHeight();
    borderHeight = 18;
    frameWidth = 216;
    arrowHeight = arrowSprite.getHeight();
    // Uses frameX as it stands at setup time; setFrameBounds recomputes it for each new position.
    markerX = frameX + (frameWidth - markerWidth >> 1);
  }

  public static void recenter() {
    centeredX = (MainCanvas.screenWidth - 216) >> 1;
  }

  public static void paintFrame(Graphics g, boolean drawArrows, boolean topClipped, boolean bottomClipped) {
    // Paired with restoreClip at the end, so the caller's clip survives the per-strip clips set
    // below.
    ClipStateSaver.resetClip(g);
    g.setClip(frameX, frameY, frameWidth, borderHeight);
    frameSprite.setFrame(0);
    frameSprite.setPosition(frameX, frameY);
    frameSprite.paint(g);
    g.setClip(frameX, frameY + borderHeight, frameWidth, contentHeight);
    frameSprite.setFrame(1);

    // Loops while tileIndex * borderHeight <= contentHeight, so the last tile may overrun and is
    // cut by the clip. Example: contentHeight 160 draws tiles 0 to 8, nine tiles covering 162 px.
    for (tileIndex = 0; tileIndex * borderHeight <= contentHeight; ++tileIndex) {
      frameSprite.setPosition(frameX, frameY + borderHeight + tileIndex * borderHeight);
      frameSprite.paint(g);
    }

    // Arrows sit just right of the marker column; frame 1 marks an end whose row is clipped, frame
    // 0 one that is not.
    if (drawArrows) {
      if (topClipped) {
        arrowSprite.setFrame(1);
      } else {
        arrowSprite.setFrame(0);
      }

      arrowSprite.setPosition(markerX + markerWidth + 1, frameY + borderHeight);
      arrowSprite.paint(g);
      if (bottomClipped) {
        arrowSprite.setFrame(1);
      } else {
        arrowSprite.setFrame(0);
      }

      // Placed so the arrow's bottom meets the end of the content area.
      arrowSprite.setPosition(markerX + markerWidth + 1, frameY + borderHeight + contentHeight - arrowHeight);
      arrowSprite.paint(g);
    }

    g.setClip(frameX, frameY + borderHeight + contentHeight, frameWidth, borderHeight);
    frameSprite.setFrame(2);
    frameSprite.setPosition(frameX, frameY + borderHeight + contentHeight);
    frameSprite.paint(g);
    ClipStateSaver.restoreClip(g);
  }

  public static void setFrameBounds(int x, int y, int contentH) {
    frameX = x;
    frameY = y;
    contentHeight = contentH;
    markerX = frameX + (frameWidth - markerWidth >> 1);
    SceneRouter.refreshBounds();
  }

  /**
   * Layout from the left is cap, textWidth px of middle (text plus 6 px padding each side), cap,
   * each drawn under its own clip. tileCount = textWidth / middleTileWidth + 1 covers the
   * remainder; e.g. 50 px text and 16 px tiles give textWidth 62 and 4 tiles spanning 64 px.
   */
  public static void paintLabel(Graphics g, String text, BitmapFont font, int textX, int textY) {
    savedClip[0] = g.getClipX();
    savedClip[1] = g.getClipY();
    savedClip[2] = g.getClipWidth();
    savedClip[3] = g.getClipHeight();
    g.setClip(textX, textY, leftCapWidth, capHeight);
    textWidth = font.stringWidth(text) + 2 * 6;
    tileCount = textWidth / middleTileWidth + 1;
    g.drawImage(leftCapImage, textX, textY, 0);
    g.setClip(textX + leftCapWidth, textY, textWidth, capHeight);

    for (int i = 0; i < tileCount; i++) {
      g.drawImage(middleImage, textX + leftCapWidth + i * middleTileWidth, textY, 0);
    }

    // Text starts 4 px into the middle section, the 6 px padding less 2.
    font.draw(g, textX + leftCapWidth - 2 + 6, textY + (capHeight - font.getHeight() >> 1), text);
    g.setClip(textX + leftCapWidth + textWidth, textY, rightCapWidth, capHeight);
    g.drawImage(rightCapImage, textX + leftCapWidth + textWidth, textY, 0);
    g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
    FrameRenderer.textX = textX;
    FrameRenderer.textY = textY;
    totalWidth = leftCapWidth + rightCapWidth + textWidth;
  }

  public static int getTextX() {
    return textX;
  }

  public static int getTextY() {
    return textY;
  }

  public static int getTotalWidth() {
    return totalWidth;
  }

  /**
   * Same width calculation as paintLabel without drawing; it also updates the totalWidth returned
   * by getTotalWidth.
   */
  public static int fitText(BitmapFont font, String text) {
    textWidth = font.stringWidth(text) + 2 * 6;
    return totalWidth = leftCapWidth + rightCapWidth + textWidth;
  }

  /**
   * Same total as fitText but stored apart, leaving totalWidth untouched.
   */
  public static int measureWidth(String text, BitmapFont font) {
    return measuredWidth = font.stringWidth(text) + 2 * 6 + leftCapWidth + rightCapWidth;
  }

  public static int getCapHeight() {
    return capHeight;
  }

  public static void paintMarker(Graphics g, int x, int y) {
    g.drawImage(markerImage, x, y, 0);
  }
}
