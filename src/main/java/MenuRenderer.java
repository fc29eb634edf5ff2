/*
 * Draws every text screen from one font strip: drawText is the single drawing primitive, and each
 * screen method places lines with it, centred on half the width unless a fixed column is given.
 * The caller must set graphics, and font for plain text, before drawing; drawChoices swaps font
 * per item and leaves the last item's font set. The state given to setState picks the list the
 * menu cursor moves through and the text the scrolling page shows. pageLines, recorded by the last
 * drawTextPage call, limits how far moveNext may scroll, and the quiz keeps its own three-way
 * cursor.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the menus, text screens, prompts, how-to pages and the quiz with a bitmap font: a strip
 * of 6x8 glyphs for the printable ASCII characters, space first.
 */
public final class MenuRenderer {
    /**
     * Each glyph is a 6x8 cell of the strip, and cell n begins n*6 pixels from the strip's left
     * edge.
     */
    static final int GLYPH_WIDTH = 6;
    static final int GLYPH_HEIGHT = 8;
    /**
     * The in-game options list, used in place of the main menu when the state is 1.
     */
    static final String[] OPTIONS = {"Resume", "New Game", "Main Menu", "Exit"};
    /**
     * The first line is the page title; a page shows a window of these lines that movePrevious and
     * moveNext slide one line at a time.
     */
    static final String[] HELP = {
        "HELP", "Two friends catch gifts.", "Key 1: the left one jumps,", "key 2: the right one.",
        "Catch your own gifts:", "+100 each.", "An own gift let past:", "-50, never below 0.",
        "80 seconds a level,", "five cities in all.", "1000 in a level wins a", "question: +500 if right.",
        "#: pause, *: options."};
    static final String[] ABOUT = {
        "ABOUT", "A catching game for", "MIDP 2.0 phones.", "Levels: Singapore,",
        "Shanghai, Hong Kong,", "Taipei and Sydney.", "Pictures and tunes", "are placeholders.",
        "Version 1.0.0"};
    static final String[][] HOW_TO = {
        {"LEFT FRIEND", "Key 1 jumps", "to catch", "these: +100"},
        {"LEFT FRIEND", "and these.", "A miss costs", "50 points."},
        {"RIGHT FRIEND", "Key 2 jumps", "to catch", "these: +100"},
        {"RIGHT FRIEND", "and these.", "The other's", "gifts pass."}};
    // Question lines 0-1, then answers 1..3; the right one is GameCanvas.answerKeys[i].
    static final String[][] QUESTIONS = {
        {"Which city has", "the Merlion?", "Sydney", "Singapore", "Taipei"},
        {"Which city has", "the Bund?", "Shanghai", "Hong Kong", "Sydney"},
        {"Which city has", "Victoria Harbour?", "Taipei", "Hong Kong", "Singapore"},
        {"Which city has", "the sail-roofed Opera?", "Shanghai", "Singapore", "Sydney"},
        {"Which city has", "the tower 101?", "Hong Kong", "Taipei", "Sydney"},
        {"Which city has the", "Oriental Pearl Tower?", "Sydney", "Shanghai", "Taipei"},
        {"Sydney is in", "which country?", "Australia", "China", "Japan"},
        {"Which city is also", "a country?", "Singapore", "Shanghai", "Taipei"}};

    Graphics graphics;
    Image font;
    int menuIndex;
    /**
     * Kept per instance because setSound rewrites its third entry; choices points at this same
     * array, so the new label shows on the next draw without resetting the cursor.
     */
    String[] mainMenu = {"New Game", "Help", "Sound: On", "Top 5", "Global Scorecard", "About", "Exit"};
    String[] choices = this.mainMenu;
    int width;
    int height;
    int state;
    /**
     * Index of the first HELP or ABOUT line on screen.
     */
    int topLine;
    /**
     * Page height in lines, known only once drawTextPage has run; until then it is 0.
     */
    int pageLines;
    int question;
    int answerCursor;

    public MenuRenderer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * 0 main menu, 1 in-game options, 2 help, 3 global-scorecard prompt, 4 about, 5 results
     * prompt, 6 how-to pages.
     */
    public void setState(int state) {
        // Every state change puts the cursor and the scroll back at the top.
        this.state = state;
        this.menuIndex = 0;
        this.topLine = 0;
        this.choices = state == 1 ? OPTIONS : this.mainMenu;
    }

    public void setSound(boolean on) {
        this.mainMenu[2] = on ? "Sound: On" : "Sound: Off";
    }

    public void moveUp() {
        // Adding length - 1 steps back one with wrap-around and keeps the operand non-negative:
        // from 0 in the seven-item main menu it lands on 6, Exit.
        this.menuIndex = (this.menuIndex + this.choices.length - 1) % this.choices.length;
    }

    public void moveDown() {
        this.menuIndex = (this.menuIndex + 1) % this.choices.length;
    }

    public void drawChoices(int y, int spacing, Image highlightFont, Image font) {
        for (int i = 0; i < this.choices.length; ++i) {
            // Writes the shared font field, so text drawn after this loop uses the last item's
            // font.
            this.font = i == this.menuIndex ? highlightFont : font;
            this.drawText(this.choices[i], this.width / 2, y + spacing * i);
        }
    }

