//Takes the entries of the high-score table: record() a new one, commit() completes it
public final class ScoreStore
{
	public static String enteredName;
	public static boolean done;
	static int flag, level, score;
	static String secret, name, scoreText;
	
	public static final void setFlag(int value)
	{
		flag = value;
	}
	
	public static final void setSecret(String value)
	{
		secret = value;
	}
	
	public static final void setLevel(int value)
	{
		level = value;
	}
	
	public static final void record(String entryName, int entryScore, String entryText)
	{
		done = false;
		name = entryName;
		score = entryScore;
		scoreText = entryText;
	}
	
	public final void commit()
	{
		enteredName = name;
		done = true;
	}
	
}
