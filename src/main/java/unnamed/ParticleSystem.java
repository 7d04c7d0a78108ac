package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Sparks, drops and alien pieces thrown up from a point: each flies with its speed, slows down
 * sideways by its drag and falls by its gravity until it reaches its floor line. Sparks (kind 0,
 * a square of the given size and colour) go out there; drops (kinds 1 and 2, the two particle
 * images) and pieces (kind 3, a random frame of the pieces sprite) lie on the floor for a while
 * and are drawn behind the figures. Positions are world pixels, drawn against the camera; the
 * intro spawns only sparks, before setup has given the images.
 */
public final class ParticleSystem {
    public static boolean initialized = false;

    private static final int CAPACITY = 64;
    // ticks a landed particle stays, by kind
    private static final int[] restTicks = { 0, 10, 10, 60 };

    private static int[] posX = new int[CAPACITY];
    private static int[] posY = new int[CAPACITY];
    private static int[] floorY = new int[CAPACITY];
    private static int[] speedX = new int[CAPACITY];
    private static int[] speedY = new int[CAPACITY];
    private static int[] drag = new int[CAPACITY];
    private static int[] gravity = new int[CAPACITY];
    private static int[] size = new int[CAPACITY];
    private static int[] color = new int[CAPACITY];
    private static int[] kind = new int[CAPACITY];
    private static int[] frame = new int[CAPACITY];
    private static int[] ticksLeft = new int[CAPACITY];
    private static boolean[] alive = new boolean[CAPACITY];
    private static boolean[] landed = new boolean[CAPACITY];
    private static int nextSlot = 0;

    private static Sprite pieces;
    private static Image particle1;
    private static Image particle2;

    public static final void setup(Sprite alienPieces, Image particleImage1, Image particleImage2) {
        pieces = alienPieces;
        particle1 = particleImage1;
        particle2 = particleImage2;
        initialized = true;
    }

    // When all slots are taken the oldest particle gives way.
    public static final void spawn(int x, int y, int floor, int vx, int vy, int dragX, int fall, int squareSize, int rgb, int particleKind) {
        int i = nextSlot;
        nextSlot = (nextSlot + 1) % CAPACITY;
        posX[i] = x;
        posY[i] = y;
        floorY[i] = floor;
        speedX[i] = vx;
        speedY[i] = vy;
        drag[i] = dragX;
        gravity[i] = fall;
        size[i] = squareSize;
        color[i] = rgb;
        kind[i] = particleKind;
        ticksLeft[i] = restTicks[particleKind];
        if (particleKind == 3) {
            frame[i] = RandomUtil.nextNonNegative(pieces.getRawFrameCount());
        }
        landed[i] = false;
        alive[i] = true;
    }

    public static final void update() {
        for (int i = 0; i < CAPACITY; i++) {
            if (!alive[i]) {
                continue;
            }
            if (landed[i]) {
                if (--ticksLeft[i] <= 0) {
                    alive[i] = false;
                }
                continue;
            }
            posX[i] += speedX[i];
            // the drag carries the sign of the sideways speed and stops it at zero
            if (speedX[i] != 0) {
                speedX[i] -= drag[i];
                if (drag[i] > 0 && speedX[i] < 0 || drag[i] < 0 && speedX[i] > 0) {
                    speedX[i] = 0;
                }
            }
            posY[i] += speedY[i];
            speedY[i] += gravity[i];
            if (posY[i] >= floorY[i] && speedY[i] > 0) {
                posY[i] = floorY[i];
                landed[i] = true;
                if (ticksLeft[i] <= 0) {
                    alive[i] = false;
                }
            }
        }
    }

    public static final void drawBehind(Graphics g) {
        for (int i = 0; i < CAPACITY; i++) {
            if (alive[i] && landed[i]) {
                paintParticle(g, i);
            }
        }
    }

    public static final void draw(Graphics g) {
        for (int i = 0; i < CAPACITY; i++) {
            if (alive[i] && !landed[i]) {
                paintParticle(g, i);
            }
        }
    }

    private static void paintParticle(Graphics g, int i) {
        int x = posX[i] - MainCanvas.cameraX;
        int y = posY[i] - MainCanvas.cameraY;
        switch (kind[i]) {
            case 0:
                g.setColor(color[i]);
                g.fillRect(x, y, size[i], size[i]);
                break;
            case 1:
                g.drawImage(particle1, x, y, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 2:
                g.drawImage(particle2, x, y, Graphics.HCENTER | Graphics.VCENTER);
                break;
            default:
                pieces.setFrame(frame[i]);
                pieces.setPosition(x - (pieces.getWidth() >> 1), y - (pieces.getHeight() >> 1));
                pieces.paint(g);
                break;
        }
    }
}
