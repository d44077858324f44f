import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The Global Scorecard's client. The score server's address is the MIDlet's "Score-Server"
 * property; it answers a game's ten best, one "rank.name,-score" line each.
 */
public class ScoreBoard {

    private Hyperfactory midlet;

    public ScoreBoard(Hyperfactory midlet) {
        this.midlet = midlet;
    }

    /**
     * The ten entries, or null when the server can't be reached or answers anything else.
     */
    String[] fetch() {
        HttpConnection connection = null;
        try {
            connection = (HttpConnection) Connector.open((new StringBuffer())
                    .append(midlet.getAppProperty("Score-Server")).append("?game=")
                    .append(midlet.gameName).toString());
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.openInputStream();
            StringBuffer text = new StringBuffer();
            for (int c = in.read(); c != -1; c = in.read()) {
                text.append((char) c);
            }
            in.close();
            String body = text.toString();
            String[] entries = new String[10];
            int count = 0;
            for (int start = 0, end; start < body.length(); start = end + 1) {
                end = body.indexOf('\n', start);
                if (end < 0) {
                    end = body.length();
                }
                String line = body.substring(start, end).trim();
                if (line.length() == 0) {
                    continue;
                }
                // The scorecard screen cuts each entry at its first ','.
                if (count == 10 || line.indexOf(',') < 0) {
                    return null;
                }
                entries[count++] = line;
            }
            return count == 10 ? entries : null;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
