/*
 * Draws a vertical, scrollable list of items inside the shared frame from FrameRenderer, with a
 * selection marker, an optional right-aligned value column, a per-item blink and an occasional
 * random line-noise frame. configure must run first: it sizes the box from the item count and
 * marker height, caps it to the given height, anchors it to the screen bottom and fills the
 * clipping flags. moveUp, moveDown and selectItemAt change selectedIndex; only the two move
 * methods call updateScroll, which shifts scrollOffset by one row and recomputes which rows fall
 * outside the body. paint draws nothing until activate has been called and relies on the static
 * frame geometry set by FrameRenderer.setup.
 */
import javax.microedition.lcdui.Graphics;

public final class ChoiceList extends FrameRenderer {
  private String[] labels;
  private String[] values;
  private int[] labelWidths;
  private int[] valueWidths;
  private BitmapFont font;
  private BitmapFont disabledFont;
  private boolean[] itemEnabled;
  private boolean[] itemClipped;
  /**
   * Per-item tick counters advanced once per paint; they drive the hide/show blink and, past 30,
   * restart at 11 and reroll drawState.
   */
  private int[] blinkCounters;
  private int originX;
  private int originY;
  /**
   * After configure this is bodyHeight plus the top and bottom borders; getTotalHeight returns it.
   */
  private int boxHeight;
  private int itemCount;
  private int viewHeight;

  private int innerHeight;
  /**
   * Height of the rows area, a whole multiple of markerHeight after configure.
   */
  private int bodyHeight;
  private int selectedIndex;
  /**
   * Set from RandomUtil.nextBounded(17) in paint: 2 triggers one noise frame and then becomes 3,
   * and 1 skips drawing the item whose counter rolled it.
   */
  private int drawState;
  private int lineCount;
  private int lineY;
  private int cursorY;
  /**
   * Pixels the rows are shifted up; configure resets it to 0 and updateScroll changes it only in
   * steps of markerHeight.
   */
  private int scrollOffset;
  /**
   * 0 draws centred labels only; 1 draws a left-aligned label and a right-aligned value per row.
   */
  private int displayMode;
  private boolean active;

  public ChoiceList() {
    this.selectedIndex = 0;
    this.scrollOffset = 0;
    this.displayMode = 0;
    this.active = false;
    this.bodyHeight = 0;
  }

  /**
   * Only the change from inactive to active recomputes centeredX, so repeated calls do nothing
   * more.
   */
  public final void activate() {
    if (!this.active) {
      this.active = true;
      recenter();
    }
  }

  public final void deactivate() {
    this.active = false;
  }

  /**
   * startX becomes the left edge and the box is anchored to the bottom of the screen. When
   * valueArray is null the values array from an earlier call is kept, and the value widths keep
   * their zero defaults.
   */
  public final void configure(
      int startX,
      int totalHeight,
      int unused,
      BitmapFont normalFont,
      BitmapFont disabledFont,
      String[] labelArray,
      String[] valueArray,
      int mode) {
    this.displayMode = mode;
    this.labels = labelArray;
    if (valueArray != null) {
      this.values = valueArray;
    }

    this.itemCount = this.labels.length;
    this.itemClipped = new boolean[this.itemCount];
    this.viewHeight = totalHeight;
    // Rows area available once the top and bottom borders are taken out of totalHeight.
    this.innerHeight = this.viewHeight - (borderHeight << 1);
    this.boxHeight = this.itemCount * markerHeight + (borderHeight << 1);
    this.bodyHeight = this.itemCount * markerHeight;
    this.scrollOffset = 0;
    // Example: 10 items, markerHeight 20, borderHeight 18 give boxHeight 236; with totalHeight
    // 200, innerHeight is 164 and bodyHeight rounds down to 160, i.e. 8 whole rows.
    if (this.boxHeight > this.viewHeight) {
      this.boxHeight = this.viewHeight;
      this.bodyHeight = this.innerHeight / markerHeight * markerHeight;
    }

    this.selectedIndex = 0;
    this.font = normalFont;
    this.disabledFont = disabledFont;
    this.labelWidths = new int[this.itemCount];
    this.valueWidths = new int[this.itemCount];
    this.itemEnabled = new boolean[this.itemCount];
    this.blinkCounters = new int[this.itemCount];
    this.originX = startX;
    // Recomputed from the possibly rounded bodyHeight so the box is exactly rows plus borders,
    // which can be less than totalHeight.
    this.boxHeight = this.bodyHeight + (borderHeight << 1);
    this.originY = MainCanvas.screenHeight - this.boxHeight;
    // contentOffset is a static inherited from FrameRenderer, so the latest configure sets it for
    // every list.
    contentOffset = borderHeight;

    int i;
    for (i = 0; i < this.itemCount; i++) {
      this.labelWidths[i] = this.font.stringWidth(this.labels[i]);
      this.itemEnabled[i] = true;
    }

    if (valueArray != null) {
      for (i = 0; i < this.itemCount; i++) {
        this.valueWidths[i] = this.font.stringWidth(this.values[i]);
        this.itemEnabled[i] = true;
      }
    }

    // With selectedIndex and scrollOffset both 0 this only fills itemClipped; it has to follow the
    // originY assignment because every bound is measured from originY.
    this.updateScroll();
    setFrameBounds(this.originX, this.originY, this.bodyHeight);
  }

