import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The five best local scores, best first, kept in record 1 of the game's store. A score of 0 marks
 * an empty slot.
 */
public class ScoreTable {

    String[] names = {"", "", "", "", ""};
    int[] scores = new int[5];

    public ScoreTable(Hyperfactory midlet) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(Startup.store.getRecord(Startup.SCORES)));
            for (int i = 0; i < 5; i++) {
                names[i] = in.readUTF();
                scores[i] = in.readInt();
            }
        } catch (Exception e) {
            // No table saved yet: every slot stays empty.
        }
    }

    /**
     * A score above 0 that beats the lowest goes in at its place and the lowest drops out; the
     * table is then saved.
     */
    boolean insert(String name, int score) {
        int place = 0;
        while (place < 5 && scores[place] >= score) {
            place++;
        }
        if (score <= 0 || place == 5) {
            return false;
        }
        for (int i = 4; i > place; i--) {
            names[i] = names[i - 1];
            scores[i] = scores[i - 1];
        }
        names[place] = name;
        scores[place] = score;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < 5; i++) {
                out.writeUTF(names[i]);
                out.writeInt(scores[i]);
            }
            Startup.save(Startup.SCORES, bytes.toByteArray());
        } catch (IOException e) {
        }
        return true;
    }
}
