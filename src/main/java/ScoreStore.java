/*
 * Keeps a best-first Top 5 of names and scores in memory, loaded from record 1 of a RecordStore at
 * construction and written back whole after each insertion. Names come from one TextBox; setView
 * shows it or returns to the game canvas, and commandAction handles OK according to the view that
 * opened the box. The global scorecard is an HTTP GET to the URL in an application property, with
 * name and score in the query when an entry is sent, and the reply's lines go to globalScores.
 * Both the Top 5 entry and the fetch end by setting the canvas's screenState and showing the
 * canvas, which then draws the result.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The Top 5, kept in a RecordStore, and the global scorecard on the score server.
 * Views: 0 fetch and show the global scorecard, 1 the canvas, 2 a name for the Top 5, 3 a name
 * for the global scorecard.
 */
public final class ScoreStore implements CommandListener {
    static final String STORE_NAME = "top5";
    static final String SERVER_PROPERTY = "Score-Server-URL";
    JNJ midlet;
    /**
     * names and scores are parallel arrays, index 0 the best; unused slots hold "-" and 0.
     */
    String[] names;
    int[] scores;
    /**
     * Empty until the first fetch; after a failed one it holds the single message line.
     */
    String[] globalScores;
    TextBox nameBox;
    Command okCommand;
    Command backCommand;
    /**
     * Remembers which prompt opened the name box, since OK is handled differently for 2 and 3.
     */
    int view;

    public ScoreStore(JNJ midlet) {
        this.midlet = midlet;
        this.names = new String[]{"-", "-", "-", "-", "-"};
        this.scores = new int[5];
        this.globalScores = new String[0];
        // The box caps names at 10 characters.
        this.nameBox = new TextBox("Your name", "", 10, TextField.ANY);
        this.okCommand = new Command("OK", Command.OK, 1);
        this.backCommand = new Command("Back", Command.BACK, 1);
        this.nameBox.addCommand(this.okCommand);
        this.nameBox.addCommand(this.backCommand);
        this.nameBox.setCommandListener(this);
        this.load();
    }

    public void setView(int view) {
        this.view = view;
        switch (view) {
            case 0: {
                // Fetches without sending; showGlobalScores ends with setView(1), so view ends up
                // 1.
                this.showGlobalScores(null, 0);
                break;
            }
            case 1: {
                Display.getDisplay(this.midlet).setCurrent(this.midlet.canvas);
                break;
            }
            case 2:
            case 3: {
                // Clears the previous entry so each prompt starts empty.
                this.nameBox.setString("");
                Display.getDisplay(this.midlet).setCurrent(this.nameBox);
                break;
            }
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == this.backCommand) {
            // Back returns to the canvas without touching screenState, so the screen that asked is
            // shown again.
            this.setView(1);
            return;
        }
        String name = this.nameBox.getString().trim();
        // An empty name is not taken: the box stays.
        if (name.length() == 0) {
            return;
        }
        // The score offered is the canvas total at the moment OK is pressed.
        int score = this.midlet.canvas.totalScore;
        if (this.view == 2) {
            this.addTopScore(name, score);
            this.midlet.canvas.screenState = 10;
            this.setView(1);
        }
        else {
            // Any view other than 2 sends the score to the server.
            this.showGlobalScores(name, score);
        }
    }

    /**
     * Puts the entry in place where it beats the fifth, best first, and saves the Top 5.
     */
    void addTopScore(String name, int score) {
        for (int i = 0; i < 5; ++i) {
            // Strict comparison: a score equal to an entry goes below it, and one not above the
            // fifth is dropped without saving; with all five at 0, a score of 0 never enters.
            if (score > this.scores[i]) {
                // Shifting from the bottom up drops the old fifth and frees slot i without
                // overwriting an entry before it is copied.
                for (int j = 4; j > i; --j) {
                    this.names[j] = this.names[j - 1];
                    this.scores[j] = this.scores[j - 1];
                }
                this.names[i] = name;
                this.scores[i] = score;
                this.save();
                return;
            }
        }
    }

    private void load() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            // A store just created has no records, so the defaults stay; otherwise record 1 holds
            // five name-score pairs in writeUTF then writeInt order.
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < 5; ++i) {
                    this.names[i] = in.readUTF();
                    this.scores[i] = in.readInt();
                }
            }
            store.closeRecordStore();
        }
        catch (RecordStoreException ex) {}
        catch (IOException ex) {}
    }

    private void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < 5; ++i) {
                out.writeUTF(this.names[i]);
                out.writeInt(this.scores[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            // Record 1 is overwritten once it exists; in a new store the first record added gets
            // id 1, which load reads.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            }
            else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        }
        catch (RecordStoreException ex) {}
        catch (IOException ex) {}
    }

    /**
     * Sends the entry where a name is given, then shows the server's "NAME SCORE" lines, at most
     * 10, on the canvas (state 15); where the server can't be reached, one line says so.
     */
    private void showGlobalScores(String name, int score) {
        HttpConnection connection = null;
        try {
            String url = this.midlet.getAppProperty(SERVER_PROPERTY);
            if (name != null) {
                // The name goes through encode; the score is a plain decimal int and needs none.
                url += "?name=" + encode(name) + "&score=" + score;
            }
            connection = (HttpConnection) Connector.open(url);
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                // Any other status becomes an IOException, so it ends exactly like an unreachable
                // server.
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1; b = in.read()) {
                body.write(b);
            }
            in.close();
            String[] lines = new String[10];
            int count = 0;
            String text = new String(body.toByteArray(), "UTF-8");
            int start = 0;
            // Splits on newline and trims each line, which also drops a carriage return; "A 1\r\nB
            // 2\n" yields two lines, as a final newline leaves start at the end. Lines past the
            // tenth are ignored.
            while (count < 10 && start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end == -1) {
                    end = text.length();
                }
                lines[count++] = text.substring(start, end).trim();
                start = end + 1;
            }
            // Copies only the lines read, so the array length equals the line count.
            this.globalScores = new String[count];
            System.arraycopy(lines, 0, this.globalScores, 0, count);
        }
        catch (IOException ex) {
            this.globalScores = new String[]{"Server can't be reached"};
        }
        finally {
            if (connection != null) {
                try {
                    connection.close();
                }
                catch (IOException ex) {}
            }
        }
        // Reached after success and failure alike, so the canvas always moves to state 15.
        this.midlet.canvas.screenState = 15;
        this.setView(1);
    }

    /**
     * Percent-encodes the name's UTF-8 bytes but letters and digits, for the query string.
     */
    static String encode(String name) throws IOException {
        StringBuffer out = new StringBuffer();
        byte[] bytes = name.getBytes("UTF-8");
        for (int i = 0; i < bytes.length; ++i) {
            // Masking with 255 turns a negative Java byte into 0..255 before the range checks.
            int b = bytes[i] & 255;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')) {
                out.append((char) b);
            }
            else {
                // Pads single hex digits to two: a space gives "%20", byte 10 gives "%0a", in
                // lower case.
                out.append(b < 16 ? "%0" : "%").append(Integer.toHexString(b));
            }
        }
        return out.toString();
    }
}
