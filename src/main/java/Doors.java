import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Doors
{
  private static int type;
  private static int[]     coordsX, coordsY;
  private static boolean[] ready;
  private static boolean[] charging;
  private static boolean[] unconscious;
  private static int[]     blinkCounters;
  private static int[]     animationFrames;
  private static int[]     slideAmount;
  private static boolean[] escaped;
  private static int   count;
  private static int     addedCount = 0;
  private static Sprite  bugState;
  private static Image   body, feet;
  private static int x, y;

  public static final void init(int type, int count, Sprite bugState, Image body, Image feet)
  {
    Doors.type = type;
    Doors.bugState = bugState;
    Doors.body = body;
    Doors.feet = feet;
    coordsX = new int[count];
    coordsY = new int[count];
    blinkCounters = new int[count];
    unconscious = new boolean[count];
    animationFrames = new int[count];
    ready = new boolean[count];
    charging = new boolean[count];
    escaped = new boolean[count];
    Doors.count = count;
    addedCount = 0;
    slideAmount = new int[count];
  }

  public static final int getCount()
  {
    return count;
  }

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
    for (int i = 0; i < count; i++) {
      if (coordsX[i] == tileX && coordsY[i] == tileY && !charging[i]) {
        escaped[i] = false;
        if (!ready[i]) {
          charging[i] = true;
          unconscious[i] = false;
        }
        else if (unconscious[i]) {
          charging[i] = true;
          unconscious[i] = false;
          blinkCounters[i] = 0;
          animationFrames[i] = 0;
        }
      }
    }
  }

  public static final void markLeft(int playerX, int playerY)
  {
    for (int i = 0; i < count; i++)
      if (playerX < coordsX[i] || playerX > coordsX[i] + 1 || playerY < coordsY[i] - 1 || playerY > coordsY[i] + 1)
        escaped[i] = true;
  }

  public static final void paint(Graphics graphics, int offsetX, int offsetY, int index)
  {
    ClipStateSaver.saveClip(graphics);
    x = coordsX[index] * 20 + offsetX;
    y = coordsY[index] * 20 + offsetY;
    if (charging[index]) {
      blinkCounters[index]++;
      if (blinkCounters[index] > 2) {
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
        ready[index] = false;
        switch (type) {
        case 1: 
          if (slideAmount[index] >= 21) {
            ready[index] = true;
            charging[index] = false;
            unconscious[index] = true;
          }
          break;
        case 2: 
          if (slideAmount[index] >= 30) {
            ready[index] = true;
            charging[index] = false;
            unconscious[index] = true;
          }
          break;
        case 3: 
          if (slideAmount[index] >= 18) {
            ready[index] = true;
            charging[index] = false;
            unconscious[index] = true;
          }
          break;
        }
        blinkCounters[index] = 0;
      }
    }
    else if (unconscious[index] && escaped[index]) {
      blinkCounters[index]++;
      if (blinkCounters[index] > 2) {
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
        if (slideAmount[index] <= 0) {
          slideAmount[index] = 0;
          ready[index] = false;
          charging[index] = false;
          unconscious[index] = false;
        }
        blinkCounters[index] = 0;
      }
    }
    if (x < -40) {
      return;
    }
    else if (x > MainCanvas.screenWidth) {
      return;
    }
    if (y < -40) {
      return;
    }
    else if (y > MainCanvas.screenHeight) {
      return;
    }
    bugState.setPosition(x, y);
    graphics.clipRect(x, y, 40, 40);
    if (!ready[index] && !charging[index] && !unconscious[index]) {
      if (type != 3)
        bugState.setFrame(0);
      switch (type) {
      case 1: 
        graphics.drawImage(body, x + 5, y + 8, 0);
        graphics.drawImage(feet, x + 14, y + 8, 0);
        break;
      case 2: 
        graphics.drawImage(body, x + 5, y + 8, 0);
        break;
      case 3: 
        graphics.drawImage(body, x + 5 + 1, y + 3, 0);
        graphics.drawImage(feet, x + 14 + 2, y + 3, 0);
        break;
      }
    }
    if (charging[index] || unconscious[index]) {
      if (type != 3)
        if (animationFrames[index] % 2 == 1)
          bugState.setFrame(1);
        else if (animationFrames[index] % 2 == 0)
          bugState.setFrame(2);
      switch (type) {
      case 1: 
        graphics.drawImage(body, x + 5 - slideAmount[index], y + 8, 0);
        graphics.drawImage(feet, x + 14 + slideAmount[index], y + 8, 0);
        break;
      case 2: 
        graphics.drawImage(body, x + 5, y + 8 - slideAmount[index], 0);
        break;
      case 3: 
        graphics.drawImage(body, x + 5 + 1 - slideAmount[index], y + 3, 0);
        graphics.drawImage(feet, x + 14 + 2 + slideAmount[index], y + 3, 0);
        break;
      }
    }
    if (ready[index] && type != 3)
      bugState.setFrame(3);
    if (type == 3)
      bugState.setFrame(0);
    bugState.paint(graphics);
    ClipStateSaver.restoreClip(graphics);
  }
}
