/*
 * Animates and draws a level's doors, each a 40x40 block at a 20-pixel tile position, made of a
 * frame sprite plus one or two image halves. init sizes all per-door arrays and must run before
 * add fills in positions. openAt starts a door opening and markLeft lets an open door close. Each
 * paint call both advances that door's slide and draws it, so the animation only moves while the
 * door is painted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The doors of a level, one 40x40 block each (frame sprite plus one or two halves). openAt on a
 * closed door's cell opens it: the halves slide apart (type 1 and 3) or up (type 2) a few pixels
 * every third paint. markLeft from a cell outside the door lets an open door close the same way.
 * type is the environment 1 to 3.
 */
public final class TileMarker
{
  private static int type;
  private static int[]     coordsX, coordsY;
  /**
   * open is set once a door is fully open and stays set while it closes, opening marks the slide
   * outward, and waiting marks a door at rest open or closing; a closed idle door has all three
   * false.
   */
  private static boolean[] open;
  private static boolean[] opening;
  private static boolean[] waiting;
  private static int[]     paintCounters;
  private static int[]     animationFrames;
  /**
   * Pixels each half has moved from its closed spot.
   */
  private static int[]     slideAmount;
  /**
   * Set by markLeft and cleared by openAt; a waiting door only slides shut while this is set.
   */
  private static boolean[] left;
  private static int   doorCount;
  /**
   * Next free slot for add; callers must add at most count doors or the array store throws.
   */
  private static int     addedCount = 0;
  private static Sprite  frame;
  private static Image   firstHalf, secondHalf;
  private static int x, y;

  public static final void init(int type, int count, Sprite frame, Image firstHalf, Image secondHalf)
  {
    TileMarker.type = type;
    TileMarker.frame = frame;
    TileMarker.firstHalf = firstHalf;
    TileMarker.secondHalf = secondHalf;
    coordsX = new int[count];
    coordsY = new int[count];
    paintCounters = new int[count];
    waiting = new boolean[count];
    animationFrames = new int[count];
    open = new boolean[count];
    opening = new boolean[count];
    left = new boolean[count];
    doorCount = count;
    addedCount = 0;
    slideAmount = new int[count];
  }

  public static final int count()
  {
    return doorCount;
  }

  /**
   * For tile 3 and offset 10 this gives 70, or 65 for type 3.
   */
  public static final int getPixelY(int index, int offsetY)
  {
    if (type != 3)
      return coordsY[index] * 20 + offsetY;
    else
      return coordsY[index] * 20 - 5 + offsetY;
  }

  public static final void add(int tileX, int tileY)
  {
    coordsX[addedCount] = tileX;
    coordsY[addedCount] = tileY;
    addedCount++;
  }

  public static final void openAt(int tileX, int tileY)
  {
    for (int i = 0; i < doorCount; i++) {
      // A door already sliding open is left alone.
      if (coordsX[i] == tileX && coordsY[i] == tileY && !opening[i]) {
        left[i] = false;
        if (!open[i]) {
          opening[i] = true;
          waiting[i] = false;
        }
        else if (waiting[i]) {
          opening[i] = true;
          waiting[i] = false;
          paintCounters[i] = 0;
          animationFrames[i] = 0;
        }
      }
    }
  }

  public static final void markLeft(int tileX, int tileY)
  {
    // A door spans columns cx..cx+1; a cell outside those columns or rows cy-1..cy+1 marks it
    // left, and nothing here clears the mark.
    for (int i = 0; i < doorCount; i++)
      if (tileX < coordsX[i] || tileX > coordsX[i] + 1 || tileY < coordsY[i] - 1 || tileY > coordsY[i] + 1)
        left[i] = true;
  }