  /**
   * Writes the value and its normal-font width into slot 0; the index argument does not affect
   * which slot changes.
   */
  public final void setValue(int index, String value) {
    this.values[0] = value;
    this.valueWidths[0] = this.font.stringWidth(value);
  }

  public final int getX() {
    return this.originX;
  }

  public final int getY() {
    return this.originY;
  }

  public final int getTotalHeight() {
    return this.boxHeight;
  }

  /**
   * Hit-tests rows top to bottom against the marker column with the same row geometry as paint,
   * scrollOffset included. The first match wins, so a y on the boundary between rows i and i+1
   * selects i; a miss leaves the selection as it was.
   */
  public final void selectItemAt(int mouseX, int mouseY) {
    for (int i = 0; i < this.labels.length; i++) {
      boolean hitItem;
      if (mouseY >= this.originY + contentOffset + i * markerHeight - this.scrollOffset
          && mouseY
              <= this.originY + contentOffset + i * markerHeight - this.scrollOffset + markerHeight
          && mouseX >= markerX
          && mouseX <= markerX + markerWidth) {
        hitItem = true;
      } else {
        hitItem = false;
      }

      if (hitItem) {
        this.selectedIndex = i;
        return;
      }
    }
  }

  /**
   * itemClipped is not recomputed here; it catches up on the next move.
   */
  public final void setPosition(int x, int y) {
    setFrameBounds(x, y, this.bodyHeight);
    this.originX = x;
    this.originY = y;
  }

  /**
   * Moves scrollOffset by at most one row per call, which matches moveUp and moveDown stepping one
   * item. Example: bodyHeight 160, markerHeight 20, contentOffset 18: selecting index 8 with
   * offset 0 puts the cursor at originY+178, whose bottom originY+198 passes originY+178, so
   * offset becomes 20.
   */
  private void updateScroll() {
    this.cursorY =
        this.originY + contentOffset + this.selectedIndex * markerHeight - this.scrollOffset;
    if (this.cursorY + markerHeight > this.originY + borderHeight + this.bodyHeight) {
      this.scrollOffset += markerHeight;
    }

    if (this.cursorY < this.originY + borderHeight) {
      this.scrollOffset -= markerHeight;
    }

    // A row counts as visible when its bottom edge lies above or on the body's bottom and below
    // the top border; any other row is flagged clipped and skipped by paint.
    for (int i = 0; i < this.itemCount; i++) {
      if (this.originY
                  + contentOffset
                  + i * markerHeight
                  - this.scrollOffset
                  + markerHeight
              <= this.originY + borderHeight + this.bodyHeight
          && this.originY
                  + contentOffset
                  + i * markerHeight
                  - this.scrollOffset
                  + markerHeight
              > this.originY + borderHeight) {
        this.itemClipped[i] = false;
      } else {
        this.itemClipped[i] = true;
      }
    }
  }

  /**
   * Sets only entry 0 to enabled; itemIndex is not consulted.
   */
  public final void enableFirstItem(int itemIndex) {
    this.itemEnabled[0] = true;
  }

  public final boolean isItemEnabled(int itemIndex) {
    return this.itemEnabled[itemIndex];
  }

  public final int getSelectedIndex() {
    return this.selectedIndex;
  }

  /**
   * Stops at the last item without wrapping.
   */
  public final void moveDown() {
    if (this.selectedIndex < this.labels.length - 1) {
      this.selectedIndex++;
      this.updateScroll();
    }
  }

  public final void moveUp() {
    if (this.selectedIndex > 0) {
      --this.selectedIndex;
      this.updateScroll();
    }
  }

  /**
   * A fresh zeroed array restarts every item's blink cycle.
   */
  public final void resetBlink() {
    this.blinkCounters = new int[this.itemCount];
  }

