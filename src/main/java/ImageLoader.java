import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

//Reads the game's images: width and height (2 bytes each), then one palette index a pixel (0: transparent);
//the palette resource holds the shared colours as RGB byte triples, index 0 first
public final class ImageLoader
{
	/**
	 * Index 0 stays 0 here and is forced to 0 after loading, so a palette index of 0 is always
	 * fully transparent.
	 */
	private int[] colours = new int[256];
	
	public ImageLoader(String palette)
	{
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream(palette));
		try
		{
			// Reads up to 256 RGB triples. A shorter palette ends in an exception, and the
			// remaining entries stay 0, which is transparent.
			for (int index = 0; index < 256; index++)
				colours[index] = 0xff000000 | (in.readUnsignedByte() << 16) | (in.readUnsignedByte() << 8) | in.readUnsignedByte();
		}
		catch (Exception e) {}			//the palette ends
		try
		{
			in.close();
		}
		catch (Exception e) {}
		colours[0] = 0;
	}
	
	public final Image load(String name)
	{
		try
		{
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream(name));
			int width = in.readUnsignedShort(), height = in.readUnsignedShort();
			int[] pixels = new int[width * height];
			for (int index = 0; index < pixels.length; index++)
				pixels[index] = colours[in.readUnsignedByte()];
			in.close();
			// Alpha must be processed, or the transparent index-0 pixels would draw as black.
			return Image.createRGBImage(pixels, width, height, true);
		}
		catch (Exception e)
		{
			System.out.println("ImageLoader: " + name + " " + e);
			// On any failure a blank 1x1 image is returned, so callers never receive null.
			return Image.createImage(1, 1);
		}
	}
	
	//draws the image into the given mutable image at x, y
	public final void loadInto(String name, Image target, int x, int y)
	{
		// 20 is TOP | LEFT, so x, y is the image's top-left corner.
		target.getGraphics().drawImage(load(name), x, y, 20);
	}
	
}
