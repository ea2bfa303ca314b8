/*
 * An input field with a button drawn at its right edge; a release close to the press point opens a
 * picker for date, time or date-time inputs. onPressStart sets active without a hit test, captures
 * the pointer, sets view mode 6 and stores the press point as anchor in dip units. onDrag
 * recomputes active against getHitRect. onReleaseCheck compares the release point with anchor
 * inside a touch-slop window. getCurrentState and getOffset both use hint 2 for date, time, list
 * or date-time inputs and 3 otherwise, so the drawn button and the space taken from the text area
 * come from the same hint.
 */
package app.tabs;

import app.common.Point2;
import app.dialog2.MessageUtil;
import app.draw.CanvasDrawer;
import app.grid2.GridOverlay;
import app.layout.ImageBuffer;
import app.layout.RectBox;
import app.query.ButtonImages;
import app.text2.BinaryReader;
import com.calralix.core.def.CProfile;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.util.VData;

public class StayButton extends InputField{

	public StayButton() { active = false; }
	/**
	 * This holds the press point in dips. A value of (0,0) makes onReleaseCheck skip the slop
	 * test.
	 */
	Point2 anchor = new Point2();
	protected boolean active;

	@Override
	public int onPressStart(app.common.Point2 pLoc)
	{
		if (!isRunMode())
			return 0;

		if (!isEnabled())
			return 0;

		if (!canInteract())
		{
			// When interaction is blocked, notifyBlocked(256) is sent and the press is not taken.
			notifyBlocked(256);
			return 0;
		}

		active = true;
		getCoreView().SetCapture();
		getCoreView().SetMode(6);
		anchor.set(MyBuilderCoreView.pxToDip(pLoc.x), MyBuilderCoreView.pxToDip(pLoc.y));
		return 6;
	}

	@Override
	public void paint(CanvasDrawer canvas, RectBox bClip)
	{ 
		super.paintSelf(canvas);

		if (!(getOwner().isVisible(this)))
			return;

		if (!(getOwner().showsButton(this)))
			return;

		RectBox bound = getState();
		int index = 3;
		int drawhint = 3;
		if (isDateInput() || isTimeInput() || isListInput())
		{
			drawhint = 3;
		}
		else
		{
			drawhint = 4;
		}
		ImageBuffer img = null;

		// For a date-time input, profile image 17 is used, and index changes to drawhint only if
		// that image exists. Otherwise a list input fetches image 2 and draws with index 3, and a
		// plain input fetches image 3 and draws with index 4.
		if (isDateTimeInput())
		{
			img = CProfile.GetButtonImage(2 * 7 + 3);
			if (img != null)
				index = drawhint;
		}
		else
		{
			if (drawhint == 3)
			{
				index = 2;
			}

			img = CProfile.GetButtonImage(index);
			index = drawhint;
		}

		if (img != null)
		{
	 			// A profile image, if found, is drawn in the area from layoutPopup(bound);
	 			// otherwise drawControlItem draws the button with the active state.
	 			img.drawTo(canvas, layoutPopup(bound));
		}
		else
		{

			ButtonImages.drawControlItem(canvas, getOwner().getStyle(), bound, index, active);
		}
		return;

	}
	public StayButton(StayButton src_p)
	{   super(src_p);
		active = src_p.active;
		stay = src_p.stay;
	}
	
	
	@Override
	public void readState(BinaryReader input_p)
	{
		super.readState(input_p);

		return;
	}
	@Override
	public int onReleaseCheck(app.common.Point2 pLoc)
	{
		if (!isRunMode())
			return 0;

		if (!isEnabled())
			return 0;

		if (active)
		{
			active = false;

			int thresh = GridOverlay.touchSlop;

			if (!anchor.isSameAs(new Point2(0, 0)))
			{
				// Allow a larger slop when no pointer device is used.
				if (!getOwner().usesPointer())
					thresh *= 4;

				// For example, with touchSlop 8 and no pointer device, thresh is 32, so the
				// release must fall within 32 dips of anchor on both axes. A release outside that
				// window returns 0 and opens no picker.
				if ((anchor.getX() - thresh <= MyBuilderCoreView.pxToDip(pLoc.getX())) && (MyBuilderCoreView.pxToDip(pLoc.getX()) <= anchor.getX() + thresh) && (anchor.getY() - thresh <= MyBuilderCoreView.pxToDip(pLoc.getY())) && (MyBuilderCoreView.pxToDip(pLoc.getY()) <= anchor.getY() + thresh))
				{
					// Released within the slop around the press point.
				}
				else
				{
					return 0;
				}
			}

			if (isDateInput() || isTimeInput() || isDateTimeInput())
			{
				MessageUtil.showPicker(this); 
			}
		}

		// This also returns 2 when no press was active.
		return 2;
	}

