import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The player's name, kept in record 2 of the game's store; null while none is saved.
 */
public class PlayerProfile implements CommandListener {

    private Hyperfactory midlet;
    String name;
    private TextBox nameBox;

    public PlayerProfile(Hyperfactory midlet) {
        this.midlet = midlet;
        try {
            name = new DataInputStream(new ByteArrayInputStream(Startup.store.getRecord(Startup.PLAYER))).readUTF();
        } catch (Exception e) {
            // No name saved yet.
        }
    }

    /**
     * Shows a box for the name; OK saves it and puts the finished level's score in the table.
     */
    void askName() {
        nameBox = new TextBox("Your name", "", 10, TextField.ANY);
        nameBox.addCommand(new Command("OK", Command.OK, 1));
        nameBox.setCommandListener(this);
        midlet.display.setCurrent(nameBox);
    }

    public void commandAction(Command command, Displayable displayable) {
        name = nameBox.getString();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeUTF(name);
            Startup.save(Startup.PLAYER, bytes.toByteArray());
        } catch (IOException e) {
        }
        midlet.softKeyCanvas.showScores();
    }
}
