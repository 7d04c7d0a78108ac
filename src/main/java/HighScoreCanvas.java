/*
 * Shows a nine-row high-score table for each page and lets the player put a qualifying score into
 * it, typing a name and code with multi-tap phone keys or an on-screen touch keyboard. An integer
 * state decides what render draws, how keyPressed and pointerPressed react, and whether setState
 * starts the thread that runs run() to animate the screen. Each row lives at the same index across
 * parallel per-page arrays, which insertScore shifts together and which loadScores and saveScores
 * read and write as one record per page. Requests to the score service go through httpGet, with
 * each query passed through xorChars and then toHex. Static methods that take a canvas give other
 * classes in the package access to buffers, arrays, setState, submitScore, validateCode and
 * syncWithServer.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/*
 * Vypisuje Best Score tabulku.
 * (eventualne zada krst ak skore je dosta velke)
 */

public final class HighScoreCanvas extends GameCanvas implements Runnable {

	/**
	 * Static, so it is shared by every instance; it records whether the last render saw a width
	 * greater than the height, and while it is true render draws nothing but still flushes.
	 */
	private static boolean landscapeActive = false;
	private Graphics graphics = null;
	private Thread thread = null;
	private BitmapFont font = null;
	private String dialogText = null;
	private MenuRenderer screen = null;

	/**
	 * Text being edited in the name field; beginEditing replaces it, and typeCharacter appends to
	 * it or overwrites its last character.
	 */
	private StringBuffer nameBuffer = new StringBuffer();
	/**
	 * Text being edited in the code field, handled the same way as nameBuffer.
	 */
	private StringBuffer codeBuffer = new StringBuffer();

	private boolean cursorBlink = false;
	/**
	 * Characters that the last key press cycles through, such as "ABC22" for key 2 or a single
	 * letter from the touch keyboard; charOffset indexes into it.
	 */
	private String keyChars = null;
	private String gameId = null;

	// 0 - inicials, 1 - code
	private int activeField = 0;
	public int page = 0;
	private int cursorPos = 0;
	/**
	 * Highlighted table row and the row being edited; insertScore moves it to the newly inserted
	 * row.
	 */
	public int selectedRow = 0; // 0 - 8
	/**
	 * Position in keyChars of the character that the current multi-tap press is showing.
	 */
	private int charOffset = 0;
	private int pageCount = 0;
	private int selectKeyCode = 0;
	private int backKeyCode = 0;
	private int lineHeight = 0;
	private int titleY = 0;
	private int boxTextX = 0;
	private int titleTextY = 0;
	private int boxX = 0;
	private int boxWidth = 0;
	private int box2Y = 0;
	private int box2TextX = 0;
	private int box2TextY = 0;
	private int box2X = 0;
	private int box2Width = 0;
	// bude sa menit podla toho ci zadavam SkorFormular :)
	private int state = 0;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int blinkOffset = 0;
	private int cellSize = 0;
	private int listX = 0;
	private int listY = 0;
	private int listWidth = 0;
	private int listHeight = 0;
	public int gridX = 0;
	public int gridY = 0;
	public int gridWidth = 0;
	public int textColor = 0xffffff;

	private int keySize;

	private int keyboardHeight;

	private int pressedRow;

	private int keyboardX;

	private int keyboardY;
	/**
	 * Index into keyLabels of the touch key held down, or -99 when none; drawKeyboard tints that
	 * key and pointerReleased types it.
	 */
	private int pressedKey = -99;
	/**
	 * Index into the labels array for the left soft-key caption in the table view; it changes from
	 * Back to Confirm once beginEntry has inserted a score.
	 */
	private int leftLabelIndex;



	/**
	 * Time of the last digit key press, used to decide whether another press of the same key
	 * cycles the character or types a new one; 0 forces a new character.
	 */
	private long lastKeyTime = 0;
	// 0..8
	private int[][] serverIds = null;
	/**
	 * Rank shown for each row; -1 hides the rank, and render then draws that row without a number
	 * or shows "..." in the row above the gap.
	 */
	private int[][] ranks = null;
	/**
	 * True for rows the player entered locally through beginEntry; the defaults and rows that come
	 * from the server are false, and countFilledEntries counts only true rows.
	 */
	private boolean[][] filledFlags = null;
	/**
	 * Rows start locked, and server rows are inserted locked; only a row entered through
	 * beginEntry is unlocked. The back key sends an unlocked row and offers to sync a locked one,
	 * and the right soft-key caption follows the same rule.
	 */
	private boolean[][] lockedFlags = null;
	private String[][] names = null;
	private String[][] codes = null;
	private int[][] scores = null;

	// bude tu meno hraca ktore sme naposledy zadali a pri
	// dalsom vstupe sa bude ponukat pri vstupe
	private static String selectedName = "";