	@Override
	public RectBox getCurrentState()
	{

		int hint = 3;

		if (isDateInput() || isTimeInput() || isListInput() || isDateTimeInput())
		{
			hint = 2;
		}
		return super.getButtonBounds(hint);
	}
	@Override
	public void updateDatePicker()
	{
		if (isDateInput() || isTimeInput() || isDateTimeInput())
		{
			MessageUtil.showPicker(this); 
		}
	}

	public RectBox getState()
	{
		return getCurrentState();
	}
	@Override
	public boolean canPress()
	{
		if (!canInteract())
		{
			notifyBlocked(256);
			return false;
		}

		// Interaction being possible is not enough; canHandleKey(1) decides the result.
		if (canHandleKey(1))
		{
			return true;
		}

		return false;

	}
	@Override
	public int getType()
	{
		return 9;
	}
	@Override
	public boolean applyAttribute(String attr_p, VData val_p)
	{
		super.applyAttribute(attr_p, val_p);

		if (attr_p == null)
			return false;

		// Only names that start with '@' are handled here. "@Stay", matched in any case, sets
		// stay, and it is the only name that returns true.
		if (attr_p.charAt(0) != '@')
			return false;

		String aname = attr_p.substring(1);

		if (aname.equalsIgnoreCase("Stay"))
		{
			stay = val_p.getM_b();
			return true;
		}

		return false;
	}
	@Override
	public RectBox getContentBounds(boolean bSpacing)
	{
		RectBox bound = super.getContentBounds(bSpacing);

		if ((getOwner().showsButton(this)))
			bound.growRight(-getOffset());

		return bound;

	}
	@Override
	public int onDrag(app.common.Point2 pLoc)
	{
		boolean wasActive = false;

		if (!isRunMode())
			return 0;

		if (!(isEnabled()))
			return 0;

		if (active)
			wasActive = true;

		boolean nowActive = false;
		RectBox bStay = getHitRect();

		if (bStay.containsPoint(pLoc))
			nowActive = true;

		if (active != nowActive) { active = nowActive;
		invalidate(bStay);
		}

		// This returns 6 only when the button was active before this drag, even if the pointer has
		// since left the hit rectangle.
		if (wasActive)
			return 6;
		else
			return 0;

	}
	@Override
	public boolean isEditable()
	{
		// Editability is bit value 2 of the flags.
		return (getFlags() & 2) != 0;
	}
	@Override
	public RectBox getTextClip()
	{
		RectBox tClip = super.getContentBounds(true);
		tClip.growRight(-getOffset());
		return tClip;
	}
	@Override
	public boolean isEditingAllowed()
	{
		return isEditable();
	}
	@Override
	public boolean hasSelection()
	{
		// A field that is not editable reports a selection whenever it holds a value.
		if (isEditable())
			return super.hasSelection();
		else
			return hasValue();
	}
	@Override
	public int getOffset()
	{

		int hint = 3;

		if (isDateInput() || isTimeInput() || isListInput() || isDateTimeInput())
		{
			hint = 2;
		}

		int iOffset = super.getButtonWidth(hint);

		// The button width is capped at the field height; for example, width 40 and height 30 give
		// 30.
		return iOffset > getHeight() ? getHeight() : iOffset;

	}
	@Override
	public app.geom.Point2 getPreferredSize()
	{
		app.geom.Point2 psize = super.getPreferredSize();
		// The preferred width is replaced by the width of the button rectangle alone.
		psize.posX = getState().width();
		return psize;

	}	 
	public boolean stay = false;


	/** Reloads the button's items: it holds no choice list, so it only redraws. */
	public void reloadItems() { refresh(); }
}
