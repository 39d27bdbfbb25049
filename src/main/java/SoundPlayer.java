import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

//Plays the game's MIDI tunes through the host's media API
public final class SoundPlayer
{
	private Player player;
	private int volume = 50;
	
	//loads the tune; without a sound device it stays silent
	public final void play(String name)
	{
		// Closes any earlier tune, so only one player is open at a time.
		stop();
		try
		{
			player = Manager.createPlayer(getClass().getResourceAsStream(name), "audio/midi");
			player.realize();
			player.prefetch();
		}
		catch (Exception e)
		{
			// A failed load leaves player null, which loop() and isDone() treat as silence.
			stop();
		}
	}
	
	//true once the tune loaded by play() is ready to start, or cannot play here
	public final boolean isDone()
	{
		// STARTED is above PREFETCHED. CLOSED means loading failed.
		return player == null || player.getState() >= Player.PREFETCHED || player.getState() == Player.CLOSED;
	}
	
	//starts the tune, repeated count times (-1: forever)
	public final void loop(int count)
	{
		if (player == null)
			return;
		try
		{
			player.setLoopCount(count);
			// The stored volume is reapplied because each tune gets a new player.
			setVolume(volume);
			player.start();
		}
		catch (Exception e) {}
	}
	
	public final void stop()
	{
		if (player != null)
			player.close();
		player = null;
	}
	
	public final void setVolume(int level)
	{
		// The level is kept even with no player, and loop() applies it later.
		volume = level;
		if (player != null)
		{
			VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			if (control != null)
				control.setLevel(level);
		}
	}
	
}
