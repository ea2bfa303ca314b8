package app.image;

import app.layout.ImageBuffer;
import app.tabs.ColorPalette;
import app.text2.StringUtil;

import com.calralix.core.def.CProfile;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.VData;

/**
 * The images of a button or item per state: slot 0 normal, 1 pressed, 2 hover, 3 disabled. Each
 * image keeps the colour parsed from the entry after its name, and mode is the stretch mode the
 * images are drawn with.
 */
public class ImageState
{
	public ImageBuffer normalImage = null;
	public ImageBuffer pressedImage = null;
	public ImageBuffer overImage = null;
	public ImageBuffer disabledImage = null;
	public long normalParam = 0L;
	public long pressedParam = 0L;
	public long overParam = 0L;
	public long disabledParam = 0L;
	public int mode = 0;

	public ImageState()
	{
	}

	public ImageState(ImageState other)
	{
		normalImage = other.normalImage;
		pressedImage = other.pressedImage;
		overImage = other.overImage;
		disabledImage = other.disabledImage;
		normalParam = other.normalParam;
		pressedParam = other.pressedParam;
		overParam = other.overParam;
		disabledParam = other.disabledParam;
		mode = other.mode;
	}

	/**
	 * An empty name gives "", any other name its path under the Image folder.
	 */
	public static String resolveImagePath(String name)
	{
		if (StringUtil.isEmptyString(name))
			return "";
		return CProfile.GetImagePath(name);
	}

	public void clear()
	{
		normalImage = null;
		pressedImage = null;
		overImage = null;
		disabledImage = null;
		normalParam = 0L;
		pressedParam = 0L;
		overParam = 0L;
		disabledParam = 0L;
		mode = 0;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	/**
	 * The first entry is evaluated to the image name; the optional second entry is the colour
	 * kept with the image. A name that does not resolve leaves the slot unchanged.
	 */
	public void loadImageWith(CEditWnd wnd, int slot, CStringArray list, Object owner)
	{
		if (list.getCount() < 1)
			return;
		String path = resolveImagePath(VData.MakeData(wnd, list.getAt(0)).getM_str());
		if (StringUtil.isEmptyString(path))
			return;
		ImageBuffer image = ImageBuffer.open(path);
		long color = 0L;
		if (list.getCount() > 1)
			color = ColorPalette.parseColor(wnd, list.getAt(1));
		switch (slot)
		{
		case 0:
			normalImage = image;
			normalParam = color;
			break;
		case 1:
			pressedImage = image;
			pressedParam = color;
			break;
		case 2:
			overImage = image;
			overParam = color;
			break;
		case 3:
			disabledImage = image;
			disabledParam = color;
			break;
		}
	}
}