	/**
	 * Rejects zero and negative scores. While fewer than three rows are filled, any positive score
	 * qualifies; after that it has to beat the ninth row. For example, with the default bottom
	 * score of 500 and no filled rows, 450 still qualifies.
	 */
	public final boolean isQualifyingScore(int value) {
		//	 ak je skore mensie ako posledne jeho sa to netyka
		if (scores[page][8] >= value && countFilledEntries() >= 3) {
			return false;
		}
		if (value <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * Counts only the rows of the current page.
	 */
	private int countFilledEntries() {
		int result = 0;
		for (int i = 8; i >= 0; i--) {
			if (filledFlags[page][i] == true) {
				result++;
			}
		}
		return result;
	}

	/**
	 * This and the label constants below are indexes into GameMidlet.gameCanvas.labels.
	 */
	private static int labelEnterName = 0;

	private static int labelEnterPassword = 1;

	private static int labelConfirm = 2;

	private static int labelClear = 3;

	private static int labelSend = 4;

	private static int labelAskPassword = 5;

	
	private static int labelVerifying  = 6;

	private static int labelCantConnect = 7;
		
	private static int labelWrongPassword = 8;
	
	private static int labelSending = 9;
	
	private static int labelBack = 10;
	
	private static int labelSync = 11;
	
	private static int labelSynchronizing = 12;

	/**
	 * Base address of the score service; each request appends its query after the "a=" parameter
	 * as a toHex string.
	 */
	private static String serviceUrl = "http://www.scores.example/scoreservice.php?a=";
	/**
	 * Service replies begin with one of these two prefixes, both five characters long, which is
	 * the length httpGet keeps when multilined is false.
	 */
	private static String okPrefix = "ss:OK";
	private static String errorPrefix = "ss:ER";

	/**
	 * Record id of each page's saved table in its record store, or -1 until loadScores reads a
	 * record or saveScores adds one.
	 */
	private int[] recordIds = null;
	
	/**
	 * Starts in the table view (state 2) with a single page. It fills in default rows, replaces
	 * them with saved ones if any exist, and then lays out the entry boxes, the touch keyboard and
	 * the animated strip. Any exception during setup is swallowed.
	 */
	public HighScoreCanvas(String gameId, MenuRenderer screen, BitmapFont font, int kodSelect, int kodBack, int orientation, int listX, int listY, int listWidth, int listHeight, int width, int height) {
		super(false);

		this.setFullScreenMode(true);

		try {
			this.gameId = gameId;
			this.screen = screen;
			this.font = font;
			this.state = 2;
			this.pageCount = 1;
			this.listX = listX;
			this.listY = listY;
			this.listWidth = listWidth;
			this.listHeight = listHeight;
			this.screenWidth = width;
			this.screenHeight = height;

			// Ten keys fit across with 10 pixels spare on each side, and the keyboard is centred;
			// a width of 240 gives keySize 22 and keyboardX 10.
			this.keySize = (width - 20) / 10;
			this.keyboardHeight = (4 * keySize);
			this.keyboardX = (width - (keySize * 10)) >> 1;
			// The keyboard is anchored to the bottom of MainCanvas.screenHeight, the same value
			// pointerPressed uses for hit testing.
			this.keyboardY = MainCanvas.screenHeight - keyboardHeight;
			this.leftLabelIndex = labelBack;

			// Key codes are stored and compared as absolute values, so a device that reports soft
			// keys as negative numbers still matches.
			selectKeyCode = Math.abs(kodSelect);
			backKeyCode = Math.abs(kodBack);
			keyChars = "";

			// Cell size of the animated strip, rounded down to a multiple of five; a width of 240
			// gives 240 / 50 * 5 = 20.
			cellSize = (this.getWidth() / 50) * 5;
			// kolko stranok
			recordIds = new int[pageCount];

			serverIds = new int[pageCount][9];
			ranks = new int[pageCount][9];
			filledFlags = new boolean[pageCount][9];
			lockedFlags = new boolean[pageCount][9];
			names = new String[pageCount][9];
			codes = new String[pageCount][9];
			scores = new int[pageCount][9];

			// defaultne vysledky
			for (int i = 0; i < pageCount; i++) {
				recordIds[i] = -1;
				for (int j = 0; j < 9; j++) {
					serverIds[i][j] = -1;
					ranks[i][j] = j + 1;
					names[i][j] = "PLAYER";
					codes[i][j] = "";
					scores[i][j] = 400 + (9 - j) * 100;
					filledFlags[i][j] = false;
					lockedFlags[i][j] = true;
				}
			}

			// Must run after the defaults are in place, because when no valid record exists it
			// saves these defaults.
			loadScores();

			page = 0;

			lineHeight = font.getHeight() + 10;

			setBoxX(10);
			setTitleY(0);
			setBox2X(10);
			setBox2Y(titleTextY + lineHeight);
			// If the name and code boxes end above the bottom of the list area, the spare space is
			// split into thirds and used to push both boxes down.
			int area = box2TextY + lineHeight;
			if (area < listY + listHeight) {

				int offset = (listY + listHeight - area) / 3;
				setTitleY(offset);
				setBox2Y(offset * 2 + lineHeight + font.getHeight());
			}
			box2Width = 108;
			boxWidth = 108;
			// The animated strip sits two cells above the bottom edge and spans the width minus
			// one cell on each side.
			gridX = cellSize + 2;
			gridY = height - (cellSize << 1) - 2;
			gridWidth = width - (cellSize << 1) - 4;
		} catch (Exception e) {
		}
	}

	protected final void sizeChanged(int w, int h) {
		render();
	}

	/**
	 * Inserts the score as an unlocked local row, preloaded with the name entered last time, then
	 * opens the name field for editing with the cursor at its end.
	 */
	public final void beginEntry(int score) {
		if (isQualifyingScore(score)) {
			setState(0);
			insertScore(-1, selectedName, "", score, true, false);
			beginEditing(names[page][selectedRow], codes[page][selectedRow], 0);
			leftLabelIndex = labelConfirm;
		}
	}

	/**
	 * Draws the screen for the current state into the GameCanvas buffer and then flushes it. Some
	 * cases deliberately fall through: state 0 continues into the form of state 1, and state 4
	 * continues into the plain dialog of states 6 and 7.
	 */
	public final void render() {
		graphics = getGraphics();
		Graphics graphics = this.graphics;
		if (this.getWidth() > this.getHeight()) {
			if (!landscapeActive) this.hideNotify();
			landscapeActive = true;
		} else {
			if (landscapeActive) this.showNotify();
			landscapeActive = false;
		}
		if (!landscapeActive) {
			switch (state) {
			case 0:
				drawKeyboard(graphics);
				// pokracuje formularom ako pri stave 1
			case 1:

				// The code field is drawn only in state 1; state 0 edits the name alone.
				screen.paintBackground(graphics);

				boolean fieldActive = activeField == 0;

				// vyber mena
				graphics.setColor(GameMidlet.colorPrimary);
				screen.paintNameEntryFrame(
						graphics,
						boxX,
						titleTextY,
						boxWidth,
						lineHeight,
						this
				);
				drawText(
						graphics,
						GameMidlet.gameCanvas.labels[labelEnterName],
						this.boxTextX,
						titleY
				);
				drawText(graphics, nameBuffer.toString(), boxX + 5, titleTextY + 5);
				if (fieldActive && cursorBlink) {
					int cursorX = boxX + 5 + font.stringWidth(nameBuffer.toString());
					graphics.drawLine(
							cursorX,
							titleTextY + 5,
							cursorX,
							titleTextY + 5 + font.getHeight()
					);
				}
				if (state == 1) {
					fieldActive = activeField == 1;
					// vstup kodu
					graphics.setColor(GameMidlet.colorPrimary);
					screen.paintNameEntryFrame(
							graphics,
							box2X,
							box2TextY,
							box2Width,
							lineHeight,
							this
					);
					drawText(
							graphics,
							GameMidlet.gameCanvas.labels[labelEnterPassword],
							box2TextX,
							box2Y
					);
					drawText(graphics, codeBuffer.toString(), box2X + 5, box2TextY + 5);
					if (fieldActive && cursorBlink) {
						int cursorX = box2X + 5 + font.stringWidth(codeBuffer.toString());
						graphics.drawLine(
								cursorX,
								box2TextY + 5,
								cursorX,
								box2TextY + 5 + font.getHeight()
						);
					}
				}
				drawKeyboard(graphics);
				screen.paintLeftLabel(
						graphics,
						GameMidlet.gameCanvas.labels[labelConfirm]
				);
				// The right soft key reads Back while the active field is empty and Clear
				// otherwise, which matches keyPressed leaving the form on back at cursor 0 and
				// deleting a character otherwise.
				screen.paintRightLabel(
						graphics,
						GameMidlet.gameCanvas.labels[cursorPos == 0 ? labelBack : labelClear]
				);
				break;
			case 2:
				screen.paintBackground(graphics);
				// Each row is one font height plus seven pixels of padding above and below; the
				// rank column is wide enough for "999".
				int bestScoreHeight = 7 + font.getHeight() + 7;
				int labelWidth = 7 + font.stringWidth("999") + 3;
				int scrollOffset = 0;
				// sipka smerujuca dole
				if (bestScoreHeight * (selectedRow + 1) > this.listHeight) {
					scrollOffset += this.listHeight - (bestScoreHeight * (selectedRow + 1));
				}
				if (scrollOffset > 0) {
					System.out.println("sipkaaa");
				}
				// The clip's y is -scrollOffset because the translation already includes the
				// offset, so on screen the clip stays exactly over the list area.
				graphics.translate(listX, listY + scrollOffset);
				graphics.setClip(0, -scrollOffset, listWidth, listHeight);
				boolean ellipsisShown = false;
				boolean ellipsisSelected = false;
				int scoreRight = listWidth - 7 - 3;
				String rankText = null;
				String scoreText = null;
				for (int row = 0; row < 9; row++) {
					int rowY = row * bestScoreHeight;
					// prva medzera v poradi sa vypise ako "..."
					if (!ellipsisShown && row < 8 && (ranks[page][row + 1] == -1 || ranks[page][row + 1] > ranks[page][row] + 1)) {
						screen.paintSelected(
								graphics, 0, rowY, false, row == selectedRow, this
						);
						drawText(graphics, "...", labelWidth, rowY + 7);
						ellipsisShown = true;
						ellipsisSelected = row == selectedRow;
					} else {
						screen.paintSelected(
								graphics,
								0,
								rowY,
								filledFlags[page][row],
								row == selectedRow,
								this
						);
						scoreText = String.valueOf(scores[page][row]);
						int scoreWidth = font.stringWidth(scoreText);
						if (ranks[page][row] != -1) {
							rankText = String.valueOf(ranks[page][row]);
							int rankWidth = font.stringWidth(rankText);
							drawText(graphics, rankText, labelWidth - 3 - rankWidth, rowY + 7);
						}
						String value = names[page][row];
						String text;
						// Room left for the name between the rank column and the right-aligned
						// score.
						final int widthName = scoreRight - scoreWidth - labelWidth;
						int length = value.length();

						// skracuje meno kym sa nezmesti, inak necha prve 3 znaky
						int cut = 0;
						// Drops characters from the end and adds "..." until the text is narrower
						// than the room; "PLAYER" becomes "PLAYE...", then "PLAY...", and so on.
						// If nothing fits, the first three characters are shown without dots.
						while (true) {
							if (cut >= length) {
								text = value.substring(0, length < 3 ? length : 3);
								break;
							}
							String candidate = value.substring(0, length - cut);
							if (cut > 0) {
								candidate = candidate.concat("...");
							}
							if (font.stringWidth(candidate) < widthName) {
								text = candidate;
								break;
							}
							cut++;
						}
						drawText(graphics, text, labelWidth, rowY + 7);
						drawText(graphics, scoreText, scoreRight - scoreWidth, rowY + 7);
					}
				}
				// Undoes the list translation and resets the clip to the full screen before the
				// soft keys are painted.
				graphics.translate(-listX, -listY - scrollOffset);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				screen.paintLeftLabel(
						graphics,
						GameMidlet.gameCanvas.labels[leftLabelIndex]
				);
				// Send is offered only for an unlocked row that is not the "..." row; every other
				// row offers Sync.
				screen.paintRightLabel(
						graphics,
						GameMidlet.gameCanvas.labels[
								!lockedFlags[page][selectedRow] && !ellipsisSelected
										? labelSend
										: labelSync
							]
				);
				break;
			// Waiting dialogs with a strip below them in which every other cell is filled; run
			// moves blinkOffset up to two cells and then wraps it, so the pattern appears to
			// scroll without a jump.
			case 3:
			case 5:
			case 8:
				screen.paintBackground(graphics);
				drawDialog(graphics);
				// pohyblivy pas pod dialogom
				graphics.setClip(gridX, gridY, gridWidth, cellSize);
				boolean fill = true;
				graphics.setColor(textColor);
				for (int column = 0; column <= screenWidth / cellSize; column++) {
					if (fill) {
						graphics.fillRect(
								column * cellSize + blinkOffset,
								gridY,
								cellSize,
								cellSize
						);
					}
					fill = !fill;
				}
				break;
			case 4:
				drawKeyboard(graphics);
			case 6:
			case 7:
				screen.paintBackground(graphics);
				drawDialog(graphics);
				screen.paintRightLabel(
						graphics,
						GameMidlet.gameCanvas.labels[labelConfirm]
				);
				break;
			// Yes/no prompt before syncing; keyPressed treats select as yes and back as no.
			case 9:
				screen.paintBackground(graphics);
				drawDialog(graphics);
				MainCanvas.drawYesNo(graphics);
				break;
			}
		}
		flushGraphics();
	}

	/**
	 * Draws a QWERTY layout whose index order matches keyLabels: row 0 holds keys 0 to 9, row 1
	 * keys 10 to 18 shifted half a key, row 2 keys 19 to 25 shifted one and a half keys, and row 3
	 * a space bar five keys wide, index 26. The pressed key gets a dark red fill, and each key
	 * gets a 3-pixel bar below it.
	 */
	private void drawKeyboard(Graphics graphics) {
		// Shift binds more loosely than minus, so this is (keySize - fontHeight) / 2, which
		// centres the label vertically; the line below does the same horizontally using the width
		// of "X".
		int offsetH = keySize - font.getHeight() >> 1;
		int offsetW = keySize - font.stringWidth("X") >> 1;
		for (int i = 0; i < 10; i++) {
			if (i != pressedKey) {
				graphics.setColor(0x000000);
			} else {
				graphics.setColor(0x550000);
			}
			graphics.fillRect(
					0 + i * keySize + keyboardX,
					keyboardY,
					keySize,
					keySize
			);
			graphics.setColor(GameMidlet.colorSecondary);
			graphics.drawRect(
					0 + i * keySize + keyboardX,
					keyboardY,
					keySize,
					keySize
			);
			graphics.fillRect(
					0 + i * keySize + keyboardX,
					keyboardY + keySize,
					keySize,
					3
			);
			drawText(
					graphics,
					keyLabels[i],
					i * keySize + keyboardX + offsetW,
					keyboardY + offsetH
			);
		}
		for (int i = 0; i < 9; i++) {
			if (i + 10 != pressedKey) {
				graphics.setColor(0x000000);
			} else {
				graphics.setColor(0x550000);
			}
			graphics.fillRect((keySize >> 1) + i * keySize + keyboardX, keyboardY + keySize, keySize, keySize);
			graphics.setColor(GameMidlet.colorSecondary);
			graphics.drawRect((keySize >> 1) + i * keySize + keyboardX, keyboardY + keySize, keySize, keySize);
			graphics.fillRect((keySize >> 1) + i * keySize + keyboardX, keyboardY + (keySize << 1), keySize, 3);
			drawText(graphics, keyLabels[i + 10], (keySize >> 1) + i * keySize + keyboardX + offsetW, keyboardY + keySize + offsetH);
		}
		for (int i = 0; i < 7; i++) {
			if (i + 19 != pressedKey) {
				graphics.setColor(0x000000);
			} else {
				graphics.setColor(0x550000);
			}
			graphics.fillRect((keySize >> 1) + keySize + i * keySize + keyboardX, keyboardY + (keySize << 1), keySize, keySize);
			graphics.setColor(GameMidlet.colorTertiary);
			graphics.drawRect((keySize >> 1) + keySize + i * keySize + keyboardX, keyboardY + (keySize << 1), keySize, keySize);
			graphics.fillRect((keySize >> 1) + keySize + i * keySize + keyboardX, keyboardY + (keySize << 1) + keySize, keySize, 3);
			drawText(graphics, keyLabels[i + 19], (keySize >> 1) + keySize + i * keySize + keyboardX + offsetW, keyboardY + (keySize << 1) + offsetH);
		}
		if (26 != pressedKey) {
			graphics.setColor(0x000000);
		} else {
			graphics.setColor(0x550000);
		}
		graphics.fillRect((keySize >> 1) + (keySize << 1) + keyboardX, keyboardY + (keySize << 1) + keySize, keySize * 5, keySize);
		graphics.setColor(GameMidlet.colorSecondary);
		graphics.drawRect((keySize >> 1) + (keySize << 1) + keyboardX, keyboardY + (keySize << 1) + keySize, keySize * 5, keySize);
		graphics.fillRect((keySize >> 1) + (keySize << 1) + keyboardX, keyboardY + (keySize << 2), keySize * 5, 3);

	}

	public final void setFont(BitmapFont font) {
		this.font = font;
	}

	/**
	 * Opens the dialog box again on every paint with the current dialogText, centred horizontally
	 * at half the screen height.
	 */
	private void drawDialog(Graphics graphics) {
		// vypis nejaku kratke spravicku
		DialogBox.open(
				FrameRenderer.centeredX, MainCanvas.screenHeight >> 1,
				dialogText, null, null, null
		);

		DialogBox.show();
		FrameRenderer.recenter();

		DialogBox.paint(graphics);
	}

	private void drawText(Graphics graphics, String text, int x, int y) {
		font.draw(graphics, x, y, text);
	}

	/**
	 * Places the label at titleY and the entry box one font height below it; setBox2Y does the
	 * same for the code field.
	 */
	public final void setTitleY(int value) {
		this.titleY = value;
		this.titleTextY = this.titleY + font.getHeight();
	}

	/**
	 * Label text is indented 5 pixels inside the box; setBox2X does the same for the code field.
	 */
	public final void setBoxX(int value) {
		this.boxX = value;
		this.boxTextX = this.boxX + 5;
	}

	public final void setBox2Y(int value) {
		this.box2Y = value;
		this.box2TextY = this.box2Y + font.getHeight();
	}

	public final void setBox2X(int value) {
		this.box2X = value;
		this.box2TextX = this.box2X + 5;
	}

	/**
	 * Handles keys according to the current state. Soft keys are mapped to the value 9999 so that
	 * getGameAction cannot also read them as directions.
	 */
	protected final void keyPressed(int k) {
		int action;
		switch (state) {
		case 2:
			action = Math.abs(k) == selectKeyCode || Math.abs(k) == backKeyCode ? 9999 : this.getGameAction(k);
			// The back key in the table submits the selected row. A locked row, or a ranked row
			// whose next row has a hidden rank, goes to the connect prompt (state 9) instead.
			if (Math.abs(k) == backKeyCode) {
				boolean delError = false;
				if (selectedRow < 8 && ranks[page][selectedRow] != -1 && ranks[page][selectedRow + 1] == -1) {
					delError = true;
				}
				if (lockedFlags[page][selectedRow] || delError) {
					setState(9);
					render();
					return;
				} else if (codes[page][selectedRow].equals("")) {
					// zaznam bez kodu prevezme jednoznacny kod rovnakeho mena
					String name = names[page][selectedRow];
					String code = null;
					for (int i = 0; i < 9; i++) {
						if (filledFlags[page][i]
								&& names[page][i].equals(name)
								&& !codes[page][i].equals("")) {
							if (code == null) {
								code = codes[page][i];
							} else if (code.equals(codes[page][i])) {
								continue;
							} else {
								code = null;
								break;
							}
						}
					}
					if (code == null || code.equals("")) {
						setState(4);
						render();
						return;
					} else {
						// nastavim kod a pokracujem
						codes[page][selectedRow] = code;
					}
				}
				// The buffers are refilled from the row because the validation started below works
				// from them.
				nameBuffer = new StringBuffer(
						names[page][selectedRow]
				);
				codeBuffer = new StringBuffer(
						codes[page][selectedRow]
				);
				startValidation();
				break;
			} else if (Math.abs(k) == selectKeyCode) {
				GameMidlet.paused = true;
				this.screen.returnToMainMenu();
				return;
			} else if (action == DOWN || k == Canvas.KEY_NUM8) {
				if (selectedRow < 8) {
					selectedRow++;
					render();
				}
				return;
			} else if (action == UP || k == Canvas.KEY_NUM2) {
				if (selectedRow > 0) {
					selectedRow--;
					render();
				}
				return;
			} else if (action == LEFT) {
				if (page > 0) {
					page--;
					render();
				}
				return;
			} else if (action == RIGHT) {
				if (page < pageCount - 1) {
					page++;
					render();
				}
				return;
			}
			break;
		// Vstup mena atd.
		case 0:
		case 1:
			// Multi-tap entry: each digit key cycles through its letters and then its digit, and
			// the key 0 and key 1 strings repeat one character.
			action = Math.abs(k) == selectKeyCode || Math.abs(k) == backKeyCode ? 9999 : this.getGameAction(k);
			boolean digitKey = true;
			String oldChars = keyChars;
			switch (k) {
			case Canvas.KEY_NUM0:
				keyChars = "0000";
				break;
			case Canvas.KEY_NUM1:
				keyChars = "1111";
				break;
			case Canvas.KEY_NUM2:
				// prida tam tie pismena ktore su nad 2 ....
				keyChars = "ABC22";
				break;
			case Canvas.KEY_NUM3:
				keyChars = "DEF33";
				break;
			case Canvas.KEY_NUM4:
				keyChars = "GHI44";
				break;
			case Canvas.KEY_NUM5:
				keyChars = "JKL55";
				break;
			case Canvas.KEY_NUM6:
				keyChars = "MNO66";
				break;
			case Canvas.KEY_NUM7:
				keyChars = "PQRS7";
				break;
			case Canvas.KEY_NUM8:
				keyChars = "TUV88";
				break;
			case Canvas.KEY_NUM9:
				keyChars = "WXYZ9";
				break;
			default:
				digitKey = false;
				lastKeyTime = 0;
				break;
			}

			// Pressing a different key clears the timer, so its first press always types a new
			// character.
			if (!oldChars.equals(keyChars)) {
				lastKeyTime = 0;
			}
			// A digit press more than 500 ms after the previous one types a new character; a
			// quicker press of the same key replaces the last one. With "ABC22", five quick
			// presses show A, B, C, 2, 2, and the sixth wraps back to A.
			if (lastKeyTime + 500 < System.currentTimeMillis()) {
				if (digitKey == true) {
					typeCharacter(activeField, true);
				} else {
					// Back with an empty field returns to the table without saving the name.
					if (cursorPos == 0 && Math.abs(k) == backKeyCode) {
						setState(2);
						// Deletes the character before the cursor; typeCharacter only appends, so
						// this is always the last character of the field.
						render();
					} else if (action == LEFT || Math.abs(k) == backKeyCode) {
						// vymaze znak
						switch (activeField) {
						case 0:
							// pre meno
							if (cursorPos > 0) {
								cursorPos--;
								nameBuffer.deleteCharAt(cursorPos);
							}
							break;
						case 1:
							// pre kod
							if (cursorPos > 0) {
								cursorPos--;
								codeBuffer.deleteCharAt(cursorPos);
							}
							break;
						}
					} else if (action == DOWN) {
						// inic| > kod
						if (state == 1 && activeField == 0) {
							beginEditing(nameBuffer.toString(), codeBuffer.toString(), 1);
						}
					} else if (action == UP) {
						// kod > inic
						if (state == 1 && activeField == 1) {
							beginEditing(
									nameBuffer.toString(),
									codeBuffer.toString(),
									0
							);
						}
					} else if (Math.abs(k) == selectKeyCode) {
						// In state 1, select validates the name and code on a separate thread; in
						// state 0 it stores the name in the row, remembers it for the next entry,
						// saves the table and returns to the table.
						if (state == 1) {
							System.out.println("tralala");
							selectedName = names[page][selectedRow];
							startValidation();
						} else {
							// uloz meno a vrat sa do tabulky
							state = -1;
							names[page][selectedRow] = nameBuffer.toString();
							selectedName = names[page][selectedRow];
							saveScores();
							setState(2);
							render();
						}
					}
				}
			} else {
				// opakovane stlacenie tej istej klavesy prepina znaky dokola
				try {
					charOffset++;
					if (charOffset == keyChars.length()) {
						charOffset = 0;
					}
					typeCharacter(activeField, false);
				} catch (Exception e) {
					System.out.println("chyba else");
				}
			}
			render();
			// Only digit presses record a time; the default branch above has already reset it for
			// other keys.
			if (digitKey) {
				lastKeyTime = System.currentTimeMillis();
			}
			return;
		// Back on the code prompt opens the code field of the selected row in state 1.
		case 4:
			if (Math.abs(k) == backKeyCode) {
				setState(1);
				beginEditing(
						names[page][selectedRow],
						codes[page][selectedRow],
						1
				);
				render();
				return;
			}
			break;
		case 6:
			if (Math.abs(k) == backKeyCode) {
				setState(2);
				render();
				return;
			}
			break;
		// Back on the wrong-code message returns to the code prompt.
		case 7:
			if (Math.abs(k) == backKeyCode) {
				setState(4);
				render();
			}
			break;
		// Confirming the prompt shows the synchronizing animation (state 8) while a LoadingThread
		// runs.
		case 9:
			if (Math.abs(k) == backKeyCode) {
				setState(2);
				render();
				return;
			}
			if (Math.abs(k) == selectKeyCode) {
				setState(8);
				LoadingThread t = new LoadingThread(this);
				t.start();
				return;
			}
			break;
		}
	}

	/**
	 * Replaces both buffers, switches the active field and places the shared cursor at the end of
	 * that field's text.
	 */
	private void beginEditing(String name, String code, int field) {
		nameBuffer = new StringBuffer(name);
		codeBuffer = new StringBuffer(code);
		activeField = field;
		charOffset = 0;
		if (activeField == 0) {
			cursorPos = nameBuffer.length();
		} else {
			cursorPos = codeBuffer.length();
		}
	}

	private void startValidation() {
		SaveThread t = new SaveThread(this);
		t.start();
	}

	/**
	 * A new character advances the cursor and is appended, up to eight characters. At eight it
	 * overwrites the last character instead: with cursorPos 8, index 7 is replaced. A repeat press
	 * (newChar false) always overwrites the character just before the cursor.
	 */
	private void typeCharacter(int field, boolean newChar) {
		if (newChar) {
			charOffset = 0;
			if (cursorPos < 8) {
				cursorPos++;
			} else {
				newChar = false;
			}
		}

		switch (field) {
		case 0:
			if (newChar) {
				nameBuffer.append(keyChars.charAt(charOffset));
			} else {
				try {
					nameBuffer.setCharAt(cursorPos - 1, keyChars.charAt(charOffset));
				} catch (Exception e) {
					System.out.println("prepisujeme znak");
					System.out.println("activeCharIndex: " + cursorPos);
					System.out.println("charOffsetIndex: " + charOffset);
				}

			}
			break;
		case 1:
			if (newChar) {
				codeBuffer.append(keyChars.charAt(charOffset));
			} else {
				codeBuffer.setCharAt(cursorPos - 1, keyChars.charAt(charOffset));
			}
			break;
		}
	}

	/**
	 * Repaints in a loop until setState or hideNotify replaces or clears the thread field, which
	 * stops this loop on its next check. Entry and table states toggle the cursor blink every 50
	 * ms, and the waiting dialogs move the strip one pixel every 100 ms.
	 */
	public final void run() {

		while (thread == Thread.currentThread()) {
			Thread.yield();
			render();

			switch (state) {
			case 0:
			case 1:
			case 2:
				cursorBlink = !cursorBlink;
				try {
					Thread.sleep(50);
				} catch (Exception e) {}
				break;
			case 3:
			case 5:
			case 8:
				blinkOffset++;
				if (blinkOffset == cellSize << 1) {
					blinkOffset = 0;
				}
				try {
					Thread.sleep(100);
				} catch (Exception e) {}
				break;
			}
		}
	}

	/**
	 * Stops the animation thread when the canvas is hidden, except in state 3, whose verification
	 * animation keeps running.
	 */
	protected final void hideNotify() {
		GameMidlet.paused = false;
		if (state == 3) {
			return;
		}
		thread = null;
	}

	/**
	 * Calling setState with the current state restarts the animation thread for states that use
	 * one; state 3 is skipped because its thread was never stopped.
	 */
	protected final void showNotify() {
		if (state == 3) {
			return;
		}
		setState(state);
	}

	/**
	 * Always returns to the first page as long as at least one page exists.
	 */
	public final void resetPage(int selectedPage) {
		if (0 < pageCount) {
			page = 0;
		}
	}

	/**
	 * States: 0 name entry, 1 name and code entry, 2 table, 3 verifying, 4 asking for a code, 5
	 * sending, 6 cannot connect, 7 wrong code, 8 synchronizing, 9 connect prompt. States 0, 1, 3,
	 * 5 and 8 start a new animation thread; every other state clears the thread field, which ends
	 * any running loop.
	 */
	private void setState(int state) {
		this.state = state;
		switch (this.state) {
		case 0:
		case 1:
			thread = new Thread(this);
			thread.start();
			return;
		case 3:
			dialogText = GameMidlet.gameCanvas.labels[labelVerifying];
			thread = new Thread(this);
			thread.start();
			return;
		case 4:
			dialogText = GameMidlet.gameCanvas.labels[labelAskPassword];
			break;
		case 5:
			dialogText = GameMidlet.gameCanvas.labels[labelSending];
			thread = new Thread(this);
			thread.start();
			return;
		case 6:
			dialogText = GameMidlet.gameCanvas.labels[labelCantConnect];
			break;
		case 7:
			dialogText = GameMidlet.gameCanvas.labels[labelWrongPassword];
			break;
		case 8:
			dialogText = GameMidlet.gameCanvas.labels[labelSynchronizing];
			thread = new Thread(this);
			thread.start();
			return;
		case 9:
			dialogText = "Connect to internet?";
			break;
		}
		// stavy bez animacie zastavia vlakno
		thread = null;
	}

	/**
	 * Sends "add,name,code,gameId,score" for the given row. It returns -1 on no reply or an error
	 * reply, 0 on success, and 1 for any other reply. On success, the id that follows the OK
	 * prefix is stored in serverIds at selectedRow, and a parse failure there is ignored.
	 */
	private int submitScore(int pos) {
		String url = serviceUrl;
		String query = "add,";
		query = query.concat(names[page][pos]);
		query = query.concat(",");
		query = query.concat(codes[page][pos]);
		query = query.concat(",");
		query = query.concat(buildGameId());
		query = query.concat(",");
		query = query.concat(String.valueOf(scores[page][pos]));
		url = url.concat(toHex(xorChars(query.toCharArray())));
		String response = httpGet(url, true);
		if (response == null || response.startsWith(errorPrefix)) {
			return -1;
		} else if (response.startsWith(okPrefix)) {
			try {
				serverIds[page][selectedRow] = Integer.parseInt(response.substring(okPrefix.length()));
			} catch (Exception e) {

			}
			return 0;
		}
		return 1;
	}

	/**
	 * Returns the first row on this page holding the given server id, or -1.
	 */
	private int findIndexByServerId(int serverId) {
		for (int i = 0; i < 9; i++) {
			if (serverIds[page][i] == serverId)
				return i;
		}
		return -1;
	}

	/**
	 * Inserts a row in score order. While few local rows exist (under three for a local row, at
	 * most three for a server row), it first removes the lowest unfilled row by shifting the rows
	 * below it up and zeroing the last score, so any positive score finds a slot. At least six
	 * rows are then unfilled, so the search loop always stops.
	 */
	private void insertScore(int serverId, String name, String code, int score, boolean filled, boolean locked) {
		int index = findInsertIndex(score);
		int size = countFilledEntries();
		if (filled == true && size < 3 || filled == false && size <= 3) {
			int freeIndex = 8;
			while (filledFlags[page][freeIndex]) {
				freeIndex--;
			}
			for (int i = freeIndex; i < 8; i++) {
				serverIds[page][i] = serverIds[page][i + 1];
				ranks[page][i] = -1;
				names[page][i] = names[page][i + 1];
				codes[page][i] = codes[page][i + 1];
				scores[page][i] = scores[page][i + 1];
				filledFlags[page][i] = filledFlags[page][i + 1];
				lockedFlags[page][i] = lockedFlags[page][i + 1];
			}
			scores[page][8] = 0;
			index = findInsertIndex(score);
		}
		// Rows from the insertion point down move one place, dropping row 8, and the new row takes
		// the freed slot and becomes selected.
		if (index != -1) {
			// posunie
			for (int i = 7; i >= index; i--) {
				serverIds[page][i + 1] = serverIds[page][i];
				ranks[page][i + 1] = ranks[page][i];
				names[page][i + 1] = names[page][i];
				codes[page][i + 1] = codes[page][i];
				scores[page][i + 1] = scores[page][i];
				filledFlags[page][i + 1] = filledFlags[page][i];
				lockedFlags[page][i + 1] = lockedFlags[page][i];
			}
			serverIds[page][index] = serverId;
			ranks[page][index] = index + 1;
			names[page][index] = name;
			codes[page][index] = code;
			scores[page][index] = score;
			filledFlags[page][index] = filled;
			lockedFlags[page][index] = locked;
			selectedRow = index;
			// Scanning up from the bottom, filled rows among 6 to 8 that lie below every unfilled
			// row get rank -1, and all others get their position. If only rows 7 and 8 are filled,
			// both are hidden and row 6 shows rank 7.
			boolean canShow = false;
			for (int i = 8; i >= 0; i--) {
				if (i >= 6 && !canShow && filledFlags[page][i]) {
					ranks[page][i] = -1;
				} else {
					ranks[page][i] = i + 1;
				}
				if (!filledFlags[page][i]) {
					canShow = true;
				}
			}
		}
	}

	/**
	 * Changes the array in place and returns it: each character is XORed with the original
	 * character before it, and the first with the array length. For "ab", 'a' (0x61) ^ 2 = 0x63
	 * and 'b' (0x62) ^ 0x61 = 0x03.
	 */
	private static char[] xorChars(char[] data) {
		char buffer = (char) data.length;
		for (int i = 0; i < data.length; i++) {
			char original = data[i];
			data[i] = (char) (buffer ^ original);
			buffer = original;
		}
		return data;
	}

	/**
	 * Writes "0x" and then two uppercase hex digits for the low 8 bits of each character, so 0x63
	 * and 0x03 become "0x6303"; any higher bits are dropped.
	 */
	private static String toHex(char[] data) {
		String value = "0x";
		byte b;
		for (int i = 0; i < data.length; i++) {
			if ((b = (byte) (data[i] >> 4 & '\017')) < 10) {
				value = value.concat(String.valueOf((char) (b + 0x30)));
			} else {
				value = value.concat(String.valueOf((char) (0x41 + (b - 10))));
			}
			if ((b = (byte) (data[i] & '\017')) < 10) {
				value = value.concat(String.valueOf((char) (b + 0x30)));
			} else {
				value = value.concat(String.valueOf((char) (0x41 + (b - 10))));
			}
		}
		return value;
	}

	/**
	 * Page 0 uses the bare gameId, and later pages append their 1-based number, so page 1 gives
	 * gameId + "2".
	 */
	private String buildGameId() {
		return gameId + (page > 0 ? String.valueOf(page + 1) : "");
	}

	/**
	 * Returns the first row with a strictly lower score, so a tie goes below the existing row, or
	 * -1 if no row is lower.
	 */
	private int findInsertIndex(int score) {
		for (int i = 0; i < 9; i++) {
			if (score > scores[page][i]) return i;
		}
		return -1;
	}

	/**
	 * Splits on the delimiter and keeps empty parts between adjacent delimiters, but adds no
	 * trailing empty part; "1,A,5," gives "1", "A", "5", and an empty string gives an empty
	 * vector.
	 */
	private static Vector splitString(String value, char delim) {
		Vector result;
		result = new Vector();
		char[] chars;
		int p = 0;
		chars = value.toCharArray();
		int i;
		for (i = 0; i < chars.length; i++) {
			if (chars[i] == delim) {
				String part = new String(chars, p, i - p);
				p = i + 1;
				result.addElement(part);
			}
		}
		if (p < chars.length) {
			String part = new String(chars, p, chars.length - p);
			result.addElement(part);
		}
		return result;
	}

	/**
	 * Returns the response body, or null if any exception occurs. When multilined is false it
	 * keeps only the first five characters but still reads the stream to its end.
	 */
	private static String httpGet(String url, boolean multilined) {
		HttpConnection c = null;
		InputStream is = null;

		int ch;
		StringBuffer buffer = new StringBuffer();
		try {
			c = (HttpConnection) Connector.open(url);
			if (c == null) {
				new Exception();
			}
			c.setRequestMethod("GET");
			is = c.openInputStream();
			while ((ch = is.read()) != -1) {
				// bez multilined sa ponecha len prvych 5 znakov, zvysok sa docita
				if (buffer.length() >= 5 && !multilined) continue;
				buffer.append((char) ch);
			}
			Thread.yield();
		} catch (
				Exception e
		) {
			return null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (c != null) {
					c.close();
				}

			} catch (IOException e) {}
		}
		return buffer.toString();
	}

	/**
	 * Reads the first record of the store "HS" plus the page number, with the store not created if
	 * missing. The layout must stay in the same order as saveScores: for each of nine rows an int
	 * id, int rank, UTF name, UTF code, int score, boolean filled and boolean locked, and then the
	 * last entered name. Any failure saves the rows currently in memory.
	 */
	private void loadScores() {
		RecordStore recordStore = null;

		try {
			recordStore = RecordStore.openRecordStore("HS" + page, false);
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
			recordIds[page] = enumeration.nextRecordId();
			byte[] buffer = recordStore.getRecord(
					recordIds[page]
			);
			DataInputStream is = new DataInputStream(new ByteArrayInputStream(buffer));

			for (int i = 0; i < 9; i++) {
				serverIds[page][i] = is.readInt();
				ranks[page][i] = is.readInt();
				names[page][i] = is.readUTF();
				codes[page][i] = is.readUTF();
				scores[page][i] = is.readInt();
				filledFlags[page][i] = is.readBoolean();
				lockedFlags[page][i] = is.readBoolean();
			}
			selectedName = is.readUTF();

			recordStore.closeRecordStore();
		} catch (Exception e) {
			// zaznam neexistuje alebo je poskodeny, zapisu sa defaultne vysledky
			saveScores();
		} finally {
			try {
				recordStore.closeRecordStore();
			} catch (Throwable t) {}
		}
	}

	/**
	 * Creates the store if needed; it adds a record when none is known yet and overwrites the
	 * known record otherwise. Failures are ignored.
	 */
	public final void saveScores() {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore("HS" + page, true);
			ByteArrayOutputStream os = new ByteArrayOutputStream();

			DataOutputStream oos = new DataOutputStream(os);
			for (int i = 0; i < 9; i++) {
				oos.writeInt(serverIds[page][i]);
				oos.writeInt(ranks[page][i]);
				oos.writeUTF(names[page][i]);
				oos.writeUTF(codes[page][i]);
				oos.writeInt(scores[page][i]);
				oos.writeBoolean(filledFlags[page][i]);
				oos.writeBoolean(lockedFlags[page][i]);
			}
			oos.writeUTF(selectedName);
			if (recordIds[page] == -1) {
				recordIds[page] = recordStore.addRecord(os.toByteArray(), 0, os.toByteArray().length);
			} else {
				recordStore.setRecord(recordIds[page], os.toByteArray(), 0, os.toByteArray().length);
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {

		} finally {
			try {
				recordStore.closeRecordStore();
			} catch (Throwable t) {}
		}
	}

	/**
	 * Key captions in drawKeyboard order: ten, nine and seven letters, and a space at index 26.
	 */
	private String[] keyLabels = new String[] {"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P", "A", "S", "D", "F", "G", "H", "J", "K", "L", "Z", "X", "C", "V", "B", "N", "M", " "};

	/**
	 * Types the key chosen by pointerPressed as a new character; keyChars then holds that single
	 * letter, so offset 0 is the letter itself.
	 */
	protected final void pointerReleased(int x, int y) {
		if (pressedKey != -99) {
			keyChars = keyLabels[pressedKey];
			charOffset = 0;
			typeCharacter(activeField, true);
			pressedKey = -99;
		}
	}

	/**
	 * A touch in the bottom soft-key band acts as the left or right soft key depending on its side
	 * of halfWidth. In the table, touches in the page band turn the page, and the upper and lower
	 * halves of the area below act as keys 2 and 8. In entry states the touch is mapped to a
	 * keyboard key for pointerReleased.
	 */
	protected final void pointerPressed(int x, int y) {

		// dotyk v pasiku softklaves
		if (y > MainCanvas.screenHeight - FrameRenderer.capHeight &&
				y < MainCanvas.screenHeight) {
			if (x < MainCanvas.halfWidth) {
				keyPressed(MainCanvas.softLeftCode);
			}

			if (x > MainCanvas.halfWidth) {
				keyPressed(MainCanvas.softRightCode);
			}
		}

		switch (state) {
		case 2:
			if (y > GameMidlet.startLevel &&
					y < GameMidlet.startLevel + FrameRenderer.capHeight) {
				if (x > MainCanvas.halfWidth && x < (MainCanvas.screenWidth >> 1)) {
					if (page > 0) {
						page--;
						render();
					}
				} else if (x > (MainCanvas.screenWidth >> 1) && x < MainCanvas.screenWidth - MainCanvas.halfWidth) {
					if (page < pageCount - 1) {
						page++;
						render();
					}
				}
			}


			if (y > (0) && y < (0 + ((MainCanvas.screenHeight - GameMidlet.startLevel - FrameRenderer.capHeight) >> 1))) {
				keyPressed(Canvas.KEY_NUM2);
			}
			if (y > (0 + ((MainCanvas.screenHeight - GameMidlet.startLevel - FrameRenderer.capHeight) >> 1)) && y < (0 + ((MainCanvas.screenHeight - GameMidlet.startLevel - FrameRenderer.capHeight)))) {
				keyPressed(Canvas.KEY_NUM8);
			}
			break;

		case 0:
		case 4:
			// cez klavesnicu sa postupuje ...
			if (y > MainCanvas.screenHeight - keyboardHeight && y < MainCanvas.screenHeight) {
				// The row comes from the distance below the keyboard top. With keySize 22 and
				// keyboardX 10, a touch at x 50 in row 1 gives (50 - 21) / 22 + 10 = 11, which is
				// "S".
				pressedRow = (y - (MainCanvas.screenHeight - keyboardHeight)) / keySize;
				if (pressedRow == 0) {
					if (x > keyboardX && x < keyboardX + 10 * keySize) {
						pressedKey = (x - keyboardX) / keySize;
					}
				}
				if (pressedRow == 1) {
					if (x > (keyboardX + (keySize >> 1)) && x < (keyboardX + (keySize >> 1)) + 9 * keySize) {
						pressedKey = (x - (keyboardX + (keySize >> 1))) / keySize + 10;
					}
				}
				if (pressedRow == 2) {
					if (x > (keyboardX + keySize + (keySize >> 1)) && x < (keyboardX + keySize + (keySize >> 1)) + 7 * keySize) {
						pressedKey = ((x - keyboardX - keySize - (keySize >> 1)) / keySize + 19);
					}
				}
				if (pressedRow == 3) {
					if (x > (keyboardX + (keySize << 1) + (keySize >> 1)) && x < (keyboardX + (keySize << 1) + (keySize >> 1)) + 7 * keySize) {
						pressedKey = 26;
					}
				}
			}
			break;

		case 1:

			if (y > MainCanvas.screenHeight - keyboardHeight && y < MainCanvas.screenHeight) {
				pressedRow = (y - (MainCanvas.screenHeight - keyboardHeight)) / keySize;
				if (pressedRow == 0) {
					if (x > keyboardX && x < keyboardX + 10 * keySize) {
						pressedKey = (x - keyboardX) / keySize;
					}
				}
				if (pressedRow == 1) {
					if (x > (keyboardX + (keySize >> 1)) && x < (keyboardX + (keySize >> 1)) + 9 * keySize) {
						pressedKey = (x - (keyboardX + (keySize >> 1))) / keySize + 10;
					}
				}
				if (pressedRow == 2) {
					if (x > (keyboardX + keySize + (keySize >> 1)) && x < (keyboardX + keySize + (keySize >> 1)) + 7 * keySize) {
						pressedKey = ((x - keyboardX - keySize - (keySize >> 1)) / keySize + 19);
					}
				}
				if (pressedRow == 3) {
					if (x > (keyboardX + (keySize << 1) + (keySize >> 1)) && x < (keyboardX + (keySize << 1) + (keySize >> 1)) + 7 * keySize) {
						pressedKey = 26;
					}
				}
			}
			break;
		}
	}

	/**
	 * Sends "synchronize,,,gameId". The reply after the OK prefix lists entries separated by '|',
	 * each "id,name,score". It keeps only as many entries as there are non-filled rows, dropping
	 * from the end, and inserts each unknown id as an unfilled locked row. It returns -1 with no
	 * reply and 1 otherwise.
	 */
	static int syncWithServer(HighScoreCanvas canvas) {

		String query = "synchronize,,,";
		query = query.concat(canvas.buildGameId());
		String data = serviceUrl;
		data = data.concat(toHex(xorChars(query.toCharArray())));
		String response = httpGet(data, true);
		if (response == null) {
			return -1;
		} else if (response.startsWith(okPrefix)) {
			String entriesText = response.substring(okPrefix.length());
			Vector entries = splitString(entriesText, '|');
			if (entries.size() == 0) {
				return 1;
			}
			int filled = canvas.countFilledEntries();
			while (entries.size() > 9 - filled) {
				entries.removeElementAt(entries.size() - 1);
			}
			for (int i = 0; i < entries.size(); i++) {
				Vector fields = splitString((String) entries.elementAt(i), ',');
				int serverId = Integer.parseInt((String) fields.elementAt(0));
				String serverName = (String) fields.elementAt(1);
				int score = Integer.parseInt((String) fields.elementAt(2));
				int index = canvas.findIndexByServerId(serverId);
				if (index == -1) {
					canvas.insertScore(
							serverId,
							serverName,
							"",
							score,
							false,
							true
					);
				}
			}
			// Collects rows with a hidden rank but a known server id from the bottom up and asks
			// for their positions with "getpos,id,..."; the comma-separated ranks in the reply are
			// applied in that same order, and only positive values are used.
			boolean hasPending = false;
			String positionQuery = "getpos";
			Vector pendingRows = new Vector();
			for (int i = 8; i >= 0; i--) {
				if (canvas.ranks[canvas.page][i] == -1
						&& canvas.serverIds[canvas.page][i] != -1) {
					positionQuery = positionQuery.concat("," + canvas.serverIds[canvas.page][i]);
					pendingRows.addElement(new Integer(i));
					hasPending = true;
				}
			}
			if (hasPending) {
				data = httpGet(serviceUrl.concat(toHex(xorChars(positionQuery.toCharArray()))), true);
				if (data != null && data.startsWith(okPrefix)) {
					Vector positions = splitString(
							data.substring(okPrefix.length()),
							','
					);
					for (int i = 0; i < positions.size(); i++) {
						if (i < pendingRows.size()) {
							int rank;
							if ((rank = Integer.parseInt((String) positions.elementAt(i))) > 0) {
								canvas.ranks[canvas.page][((Integer) pendingRows.elementAt(i)).intValue()] = rank;
							}
						}
					}
				}
			}
		}
		return 1;
	}

	static void setStateFor(HighScoreCanvas canvas, int newState) {
		canvas.setState(newState);
	}

	/**
	 * These static accessors return the canvas's own buffers and arrays, so writes through them
	 * change the table and form that the canvas draws.
	 */
	static StringBuffer getNameBuffer(HighScoreCanvas canvas) {
		return canvas.nameBuffer;
	}

	static StringBuffer getCodeBuffer(HighScoreCanvas canvas) {
		return canvas.codeBuffer;
	}

	/**
	 * Sends "valid,name,code" and keeps only five characters of the reply, so success means the
	 * reply begins with exactly the OK prefix. It returns 0 for success, 1 for any other reply and
	 * -1 for no reply.
	 */
	static int validateCode(HighScoreCanvas canvas, String name, String code) {

		String query = "valid,";
		query = query.concat(name);
		query = query.concat(",");
		query = query.concat(code);
		String url = serviceUrl;
		url = url.concat(toHex(xorChars(query.toCharArray())));
		String response = httpGet(url, false);
		if (response == null) {
			return -1;
		} else if (response.equals(okPrefix)) {
			return 0;
		} else {
			return 1;
		}
	}

	static String[][] getNames(HighScoreCanvas canvas) {
		return canvas.names;
	}

	static String[][] getCodes(HighScoreCanvas canvas) {
		return canvas.codes;
	}

	/**
	 * Submits the given row; the return values are those of submitScore.
	 */
	static int submitScoreFor(HighScoreCanvas canvas, int row) {
		return canvas.submitScore(row);
	}

	static boolean[][] getLockedFlags(HighScoreCanvas canvas) {
		return canvas.lockedFlags;
	}
}