  public static final void paint(Graphics graphics, int offsetX, int offsetY, int index)
  {
    ClipState.save(graphics);
    x = coordsX[index] * 20 + offsetX;
    y = coordsY[index] * 20 + offsetY;
    // State advances before the off-screen checks, so a scrolled-away door still finishes moving.
    if (opening[index]) {
      paintCounters[index]++;
      // The counter passes 2 on every third paint, giving one slide step.
      if (paintCounters[index] > 2) {
        animationFrames[index]++;
        switch (type) {
        case 1:
          slideAmount[index] += 3;
          break;
        case 2:
          slideAmount[index] += 9;
          break;
        case 3:
          slideAmount[index] += 3;
          break;
        }
        // open stays false while sliding, so frame 3 is not chosen mid-opening.
        open[index] = false;
        switch (type) {
        case 1:
          // Type 1 reaches 21 after 7 steps, type 2 reaches 36 after 4 (9, 18, 27, 36), type 3
          // reaches 18 after 6.
          if (slideAmount[index] >= 21) {
            open[index] = true;
            opening[index] = false;
            waiting[index] = true;
          }
          break;
        case 2:
          if (slideAmount[index] >= 30) {
            open[index] = true;
            opening[index] = false;
            waiting[index] = true;
          }
          break;
        case 3:
          if (slideAmount[index] >= 18) {
            open[index] = true;
            opening[index] = false;
            waiting[index] = true;
          }
          break;
        }
        paintCounters[index] = 0;
      }
    }
    else if (waiting[index] && left[index]) {
      paintCounters[index]++;
      if (paintCounters[index] > 2) {
        animationFrames[index]++;
        switch (type) {
        case 1:
          slideAmount[index] -= 3;
          break;
        case 2:
          slideAmount[index] -= 9;
          break;
        case 3:
          slideAmount[index] -= 3;
          break;
        }
        // Clamped at 0, so type 2 closes 36, 27, 18, 9, 0 and ends fully shut.
        if (slideAmount[index] <= 0) {
          slideAmount[index] = 0;
          open[index] = false;
          opening[index] = false;
          waiting[index] = false;
        }
        paintCounters[index] = 0;
      }
    }
    // A block wholly left of or above the screen, or past its edge, is not drawn.
    if (x < -40) {
      return;
    }
    else if (x > MainCanvas.canvasWidth) {
      return;
    }
    if (y < -40) {
      return;
    }
    else if (y > MainCanvas.canvasHeight) {
      return;
    }
    frame.setPosition(x, y);
    // Halves slid beyond the 40x40 block are clipped away.
    graphics.clipRect(x, y, 40, 40);
    if (!open[index] && !opening[index] && !waiting[index]) {
      if (type != 3)
        frame.setFrame(0);
      switch (type) {
      case 1:
        graphics.drawImage(firstHalf, x + 5, y + 8, 0);
        graphics.drawImage(secondHalf, x + 14, y + 8, 0);
        break;
      case 2:
        graphics.drawImage(firstHalf, x + 5, y + 8, 0);
        break;
      case 3:
        graphics.drawImage(firstHalf, x + 5 + 1, y + 3, 0);
        graphics.drawImage(secondHalf, x + 14 + 2, y + 3, 0);
        break;
      }
    }
    // Frames 1 and 2 alternate with each slide step.
    if (opening[index] || waiting[index]) {
      if (type != 3)
        if (animationFrames[index] % 2 == 1)
          frame.setFrame(1);
        else if (animationFrames[index] % 2 == 0)
          frame.setFrame(2);
      switch (type) {
      case 1:
        graphics.drawImage(firstHalf, x + 5 - slideAmount[index], y + 8, 0);
        graphics.drawImage(secondHalf, x + 14 + slideAmount[index], y + 8, 0);
        break;
      case 2:
        graphics.drawImage(firstHalf, x + 5, y + 8 - slideAmount[index], 0);
        break;
      case 3:
        graphics.drawImage(firstHalf, x + 5 + 1 - slideAmount[index], y + 3, 0);
        graphics.drawImage(secondHalf, x + 14 + 2 + slideAmount[index], y + 3, 0);
        break;
      }
    }
    // Frame 3 overrides them whenever open is set, including while closing; type 3 always shows
    // frame 0.
    if (open[index] && type != 3)
      frame.setFrame(3);
    if (type == 3)
      frame.setFrame(0);
    frame.paint(graphics);
    ClipState.restore(graphics);
  }
}
