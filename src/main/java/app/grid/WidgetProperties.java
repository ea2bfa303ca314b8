/*
 * Holds display settings for a widget and fills them from a binary record, where an int flag word
 * names which strings, numbers and switches are present. Strings and numbers are read only for set
 * bits, and the four switches can only be turned on, so values from before a read survive when
 * their bits are clear.
 */
package app.grid;

import app.text2.BinaryReader;
import com.calralix.core.io.CIO;

public class WidgetProperties
{
	public WidgetProperties()
	{
	}

	public WidgetProperties(WidgetProperties src)
	{
		kind = -1;
		name = src.name;
		subtitle = src.subtitle;
		image = src.image;
		pressedImage = src.pressedImage;
		kind = src.kind;
		layoutMode = src.layoutMode;
		slideDirection = src.slideDirection;
		opacity = src.opacity;
		hidden = src.hidden;
		useTopLayout = src.useTopLayout;
		flag4 = src.flag4;
	}

	public void readFrom(BinaryReader reader)
	{
		// For example, flags 0x11 read the name and then the image string, and nothing else.
		int flags = reader.readInt();
		// Fields come in stream order: name, subtitle, image, then the six numbers. This is not
		// bit order.
		if ((maskTitle & flags) != 0)
			name = CIO.Encode(reader);
		if ((maskSubtitle & flags) != 0)
			subtitle = CIO.Encode(reader);
		if ((maskImage & flags) != 0)
		{
			// "image,pressedImage"
			image = CIO.Encode(reader);
			int iComma = image.indexOf(',');
			// "a, b" gives image "a" and pressedImage "b". A comma at position 0 is not split, and the
			// image stays whole.
			if (iComma > 0)
			{
				try
				{
					pressedImage = image.substring(iComma + 1).trim();
				}
				catch (Exception ex)
				{
				}
				image = image.substring(0, iComma).trim();
			}
		}

		if ((maskKind & flags) != 0)
			kind = reader.readShort();
		if ((maskLayoutMode & flags) != 0)
			layoutMode = reader.readShort();
		if ((maskArrowPosition & flags) != 0)
			arrowPosition = reader.readShort();
		if ((maskArrowPercent & flags) != 0)
			arrowPercent = reader.readShort();
		if ((maskSlideDirection & flags) != 0)
			slideDirection = reader.readShort();
		if ((maskOpacity & flags) != 0)
			opacity = reader.readShort();

		// Switches come from the flag word alone and consume no bytes.
		if ((maskHidden & flags) != 0)
			hidden = true;
		if ((maskEmpty & flags) != 0)
			empty = true;
		if ((maskUseTopLayout & flags) != 0)
			useTopLayout = true;
		if ((maskFlag4 & flags) != 0)
			flag4 = true;
	}

	public String name = "", image = "", subtitle = "", pressedImage = "";
	public int kind, layoutMode, arrowPosition, arrowPercent, slideDirection, opacity;
	public boolean hidden, empty, useTopLayout, flag4;

	/**
	 * Each mask is one bit of the int flag word; bits from 0x2000 up are not read.
	 */
	int maskTitle = 0x0001;
	int maskKind = 0x0002;
	int maskSubtitle = 0x0004;
	int maskLayoutMode = 0x0008;
	int maskImage = 0x0010;
	int maskSlideDirection = 0x0020;
	int maskHidden = 0x0040;
	int maskEmpty = 0x0080;
	int maskArrowPosition = 0x0100;
	int maskArrowPercent = 0x0200;
	int maskOpacity = 0x0400;
	int maskUseTopLayout = 0x0800;
	int maskFlag4 = 0x1000;
}
