/*
 * Shows a score table built from the renderer's leaderboards, two message screens and a nickname
 * editor with multi-tap keypad input, all inside one object whose state field picks what paint
 * draws and how keyPressed reacts. The constructor lays out the editor and starts on the table.
 * keyPressed moves between table, editor and messages, and sending a nickname stores it, submits
 * the saved score and returns to the table. The table list is kept in a static field, is built
 * lazily by paint and is cleared when a score is sent, so the next table paint rebuilds it from
 * fresh leaderboards. toggleCursor is called from outside to make the editor cursor blink.
 */
package unnamed;

import app.news.Leaderboard;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * States: 2 shows the score table, 3 and 4 show a message with an OK label, and 0 and 1 edit the
 * nickname. Sending from the editor is refused in state 1.
 */
public final class NameEntryScreen
{
    /**
     * Static, so every instance shares it. paint derives it from screenWidth and screenHeight,
     * which only the constructor sets.
     */
    private static boolean landscapeActive = false;
    private BitmapFont font = null;
    private Renderer renderer = null;
    /**
     * The nickname being edited; setText replaces the buffer, and key handling appends to it,
     * overwrites its last character or deletes its last character.
     */
    private StringBuffer text = new StringBuffer();
    /**
     * Flipped by toggleCursor; paint draws the cursor only while this is true and inputMode is 0.
     */
    private boolean cursorVisible = false;
    /**
     * Letters of the last digit key pressed, which multi-tap cycles through. It starts as "", so
     * the first digit key always counts as a new key group.
     */
    private String keyGroupChars = null;
    /**
     * Only mode 0 is handled by paint, setText and handleCharKey, and setText always sets 0.
     */
    private int inputMode = 0;
    /**
     * Number of typed characters, kept between 0 and 8 by handleCharKey; in mode 0 it equals the
     * text length.
     */
    private int cursorPos = 0;
    /**
     * Index into keyGroupChars of the character under the cursor, wrapped to 0 at the group
     * length.
     */
    private int charOffset = 0;
    /**
     * Stored as an absolute value because keyPressed compares Math.abs of each key code, so a
     * negative soft key code still matches.
     */
    private int okKeyCode = 0;
    private int clearKeyCode = 0;
    /**
     * Font height plus 10, which gives the 5 px inset used for the text and cursor inside the name
     * box on both top and bottom.
     */
    private int lineHeight = 0;
    /**
     * titleY is the title baseline row; titleTextY, the box top, sits one font height below it.
     * Both are set only through setTop.
     */
    private int titleY = 0;
    /**
     * textX puts the title 5 px right of boxX, the same inset as the typed text inside the box;
     * both are set only through setLeft.
     */
    private int textX = 0;
    private int titleTextY = 0;
    private int boxX = 0;
    private int boxWidth = 0;
    private int state = 0;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int cellSize = 0;
    private int keySize;
    private int keyboardHeight;
    /**
     * Time of the last digit key press; 0 forces the next digit press to start a new character.
     */
    private long lastKeyTime = 0;
    /**
     * The ITEM_ constants index MainMidlet.screen.menuLabels for the title and soft key labels.
     */
    private static int ITEM_ENTER_NAME = 0;
    private static int ITEM_OK = 2;
    private static int ITEM_CLEAR_HINT = 3;
    private static int ITEM_BACK = 10;
    private static int ITEM_SEND = 11;
    /**
     * Built at most once per null by paint in state 2, and set back to null when a score is sent.
     */
    public static ListMenu choiceList = null;

    public NameEntryScreen(Renderer renderer, BitmapFont font, int okKey, int clearKey, int availTop, int availHeight, int screenWidth, int screenHeight)
    {
        String[] letters = new String[] { "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P",
                                          "A", "S", "D", "F", "G", "H", "J", "K", "L",
                                          "Z", "X", "C", "V", "B", "N", "M",
                                          " " };
        try
        {
            this.renderer = renderer;
            this.font = font;
            // The screen starts on the score table.
            state = 2;
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
            // Example: a screen 240 wide gives keys 22 wide, a keyboard 88 high and cellSize (240 / 50) *
            // 5 = 20.
            keySize = (screenWidth - 20) / 10;
            // keyboardHeight is four key rows high.
            keyboardHeight = keySize * 4;
            // okKey and clearKey are stored as absolute values so they match the Math.abs
            // comparisons in keyPressed.
            okKeyCode = Math.abs(okKey);
            clearKeyCode = Math.abs(clearKey);
            keyGroupChars = "";
            cellSize = (screenWidth / 50) * 5;
            // Must follow the font assignment above, since it reads the font height.
            lineHeight = font.getHeight() + 10;
            setLeft(10);
            // setTop also reads the font height. Top 0 is the fallback when the available area is
            // no taller than one line.
            setTop(0);
            // Places the box a third of the way into the free space. For example, availTop 40,
            // availHeight 200 and lineHeight 24 give (240 - 24) / 3 = 72.
            if (lineHeight < availTop + availHeight)
                setTop((availTop + availHeight - lineHeight) / 3);
            // The box width is fixed at 108 whatever the screen width.
            boxWidth = 108;
        }
        catch(Exception e)
        {

        }
    }

