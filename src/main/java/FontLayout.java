import unnamed.FontData;

/**
 * Glyph tables of the three font images (codes, x offsets, widths). Both versions draw the same
 * font images, so these are the keypad version's tables: the title font is the small font
 * (/font_white_outline.png), the body and button fonts share the large font's table.
 */
public final class FontLayout
{
    public static final short[] titleCharset = FontData.smallCharset;
    public static final short[] titleCharOffsets = FontData.smallCharOffsets;
    public static final byte[] titleCharWidths = FontData.smallCharWidths;
    public static final short[] bodyCharset = FontData.largeCharset;
    public static final short[] bodyCharOffsets = FontData.largeCharOffsets;
    public static final byte[] bodyCharWidths = FontData.largeCharWidths;
}
