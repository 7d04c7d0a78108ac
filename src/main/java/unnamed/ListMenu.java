/*
 * Builds and paints a bottom-anchored, scrollable list of text rows inside the shared TextWindow
 * frame, either as centred labels or as label and value pairs. init measures every string, fits
 * the body to whole rows within the given height and sets the origin; updateLayout then scrolls so
 * the selection stays in view and flags the rows outside it. moveUp, moveDown and setSelected
 * change the selection and re-run that layout. paint draws the frame, the marker and the unclipped
 * rows, and drives a per-row flicker and an occasional line effect. The public font and height
 * flags are read by init, so set them before calling it.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ListMenu extends TextWindow
{
	/**
	 * 0 draws centred labels, 1 draws left labels with right-aligned values; paint draws no rows
	 * for any other value.
	 */
	private int	style;
	/**
	 * While false, paint returns at once and draws nothing.
	 */
	private boolean active;
	private static Font	smallFont;
	/**
	 * Height of the row area between the two frames; a whole number of rows unless fullHeight is
	 * set.
	 */
	private int bodyHeight;
	String[] labels;
	private String[] values;
	private int[] labelWidths, valueWidths;
	private int selected;
	public BitmapFont renderer;
	private BitmapFont disabledRenderer;
	public boolean valuesSystemFont;
	public boolean systemFont;
	private int originX;
	private int originY;
	private int totalHeight;
	private boolean[] itemEnabled;
	private boolean[] itemClipped;
	/**
	 * Per-row tick counts, advanced once per paint; they drive the flicker and the random effect
	 * roll.
	 */
	private int[] blinkCounters;
	private int itemCount;
	private int viewHeight;
	private int innerHeight;
	/**
	 * How far the rows are shifted up; updateLayout moves it in steps of markerHeight, so it stays
	 * a multiple of it.
	 */
	private int scrollOffset;
	public boolean fullHeight;
	public boolean prepared;
	/**
	 * A roll of 2 swaps the marker for random lines on the next paint, after which it becomes 3; a
	 * roll of 1 skips the row that made it.
	 */
	private int animState;
	private int sparkleCount;
	private int sparkleY;
	private int cursorY;

	public ListMenu()
	{
		style = 0;
		active = false;
		bodyHeight = 0;
		selected = 0;
		valuesSystemFont = false;
		systemFont = false;
		scrollOffset = 0;
		fullHeight = false;
	}

	static
	{
		// Only the small font is kept; the other two are requested and discarded.
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	public final void show()
	{
		// recenter runs only on the change from hidden to shown, not on repeated calls.
		if (!active)
		{
			active = true;
			TextWindow.recenter();
		}
	}

	public final void hide()
	{
		active = false;
	}

	public final void init(int originX, int height, int selectedIndex, BitmapFont renderer, BitmapFont disabledRenderer, String[] labels, String[] values,
			int style)
	{
		this.style = style;
		this.labels = labels;
		// A null values leaves the earlier array in place, and paint reads values only in style 1.
		if (values != null)
		{
			this.values = values;
		}
		itemCount = this.labels.length;
		itemClipped = new boolean[itemCount];
		viewHeight = height;
		innerHeight = viewHeight - (TextWindow.frameHeight << 1);
		// Height if every row fits; for example 5 rows of 16 with frameHeight 8 give 96.
		totalHeight = itemCount * TextWindow.markerHeight + (TextWindow.frameHeight << 1);
		bodyHeight = itemCount * TextWindow.markerHeight;
		scrollOffset = 0;
		if (totalHeight > viewHeight)
		{
			totalHeight = viewHeight;
			// Rounds down to whole rows, e.g. innerHeight 70 with markerHeight 16 gives 64, which is
			// four rows.
			bodyHeight = innerHeight / TextWindow.markerHeight * TextWindow.markerHeight;
		}
		selected = selectedIndex;
		this.renderer = renderer;
		this.disabledRenderer = disabledRenderer;
		labelWidths = new int[itemCount];
		valueWidths = new int[itemCount];
		itemEnabled = new boolean[itemCount];
		blinkCounters = new int[itemCount];
		this.originX = originX;
		// Recomputed from bodyHeight, so the clamp above matters only through bodyHeight; 4
		// visible rows of 16 with frameHeight 8 give 80.
		totalHeight = bodyHeight + (TextWindow.frameHeight << 1);
		// Uses the whole given height, even where the rows do not fill it.
		if (fullHeight)
		{
			totalHeight = height;
			bodyHeight = totalHeight - (TextWindow.frameHeight << 1);
		}
		// Anchors the window to the bottom edge of the canvas.
		originY = MainCanvas.canvasHeight - totalHeight;
		// Static, so this sets the row offset for every window drawn through TextWindow.
		TextWindow.offsetY = TextWindow.frameHeight;
		for (int idx = 0; idx < itemCount; idx++)
		{
			// Widths are taken here with the font chosen by systemFont, and paint uses them for
			// centring and alignment.
			if (!systemFont)
				labelWidths[idx] = renderer.stringWidth(this.labels[idx]);
			else
				labelWidths[idx] = smallFont.stringWidth(this.labels[idx]);

			itemEnabled[idx] = true;
		}
		// With null values, valueWidths stays all zero even when an earlier values array remains.
		if (values != null)
		{
			for (int idx = 0; idx < itemCount; idx++)
			{
				if (valuesSystemFont || systemFont)
					valueWidths[idx] = smallFont.stringWidth(this.values[idx]);
				else
					valueWidths[idx] = renderer.stringWidth(this.values[idx]);

				itemEnabled[idx] = true;
			}
		}
		// Needs originY and bodyHeight to be set already.
		updateLayout();
		TextWindow.setOrigin(originX, originY, bodyHeight);
	}

	/**
	 * The new value's width is measured as in init, so it stays right-aligned.
	 */
	public final void setValue(int valueIdx, String value)
	{
		values[valueIdx] = value;
		if (valuesSystemFont || systemFont)
			valueWidths[valueIdx] = smallFont.stringWidth(value);
		else
			valueWidths[valueIdx] = renderer.stringWidth(value);
	}

	public final int getOriginX()
	{
		return originX;
	}

	public final int getOriginY()
	{
		return originY;
	}

	/**
	 * Static frame width, the same for every list.
	 */
	public static int getWidth()
	{
		return TextWindow.frameWidth;
	}

	public final int getTotalHeight()
	{
		return totalHeight;
	}

	public final void setPosition(int originX, int originY)
	{
		// The clip flags compare rows against originY on both sides, so moving the window needs no
		// new layout pass.
		TextWindow.setOrigin(originX, originY, bodyHeight);
		this.originX = originX;
		this.originY = originY;
	}

	private void updateLayout()
	{
		// Scroll row by row until the selection is in the visible area, then mark rows outside it as clipped.
		cursorY = originY + TextWindow.offsetY + selected * TextWindow.markerHeight - scrollOffset;
		// Example with frameHeight 8, markerHeight 16 and bodyHeight 64: selecting row 4 at
		// scrollOffset 0 puts its bottom at 88, past 72, so the view scrolls by 16; selecting row 6
		// scrolls by 48.
		while (cursorY + TextWindow.markerHeight > originY + TextWindow.frameHeight + bodyHeight)
		{
			scrollOffset += TextWindow.markerHeight;
			cursorY -= TextWindow.markerHeight;
		}
		while (cursorY < originY + TextWindow.frameHeight)
		{
			scrollOffset -= TextWindow.markerHeight;
			cursorY += TextWindow.markerHeight;
		}
		// A row is visible when its bottom lies inside the body; with bodyHeight 64, rows of 16
		// and scrollOffset 16, row 0 ends at the body top and is clipped, rows 1 to 4 show and row
		// 5 is clipped.
		for (int i = 0; i < itemCount; i++)
		{
			if (originY + TextWindow.offsetY + i * TextWindow.markerHeight - scrollOffset + TextWindow.markerHeight <= originY + TextWindow.frameHeight + bodyHeight
					&& originY + TextWindow.offsetY + i * TextWindow.markerHeight - scrollOffset + TextWindow.markerHeight > originY + TextWindow.frameHeight)
			{
				itemClipped[i] = false;
			}
			else
			{
				itemClipped[i] = true;
			}
		}
	}

	public final void enableItem(int index)
	{
		itemEnabled[index] = true;
	}

	public final void disableItem(int index)
	{
		itemEnabled[index] = false;
	}

	public final boolean isItemEnabled(int index)
	{
		return itemEnabled[index];
	}

	public final int getSelected()
	{
		return selected;
	}

	/**
	 * Steps down one row at a time, so the view scrolls along with the selection.
	 */
	public final void setSelected(int index)
	{
		// Only moves forward: an index at or below the current selection changes nothing, and
		// moveDown stops at the last row.
		for (int i = selected; i < index; i++)
		{
			moveDown();
		}
	}

	public final void moveDown()
	{
		// Stops at the last row, with no wraparound.
		if (selected < labels.length - 1)
		{
			selected++;
			updateLayout();
		}
	}

	public final void moveUp()
	{
		// Stops at row 0.
		if (selected > 0)
		{
			selected--;
			updateLayout();
		}
	}

	public final void resetBlinkCounters()
	{
		// A fresh zeroed array restarts every row's flicker from the first tick.
		blinkCounters = new int[itemCount];
	}

	public final void paint(Graphics graphics, boolean drawArrows)
	{
		if (!active)
		{
			return;
		}
		// TextWindow keeps one origin for all windows, so it is set again before each paint.
		TextWindow.setOrigin(originX, originY, bodyHeight);
		// Passes whether the first and last rows are out of view; reading rows 0 and itemCount - 1
		// needs at least one item.
		TextWindow.paintWindow(graphics, drawArrows, itemClipped[0], itemClipped[itemCount - 1]);
		// Keeps drawing inside the frame, so rows scrolled out of view do not spill past it.
		graphics.setClip(originX, originY, TextWindow.frameWidth, bodyHeight + (TextWindow.frameHeight << 1));
		cursorY = originY + TextWindow.offsetY + selected * TextWindow.markerHeight - scrollOffset;
		// animState comes from the blink rolls of the previous paint, so the effect shows one
		// frame after its roll.
		if (animState != 2)
		{
			TextWindow.drawMarker(graphics, TextWindow.contentX, cursorY);
		}
		if (animState == 2)
		{
			sparkleCount = RandomUtil.nextNonNegative(10);
			graphics.setColor(3359846);
			for (int i = 0; i < sparkleCount; i++)
			{
				// Keeps offsets odd: an even result is lowered by one, so 6 becomes 5 and 0
				// becomes -1.
				sparkleY = RandomUtil.nextNonNegative(bodyHeight - 1);
				if (sparkleY % 2 == 0)
				{
					sparkleY--;
				}
				graphics.drawLine(originX + 11, originY + TextWindow.offsetY + sparkleY, originX + TextWindow.frameWidth - 8, originY + TextWindow.offsetY + sparkleY);
			}
			// With 3 the marker returns on the next paint, unless a roll in the loop below sets
			// the state again.
			animState = 3;
			TextWindow.recenter();
		}
		for (int i = 0; i < labels.length; i++)
		{
			blinkCounters[i]++;
			// Items flicker out on a few ticks of their counter.
			if (blinkCounters[i] > 3 && blinkCounters[i] <= 5 || blinkCounters[i] > 8 && blinkCounters[i] <= 10)
				continue;
			// Past 30 the counter drops back to 11, above both flicker windows, so a row flickers
			// only after init or a reset and then cycles from 11 to 30.
			if (blinkCounters[i] > 30)
			{
				blinkCounters[i] = 11;
				// Each row rolls once per cycle into the one shared state, so a later row's roll
				// overwrites an earlier one in the same frame.
				animState = RandomUtil.nextNonNegative(17);
				if (animState == 1)
				{
					// Skips this row for this frame only.
					continue;
				}
			}
			// Clipped rows are not drawn, though their counters still advanced above.
			if (!itemClipped[i])
			{
				if (style == 0)
				{
					// itemEnabled false still draws the row, using disabledRenderer or the dimmer
					// colour; it does not hide it.
					if (itemEnabled[i])
					{
						// Vertical centring: with markerHeight 16 and a 10-pixel font, the text
						// starts 3 pixels below the row top.
						if (!systemFont)
							renderer.drawString(graphics, TextWindow.contentX + ((TextWindow.markerWidth - labelWidths[i]) >> 1),
									originY - scrollOffset + TextWindow.offsetY + i * TextWindow.markerHeight + ((TextWindow.markerHeight - renderer.getHeight()) >> 1), labels[i]);
						else
						{
							graphics.setFont(smallFont);
							graphics.setColor(10288892);
							// For centring, a markerWidth of 100
							// and a 40-pixel label give x = contentX + 30.
							graphics.drawString(labels[i], TextWindow.contentX + ((TextWindow.markerWidth - labelWidths[i]) >> 1),
									originY - scrollOffset + TextWindow.offsetY + i * TextWindow.markerHeight + ((TextWindow.markerHeight - smallFont.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
						}
					}
					else if (!systemFont)
					{
						disabledRenderer.drawString(graphics, TextWindow.contentX + ((TextWindow.markerWidth - labelWidths[i]) >> 1),
								originY - scrollOffset + TextWindow.offsetY + i * TextWindow.markerHeight + ((TextWindow.markerHeight - disabledRenderer.getHeight()) >> 1), labels[i]);
					}
					else
					{
						graphics.setFont(smallFont);
						graphics.setColor(6606540);
						graphics.drawString(labels[i], TextWindow.contentX + ((TextWindow.markerWidth - labelWidths[i]) >> 1),
								originY - scrollOffset + TextWindow.offsetY + i * TextWindow.markerHeight + ((TextWindow.markerHeight - smallFont.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
					}
				}
				else if (style == 1)
				{
					// Values are right-aligned against markerWidth - 10, with a further 12 pixels for
					// the system font or 2 for the renderer.
					if (itemEnabled[i])
					{
						if (!systemFont)
						{
							// Labels start 10 pixels in from the content edge.
							renderer.drawString(graphics, TextWindow.contentX + 10, originY - scrollOffset + TextWindow.offsetY + i * TextWindow.markerHeight
									+ ((TextWindow.markerHeight - renderer.getHeight()) >> 1), labels[i]);
						}
						else
						{
							graphics.setFont(smallFont);
							graphics.setColor(10288892);
							graphics.drawString(labels[i], TextWindow.contentX + 10, originY - scrollOffset + TextWindow.offsetY + i * TextWindow.markerHeight
									+ ((TextWindow.markerHeight - smallFont.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
						}
						if (valuesSystemFont || systemFont)
						{
							graphics.setFont(smallFont);
							graphics.setColor(10288892);
							// For example, markerWidth 100 and a 30-pixel value place it at
							// contentX + 48.
							graphics.drawString(values[i], TextWindow.contentX + TextWindow.markerWidth - 10 - valueWidths[i] - 12, originY - scrollOffset
									+ TextWindow.offsetY + i * TextWindow.markerHeight + ((TextWindow.markerHeight - smallFont.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
						}
						else
						{
							// Same alignment with a 2-pixel margin, giving contentX + 58 for the
							// same numbers.
							renderer.drawString(graphics, TextWindow.contentX + TextWindow.markerWidth - 10 - valueWidths[i] - 2, originY - scrollOffset + TextWindow.offsetY
									+ i * TextWindow.markerHeight + ((TextWindow.markerHeight - renderer.getHeight()) >> 1), values[i]);
						}
					}
					else if (!systemFont)
					{
						// Disabled rows in this style draw both label and value with
						// disabledRenderer, at the same positions as enabled rows.
						disabledRenderer.drawString(graphics, TextWindow.contentX + 10, originY - scrollOffset + TextWindow.offsetY + i * TextWindow.markerHeight
								+ ((TextWindow.markerHeight - disabledRenderer.getHeight()) >> 1), labels[i]);
						disabledRenderer.drawString(graphics, TextWindow.contentX + TextWindow.markerWidth - 10 - valueWidths[i] - 2, originY - scrollOffset + TextWindow.offsetY
								+ i * TextWindow.markerHeight + ((TextWindow.markerHeight - disabledRenderer.getHeight()) >> 1), values[i]);
					}
					else
					{
						graphics.setFont(smallFont);
						graphics.setColor(6606540);
						graphics.drawString(labels[i], TextWindow.contentX + 10, originY - scrollOffset + TextWindow.offsetY + i * TextWindow.markerHeight
								+ ((TextWindow.markerHeight - smallFont.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
						graphics.setFont(smallFont);
						graphics.setColor(6606540);
						graphics.drawString(values[i], TextWindow.contentX + TextWindow.markerWidth - 10 - valueWidths[i] - 12, originY - scrollOffset
								+ TextWindow.offsetY + i * TextWindow.markerHeight + ((TextWindow.markerHeight - smallFont.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		}
	}
}