    /**
     * Draws for the current state, or draws nothing in landscape. The table list is built here on
     * first use, so paint has side effects on choiceList and MainCanvas.leaderboards.
     */
    public final void paint(Graphics g)
    {
        // in landscape orientation sounds are stopped and nothing is drawn
        if (screenWidth > screenHeight)
        {
            // landscapeActive guards the stop, so sounds are stopped once on entering landscape
            // rather than every frame; soundMuted is then cleared.
            if (!landscapeActive)
            {
                // Sounds are stopped only if soundMuted is false, and soundMuted is cleared either
                // way.
                if (!MainMidlet.soundMuted)
                    MainMidlet.sound.stopAll();
                MainMidlet.soundMuted = false;
            }
            landscapeActive = true;
        }
        else
        {
            // Clearing the flag in portrait lets the next switch to landscape stop sounds again.
            landscapeActive = false;
        }
        if (!landscapeActive)
        {
            switch(state)
            {
                case 2:
                    // Only the first table paint after choiceList becomes null builds the list;
                    // later paints reuse it.
                    if (choiceList == null)
                    {
                        // Stored in the static MainCanvas.leaderboards, which the empty table
                        // check below also reads.
                        MainCanvas.leaderboards = MainCanvas.renderer.getLeaderboards();
                        String[] ranks = null;
                        String[] nicknames = null;
                        String[] scores = null;
                        String[] rows = null;
                        int ownRow = -1;
                        boolean noRanks = true;
                        // The renderer's nickname is compared with each row's name to find the
                        // player's own row.
                        String nickname = MainCanvas.renderer.getNickname();
                        // With null leaderboards no list is built, and the empty table message is
                        // drawn.
                        if (MainCanvas.leaderboards != null)
                        {
                            // rows and scores are replaced for each table, so only the last
                            // table's rows reach the list.
                            for (int i = 0; i < MainCanvas.leaderboards.length; i++)
                            {
                                Leaderboard leaderboard = MainCanvas.leaderboards[ i];
                                ranks = leaderboard.getRanks();
                                // Any rank sets noRanks false. Without ranks no list is made, and
                                // the empty table message is shown instead.
                                for (int l = 0; l < ranks.length; l++)
                                {
                                    noRanks = false;
                                }
                                nicknames = leaderboard.getNicknames();
                                rows = new String[ nicknames.length];
                                for (int row = 0; row < nicknames.length; row++)
                                {
                                    // Rows read rank, space, name, so there must be at least as
                                    // many ranks as names. ownRow ends on the last row whose name
                                    // equals the nickname, and that row is preselected.
                                    rows[ row] = ranks[ row] + " " + nicknames[ row];
                                    if ((nickname != null) && (nickname.compareTo( nicknames[ row]) == 0))
                                    {
                                        ownRow = row;
                                    }
                                }

                                scores = leaderboard.getScores();
                            }
                            // The list is built only if some table had at least one rank.
                            if (!noRanks)
                            {
                                choiceList = new ListMenu();
                                choiceList.systemFont = true;
                                choiceList.fullHeight = true;
                                // The row labels and the scores go in as parallel arrays, and the
                                // list height is the canvas height less twice capHeight.
                                choiceList.init(TextWindow.centeredX, MainCanvas.canvasHeight - (TextWindow.capHeight << 1), 0, MainCanvas.font, MainCanvas.largeFont, rows, scores, 1);
                                // Every row is enabled.
                                for (int row = 0; ( row < rows.length); row++)
                                {
                                    choiceList.enableItem( row);
                                }

                                if (ownRow != -1)
                                {
                                    choiceList.setSelected( ownRow);
                                }
                            }
                        }
                        // Asks for a collection once the temporary arrays are no longer needed,
                        // whether or not a list was built.
                        System.gc();
                    }

                    if (choiceList != null)
                    {
                        // The list is drawn over the renderer's output and is moved back to the
                        // top position on each frame.
                        renderer.render(g);
                        choiceList.setPosition(TextWindow.centeredX, TextWindow.capHeight);
                        choiceList.show();
                        choiceList.paint(g, true);
                    }
                    else
                    {
                        // Without a list, the text window origin is set with its height reduced by
                        // two frame heights and by twice capHeight.
                        TextWindow.setOrigin(TextWindow.centeredX, TextWindow.capHeight, MainCanvas.canvasHeight - (TextWindow.capHeight << 1) - (TextWindow.frameHeight << 1));
                        renderer.render(g);
                    }

                    // Resets the clip to the full screen so the message and labels can draw
                    // outside any clip left by the list.
                    g.setClip(0, 0, screenWidth, screenHeight);
                    if ((MainCanvas.leaderboards == null) || (choiceList == null))
                    {
                        font.drawCentered(g, MainCanvas.canvasWidth, MainCanvas.centerY, "Table is empty. Be First!");
                    }
                    renderer.drawLeftLabel(g, MainMidlet.screen.menuLabels[ ITEM_BACK]);
                    if (state == 2)
                    {
                        // The send label appears only when savedScore is neither -1 nor 0, the
                        // same test keyPressed uses before opening the editor.
                        if ((MainCanvas.savedScore != -1) && (MainCanvas.savedScore != 0))
                        {
                            renderer.drawRightLabel(g, MainMidlet.screen.menuLabels[ ITEM_SEND]);
                        }
                    }
                    break;
                // State 3 is reached when ok is pressed with an empty nickname; its ok key returns
                // to the editor.
                case 3:
                    renderer.render(g);
                    renderer.drawCenteredLabel(g, MainCanvas.texts.getString("NO_NICK"));
                    renderer.drawLeftLabel(g, MainMidlet.screen.menuLabels[ ITEM_OK]);
                    break;
                // keyPressed has no case for state 4, so every key is ignored while this message
                // is shown.
                case 4:
                    renderer.render(g);
                    renderer.drawCenteredLabel(g, MainCanvas.texts.getString("NO_SCORE"));
                    renderer.drawLeftLabel(g, MainMidlet.screen.menuLabels[ ITEM_OK]);
                    break;
                case 0:
                case 1:
                    renderer.render(g);
                    // The cursor is drawn only in input mode 0, and only on frames where
                    // cursorVisible is true.
                    int drawCursor = 0;
                    if (inputMode == 0)
                        drawCursor = 1;
                    // The color is set before the frame is drawn, so the frame routine starts with
                    // the background color.
                    g.setColor( MainMidlet.backgroundColor);
                    renderer.drawNameEntryFrame(g, boxX, titleTextY, boxWidth, lineHeight, this);
                    drawText(g, MainMidlet.screen.menuLabels[ ITEM_ENTER_NAME], textX, titleY);
                    drawText(g, text.toString(), boxX + 5, titleTextY + 5);
                    if ((drawCursor != 0) && (cursorVisible))
                    {
                        // The cursor sits just after the typed text; for example, boxX 10 and a
                        // text 30 px wide put it at x 45.
                        int cursorX = boxX + 5 + font.stringWidth(text.toString());
                        g.drawLine(cursorX, titleTextY + 5, cursorX, titleTextY + 5 + font.getHeight());
                    }
                    renderer.drawLeftLabel(g, MainMidlet.screen.menuLabels[ ITEM_OK]);
                    // With empty text (cursorPos 0) the right label offers back; otherwise it
                    // shows the clear hint. In mode 0, cursorPos equals the text length.
                    if (cursorPos == 0)
                        renderer.drawRightLabel(g, MainMidlet.screen.menuLabels[ ITEM_BACK]);
                    else
                        renderer.drawRightLabel(g, MainMidlet.screen.menuLabels[ ITEM_CLEAR_HINT]);

                    break;
            }

        }
    }