    /**
     * Draws count lines of the help or about text from the line scrolled to.
     */
    public void drawTextPage(int y, int spacing, int count) {
        String[] lines = this.textLines();
        this.pageLines = count;
        // Stops early when the window passes the last line, so the final page may draw fewer lines
        // than count.
        for (int i = 0; i < count && this.topLine + i < lines.length; ++i) {
            this.drawText(lines[this.topLine + i], this.width / 2, y + spacing * i);
        }
    }

    public void movePrevious() {
        if (this.topLine > 0) {
            --this.topLine;
        }
    }

    public void moveNext() {
        // Scrolls only while the last line is still below the window: HELP has 13 lines, so with a
        // 7-line page topLine stops at 6.
        if (this.topLine + this.pageLines < this.textLines().length) {
            ++this.topLine;
        }
    }

    private String[] textLines() {
        // Any state other than 2, including states with no text page, yields ABOUT.
        return this.state == 2 ? HELP : ABOUT;
    }

    public void drawGlobalScorecardPrompt() {
        this.drawText("GLOBAL SCORECARD", this.width / 2, 80);
        this.drawText("View the best", this.width / 2, 110);
        this.drawText("scores of all?", this.width / 2, 122);
        this.drawSoftKeys("Yes", "Back");
    }

    public void drawResultsPrompt() {
        this.drawText("GAME OVER", this.width / 2, 80);
        this.drawText("Keep your score", this.width / 2, 110);
        this.drawText("in the Top 5 or on", this.width / 2, 122);
        this.drawText("the global scorecard?", this.width / 2, 134);
        this.drawSoftKeys("Top 5", "Global");
    }

    public void drawHowTo(int page) {
        // page must be 0..3.
        String[] lines = HOW_TO[page];
        this.drawText(lines[0], this.width / 2, 70);
        for (int i = 1; i < lines.length; ++i) {
            this.drawText(lines[i], this.width / 2, 88 + 30 * (i - 1));
        }
        this.drawText("Select: go on", this.width / 2, this.height - 12);
    }

    public void setQuestion(int question) {
        this.question = question;
        this.answerCursor = 0;
    }

    public void drawQuestion() {
        String[] lines = QUESTIONS[this.question];
        this.drawText(lines[0], this.width / 2, 70);
        this.drawText(lines[1], this.width / 2, 82);
        for (int i = 0; i < 3; ++i) {
            // Numbers sit at a fixed column and answers are centred at 110, in rows 18 pixels
            // apart from 109.
            this.drawText(String.valueOf(i + 1), 30, 109 + 18 * i);
            this.drawText(lines[2 + i], 110, 109 + 18 * i);
        }
    }

    public void selectPrevious() {
        // Adding 2 modulo 3 is one step back: 0 goes to 2.
        this.answerCursor = (this.answerCursor + 2) % 3;
    }

    public void selectNext() {
        this.answerCursor = (this.answerCursor + 1) % 3;
    }

    public void drawWrongFeedback() {
        this.graphics.setColor(16777215);
        // The box starts 6 pixels above the chosen answer's text top, so it surrounds that row's
        // 8-pixel glyphs.
        this.graphics.drawRect(48, 103 + 18 * this.answerCursor, 123, 19);
        this.drawText("Wrong answer.", this.width / 2, 165);
        this.drawText("Select: go on", this.width / 2, this.height - 12);
    }

    public void drawRightFeedback() {
        this.drawText("Right! +500", this.width / 2, 165);
        this.drawText("Select: go on", this.width / 2, this.height - 12);
    }

    /**
     * Centres s on x with its top at y, one glyph at a time through a clip on the font strip.
     */
    public void drawText(String s, int x, int y) {
        Graphics g = this.graphics;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // Half the text width; since each glyph is 6 wide, len*6/2 is exact. "AB" centred on 88
        // starts at 82 and covers 82..93.
        int left = x - s.length() * GLYPH_WIDTH / 2;
        for (int i = 0; i < s.length(); ++i) {
            // Strip cell index with space as cell 0; characters outside 32..126 are skipped but
            // still take their slot, leaving a gap.
            int glyph = s.charAt(i) - 32;
            if (glyph < 0 || glyph > 94) {
                continue;
            }
            int glyphX = left + i * GLYPH_WIDTH;
            // clipRect intersects with the current clip, so a glyph also stays inside whatever
            // clip the caller set.
            g.clipRect(glyphX, y, GLYPH_WIDTH, GLYPH_HEIGHT);
            // Shifting the strip left by glyph cells puts the wanted cell at glyphX; anchor 20 is
            // TOP|LEFT.
            g.drawImage(this.font, glyphX - glyph * GLYPH_WIDTH, y, 20);
            // Restoring the saved clip before the next glyph keeps the one-cell clips from
            // intersecting each other down to nothing.
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    private void drawSoftKeys(String left, String right) {
        // The left label is centred so it begins 2 pixels from the left edge: "Yes" centres at 11
        // and so starts at 2; the right label ends 2 pixels from the right edge.
        this.drawText(left, 2 + left.length() * GLYPH_WIDTH / 2, this.height - 12);
        this.drawText(right, this.width - 2 - right.length() * GLYPH_WIDTH / 2, this.height - 12);
    }
}