  /**
   * Blink timing counts paint calls, since each call advances every item's counter once. The
   * clipped flags of the first and last rows choose the arrow frames inside paintFrame.
   */
  public final void paint(Graphics g, boolean drawArrows) {
    if (this.active) {
      // Bounds are re-sent because frame state is static and another user may have changed it
      // since configure.
      setFrameBounds(this.originX, this.originY, this.bodyHeight);
      paintFrame(g, drawArrows, this.itemClipped[0], this.itemClipped[this.itemCount - 1]);
      g.setClip(
          this.originX,
          this.originY,
          frameWidth,
          this.bodyHeight + (borderHeight << 1));
      this.cursorY =
          this.originY + contentOffset + this.selectedIndex * markerHeight - this.scrollOffset;
      // The marker is left out during the noise frame.
      if (this.drawState != 2) {
        paintMarker(g, markerX, this.cursorY);
      }

      int i;
      // Draws lineCount horizontal lines at random rows of the body; even offsets are moved up one
      // so lines land on odd rows. Setting drawState to 3 limits the noise to a single paint.
      if (this.drawState == 2) {
        this.lineCount = RandomUtil.nextBounded(10);
        g.setColor(3359846);

        for (i = 0; i < this.lineCount; i++) {
          this.lineY = RandomUtil.nextBounded(this.bodyHeight - 1);
          if (this.lineY % 2 == 0) {
            --this.lineY;
          }

          g.drawLine(this.originX + 11, this.originY + contentOffset + this.lineY, this.originX + frameWidth - 8, this.originY + contentOffset + this.lineY);
        }

        this.drawState = 3;
        recenter();
      }

      for (i = 0; i < this.labels.length; i++) {
        ++this.blinkCounters[i];
        // items are hidden on ticks 4-5 and 9-10 of their blink cycle
        if ((this.blinkCounters[i] <= 3 || this.blinkCounters[i] > 5)
            && (this.blinkCounters[i] <= 8 || this.blinkCounters[i] > 10)) {
          // After the second hidden window the counter runs to 31, then restarts at 11, past both
          // hidden windows, and rerolls drawState; a roll of 1 skips this item for this paint
          // only.
          if (this.blinkCounters[i] > 30) {
            this.blinkCounters[i] = 11;
            this.drawState = RandomUtil.nextBounded(17);
            if (this.drawState == 1) {
              continue;
            }
          }

          if (!this.itemClipped[i]) {
            if (this.displayMode == 0) {
              if (this.itemEnabled[i]) {
                // Centred horizontally in the marker column and vertically in the row; e.g.
                // markerWidth 180 and a 60 px label give x = markerX + 60.
                this.font.draw(
                    g,
                    markerX + (markerWidth - this.labelWidths[i] >> 1),
                    this.originY
                        - this.scrollOffset
                        + contentOffset
                        + i * markerHeight
                        + (markerHeight - this.font.getHeight() >> 1),
                    this.labels[i]);
              } else {
                this.disabledFont.draw(
                    g,
                    markerX + (markerWidth - this.labelWidths[i] >> 1),
                    this.originY
                        - this.scrollOffset
                        + contentOffset
                        + i * markerHeight
                        + (markerHeight - this.disabledFont.getHeight() >> 1),
                    this.labels[i]);
              }
            } else if (this.displayMode == 1) {
              if (this.itemEnabled[i]) {
                // Label sits 10 px in from the marker's left edge, and the value below is
                // right-aligned 10 px in from its right edge.
                this.font.draw(
                    g,
                    markerX + 10,
                    this.originY
                        - this.scrollOffset
                        + contentOffset
                        + i * markerHeight
                        + (markerHeight - this.font.getHeight() >> 1),
                    this.labels[i]);
                this.font.draw(
                    g,
                    markerX
                        + markerWidth
                        - 10
                        - this.valueWidths[i],
                    this.originY
                        - this.scrollOffset
                        + contentOffset
                        + i * markerHeight
                        + (markerHeight - this.font.getHeight() >> 1),
                    this.values[i]);
              } else {
                this.disabledFont.draw(
                    g,
                    markerX + 10,
                    this.originY
                        - this.scrollOffset
                        + contentOffset
                        + i * markerHeight
                        + (markerHeight - this.disabledFont.getHeight() >> 1),
                    this.labels[i]);
                this.disabledFont.draw(
                    g,
                    markerX
                        + markerWidth
                        - 10
                        - this.valueWidths[i],
                    this.originY
                        - this.scrollOffset
                        + contentOffset
                        + i * markerHeight
                        + (markerHeight - this.disabledFont.getHeight() >> 1),
                    this.values[i]);
              }
            }
          }
        }
      }
    }
  }
}
