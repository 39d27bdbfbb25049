import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

//Asks the name for a new high score; the canvas listens for its OK command
public final class NameEntryForm extends Form
{
	public static TextField nameField;
	public static Command okCommand;
	
	public NameEntryForm(String lastName)
	{
		super("HIGH SCORE");
		append(nameField = new TextField("NAME", lastName, 16, TextField.ANY));
		addCommand(okCommand = new Command("OK", Command.OK, 1));
		ScoreStore.done = false;		//a new entry is pending
	}
	
}
