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
		number1 = -1;
		title = src.title;
		subtitle = src.subtitle;
		label = src.label;
		extra = src.extra;
		number1 = src.number1;
		number2 = src.number2;
		number5 = src.number5;
		number6 = src.number6;
		flag1 = src.flag1;
		flag3 = src.flag3;
		flag4 = src.flag4;
	}

	public void readFrom(BinaryReader reader)
	{
		// Absent fields keep their current values. Flags are only ever set, never cleared.
		int flags = reader.readInt();
		// Fields come in stream order: title, subtitle, label, then numbers 1 to 6. This is not
		// bit order.
		if ((maskTitle & flags) != 0)
			title = CIO.Encode(reader);
		if ((maskSubtitle & flags) != 0)
			subtitle = CIO.Encode(reader);
		if ((maskLabel & flags) != 0)
		{
			// "label,extra"
			label = CIO.Encode(reader);
			int iComma = label.indexOf(',');
			// "a, b" gives label "a" and extra "b". A comma at position 0 is not split, and the
			// label stays whole.
			if (iComma > 0)
			{
				try
				{
					extra = label.substring(iComma + 1).trim();
				}
				catch (Exception ex)
				{
				}
				label = label.substring(0, iComma).trim();
			}
		}

		if ((maskNumber1 & flags) != 0)
			number1 = reader.readShort();
		if ((maskNumber2 & flags) != 0)
			number2 = reader.readShort();
		if ((maskNumber3 & flags) != 0)
			number3 = reader.readShort();
		if ((maskNumber4 & flags) != 0)
			number4 = reader.readShort();
		if ((maskNumber5 & flags) != 0)
			number5 = reader.readShort();
		if ((maskNumber6 & flags) != 0)
			number6 = reader.readShort();

		if ((maskFlag1 & flags) != 0)
			flag1 = true;
		if ((maskFlag2 & flags) != 0)
			flag2 = true;
		if ((maskFlag3 & flags) != 0)
			flag3 = true;
		if ((maskFlag4 & flags) != 0)
			flag4 = true;
	}

	public String title = "", label = "", subtitle = "", extra = "";
	public int number1, number2, number3, number4, number5, number6;
	public boolean flag1, flag2, flag3, flag4;

	int maskTitle = 0x0001;
	int maskNumber1 = 0x0002;
	int maskSubtitle = 0x0004;
	int maskNumber2 = 0x0008;
	int maskLabel = 0x0010;
	int maskNumber5 = 0x0020;
	int maskFlag1 = 0x0040;
	int maskFlag2 = 0x0080;
	int maskNumber3 = 0x0100;
	int maskNumber4 = 0x0200;
	int maskNumber6 = 0x0400;
	int maskFlag3 = 0x0800;
	int maskFlag4 = 0x1000;
}