    /**
     * Only the font is replaced; lineHeight and titleTextY keep the old height until setTop is
     * called again.
     */
    public final void setFont(BitmapFont font)
    {
        this.font = font;
    }

    private void drawText(Graphics g, String s, int x, int y)
    {
        font.drawString(g, x, y, s);
    }

    /**
     * For example, top 72 with a 14 px font puts the name box at y 86.
     */
    public final void setTop(int top)
    {
        titleY = top;
        titleTextY = titleY + font.getHeight();
    }

    /**
     * The title is indented 5 px so it lines up with the text drawn inside the box.
     */
    public final void setLeft(int left)
    {
        boxX = left;
        textX = boxX + 5;
    }

    /**
     * Handles keys for states 2, 3, 0 and 1 only. Every branch returns, so one press causes at
     * most one state change.
     */
    protected final void keyPressed(int keyCode)
    {
        switch (state)
        {
            case 2:
                // 9999 means no game action; getGameAction is not asked for the ok and clear keys,
                // so those keys keep 9999.
                int gameAction = 9999;
                if ((Math.abs(keyCode) != okKeyCode) && (Math.abs(keyCode) != clearKeyCode))
                    gameAction = MainMidlet.screen.getGameAction(keyCode);
                // In the table, clear opens the editor only when there is a score to send;
                // otherwise it does nothing.
                if (Math.abs(keyCode) == clearKeyCode)
                {
                    if ((MainCanvas.savedScore != -1) && (MainCanvas.savedScore != 0))
                    {
                        // With no stored nickname, the editor opens with the text it already holds
                        // and no request is cancelled.
                        if (MainCanvas.nickname == null)
                        {
                            state = 0;
                            return;
                        }
                        // Any pending renderer request is cancelled, then the editor is prefilled
                        // with the stored nickname and the cursor is put after it.
                        MainCanvas.renderer.cancelRequest();
                        state = 0;
                        if (MainCanvas.nickname == null)
                            setText("", 0);
                        else
                            setText(MainCanvas.nickname, 0);

                        return;
                    }
                    return;
                }
                // Canvas DOWN (6) or key '8' (56) moves down, and UP (1) or key '2' (50) moves up;
                // every other key is ignored, and so are all of them while the table is empty.
                if (Math.abs(keyCode) != okKeyCode)
                {
                    // With no list there is nothing to scroll, so these keys are ignored.
                    if (choiceList == null)
                        return;
                    if ((gameAction != Canvas.DOWN) && (keyCode != Canvas.KEY_NUM8))
                    {
                        if ((gameAction == Canvas.UP) || (keyCode == Canvas.KEY_NUM2))
                            choiceList.moveUp();
                        return;
                    }
                    choiceList.moveDown();
                    return;
                }
                // The ok key sets soundMuted and returns the renderer to the main menu.
                MainMidlet.soundMuted = true;
                renderer.returnToMainMenu();
                return;
            case 3:
                // Only the ok key leaves the no-nickname message, returning to the editor with the
                // text unchanged.
                if (Math.abs(keyCode) == okKeyCode)
                {
                    state = 0;
                }
                return;
            case 0:
            case 1:
                // Becomes false for any key that is not 0 to 9.
                boolean digitKey = true;
                // The previous group is kept to detect a switch to a different digit key.
                String oldChars = keyGroupChars;
                switch (keyCode)
                {
                    // Each digit key maps to its letter group followed by its digit; 0 and 1 cycle
                    // only through their own digit.
                    case Canvas.KEY_NUM0:
                        keyGroupChars = "0000";
                        break;
                    case Canvas.KEY_NUM1:
                        keyGroupChars = "1111";
                        break;
                    case Canvas.KEY_NUM2:
                        keyGroupChars = "ABC22";
                        break;
                    case Canvas.KEY_NUM3:
                        keyGroupChars = "DEF33";
                        break;
                    case Canvas.KEY_NUM4:
                        keyGroupChars = "GHI44";
                        break;
                    case Canvas.KEY_NUM5:
                        keyGroupChars = "JKL55";
                        break;
                    case Canvas.KEY_NUM6:
                        keyGroupChars = "MNO66";
                        break;
                    case Canvas.KEY_NUM7:
                        keyGroupChars = "PQRS7";
                        break;
                    case Canvas.KEY_NUM8:
                        keyGroupChars = "TUV88";
                        break;
                    case Canvas.KEY_NUM9:
                        keyGroupChars = "WXYZ9";
                        break;
                    default:
                        // A non-digit key clears the timer, so the next digit press always starts
                        // a new character.
                        digitKey = false;
                        lastKeyTime = 0;
                        break;
                }
                // Pressing a different digit key starts a new character even within 500 ms.
                if (!oldChars.equals(keyGroupChars))
                    lastKeyTime = 0;
                // A new group or a gap of more than 500 ms adds a character; otherwise the same
                // key cycles. Pressing 2 quickly gives A, B, C, 2, 2 and then wraps to A, each
                // press overwriting the last character.
                if (lastKeyTime + 500 < System.currentTimeMillis())
                {
                    if (digitKey)
                    {
                        handleCharKey(inputMode, true);
                    }
                    else
                    {
                        // Same 9999 sentinel as in the table state, so the ok and clear keys never
                        // get a game action.
                        gameAction = 9999;
                        if ((Math.abs(keyCode) != okKeyCode) && (Math.abs(keyCode) != clearKeyCode))
                            gameAction = MainMidlet.screen.getGameAction(keyCode);
                        // Clear on empty text leaves the editor for the table.
                        if ((cursorPos == 0) && (Math.abs(keyCode) == clearKeyCode))
                        {
                            state = 2;
                        }
                        else if (((cursorPos == 0) && (gameAction == Canvas.LEFT)) || (Math.abs(keyCode) == clearKeyCode))
                        {
                            // Reached by clear with text, which deletes the last character, or by
                            // left on empty text, which changes nothing because cursorPos is 0.
                            switch (inputMode)
                            {
                                case 0:
                                    if (cursorPos > 0)
                                    {
                                        cursorPos -= 1;
                                        text.deleteCharAt(cursorPos);
                                    }

                                    break;
                            }

                        }
                        else if ((gameAction != Canvas.DOWN) && (gameAction != Canvas.UP) && (Math.abs(keyCode) == okKeyCode) && (state != 1))
                        {
                            // With no nickname typed, state 3 asks for one instead of sending.
                            if (text.length() == 0)
                            {
                                // With no nickname typed, state 3 asks for one instead of sending.
                                state = 3;
                                return;
                            }
                            // Clearing the list makes the next table paint rebuild it from the
                            // leaderboards returned after this submission.
                            choiceList = null;
                            System.gc();
                            // The nickname is stored both in MainCanvas and in the renderer before
                            // the score is submitted.
                            MainCanvas.nickname = text.toString();
                            MainCanvas.renderer.setNickname(MainCanvas.nickname);
                            MainCanvas.purchaseState = 5;
                            System.out.println("trying to send: " + MainCanvas.savedScore);
                            MainCanvas.renderer.submitScore(MainCanvas.savedScore, 0);
                            // After submitting, the editor returns to the score table.
                            state = 2;
                        }
                    }
                }
                else
                {
                    try
                    {
                        // Cycles to the next character of the same group, wrapping to 0 at the
                        // group length; for "PQRS7" offset 4 wraps to 0.
                        charOffset += 1;
                        if (charOffset == keyGroupChars.length())
                            charOffset = 0;
                        // Passing false overwrites the character at cursorPos - 1 instead of
                        // appending.
                        handleCharKey(inputMode, false);
                    }
                    catch (Exception e)
                    {
                        // An exception while cycling is only printed, and the text keeps its
                        // previous character.
                        System.out.println("chyba else");
                    }
                }
                // Every digit key restarts the 500 ms window; other keys leave it cleared.
                if (digitKey)
                    lastKeyTime = System.currentTimeMillis();
                return;
        }
    }

    /**
     * The mode argument is not read; inputMode is always set to 0 and the cursor is put after the
     * last character.
     */
    private void setText(String s, int mode)
    {
        text = new StringBuffer(s);
        inputMode = 0;
        charOffset = 0;
        if (inputMode == 0)
            cursorPos = text.length();
    }

    private void handleCharKey(int mode, boolean addNewChar)
    {
        // A nickname holds at most 8 characters. Once it is full, a new key press overwrites the
        // last character with the first of its group instead of appending.
        if (addNewChar)
            charOffset = 0;
        if ((addNewChar) && (cursorPos < 8))
        {
            cursorPos += 1;
        }
        else
        {
            // Clearing addNewChar turns the append into an overwrite of the character at cursorPos
            // - 1, both for cycling and for a full nickname.
            addNewChar = false;
        }
        switch (mode)
        {
            case 0:
                if (addNewChar)
                {
                    text.append(keyGroupChars.charAt(charOffset));
                }
                else
                {
                    try
                    {
                        // An index outside the text throws; the catch below prints the cursor and
                        // offset and leaves the text unchanged.
                        text.setCharAt(cursorPos - 1, keyGroupChars.charAt(charOffset));
                    }
                    catch (Exception e)
                    {
                        System.out.println("prepisujeme znak");
                        System.out.println("activeCharIndex: " + cursorPos);
                        System.out.println("charOffsetIndex: " + charOffset);
                    }
                }
                break;
        }
    }

    /**
     * Yields to other threads, then flips the cursor flag in states 0, 1 and 2. paint draws the
     * cursor only in the editor states, so the flip has no visible effect in state 2.
     */
    public final void toggleCursor()
    {
        Thread.yield();
        switch (state)
        {
            case 0:
            case 1:
            case 2:
                cursorVisible = (!cursorVisible);
                break;
        }
    }
}
