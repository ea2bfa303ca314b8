/*
 * A push-style item that shows itself pressed while a press is held inside its state rectangle,
 * and on release tries to activate the cell named by its target and then fires its action.
 * onPressStart sets engaged only when the press lands in getStateRect. onDrag keeps engaged in
 * step with whether the pointer is still inside. onReleaseCheck clears engaged and runs canPress
 * then fireAction only if it was still set. paint passes engaged to the control drawing, so each
 * change of the flag is followed by an invalidate of the state rectangle.
 */
package app.tabs;

import app.common.Point2;
import app.draw.CanvasDrawer;
import app.layout.RectBox;
import app.query.ButtonImages;
import app.text2.BinaryReader;

public class  PressButton extends  TextItem
{


	public PressButton()
	{

		engaged = false;
	}
	@Override
	public int onPressStart(Point2 pLoc)
	{
		if (!isRunMode())
			return 0;

		if (!isEnabled())
			return 0;

		if (!isShown())
			return 0;

		if (!canInteract())
			return 0;

		if (!(getOwner().isVisible(this)))
			return 0;

		RectBox bState = getStateRect();

		// A press outside the state rectangle returns 2 rather than 0 and leaves engaged false.
		if (!bState.containsPoint(pLoc))
			return 2;

		engaged = true;
		invalidate(bState);
		return 6;
	}
	@Override
	public void paint(CanvasDrawer canvas, RectBox bClip)
	{
		super.paint(canvas, bClip);
		
		if (!(getOwner().isVisible(this)))
			return;		
		
		layoutText();

		boolean heedExport = getOwner().isDefault(this);
		RectBox bState = getStateRect();

		// The style index works out to 14 when the owner reports this item as its default, and to
		// 10 otherwise.
		ButtonImages.drawControlItem(canvas, getOwner().getStyle(), bState, heedExport?4*3+2:4*2+2, engaged);
		drawContent(canvas);

		return;

	}
	public PressButton(PressButton src_p)
	{
		super(src_p);
		engaged = src_p.engaged;
	}
	@Override
	public void readState(BinaryReader input_p)
	{   
		super.readState(input_p);
		return;
	}
	@Override
	public int onReleaseCheck(Point2 pLoc)
	{

		if (!isRunMode())
			return 0;

		if (!isEnabled())
			return 0;

		if (!isShown())
			return 0;

		if (!canInteract())
			return 0;

		if (!(getOwner().isVisible(this)))
			return 0;

		if (engaged)
		{
			engaged = false;
			invalidate(getStateRect());

			// The result of canPress is not checked, so fireAction runs even when no target cell
			// is found or activation returns false.
			canPress();
			fireAction();
		}

		return 0;

	}
	@Override
	public boolean canPress()
	{
		Cell cTarget = null;
		cTarget = getOwner().findCell(getTarget());

		if (cTarget == null)
			return false;

		return getOwner().activate(cTarget);

	}
	@Override
	public int getType()
	{
			return 18;
	}
	@Override
	public RectBox getContentBounds(boolean bSpacing)
	{
		RectBox bound = super.getContentBounds(bSpacing);

		// This pulls the right edge in by getOffset(), so content does not run under the button
		// area.
		bound.growRight(-getOffset());

		return bound;

	}
	@Override
	public int onDrag(Point2 pLoc)
	{
		if (!isRunMode())
			return 0;

		if (!(getCoreView().IsDragging()))
			return 0;

		if (!(getOwner().isVisible(this)))
			return 0;	
		RectBox bState = getStateRect();
		boolean nowCaptured = bState.containsPoint(pLoc);

		if (engaged != nowCaptured)
		{
			engaged = nowCaptured;
			invalidate(bState);
		}

		return 6;

	}
	@Override
	public boolean isToggle()
	{
		return true;
	}
	@Override
	public boolean isEnabled()
	{
		// Outside run mode the item always counts as enabled; in run mode it also needs a width
		// and height of at least 1.
		if (!isRunMode())
			return true;

		if (!isShown())
			return false;

		if (isReadOnly())
			return false;

		if (isDisabled())
			return false;

		if ((getWidth() < 1) || (getHeight() < 1))
			return false;

		return true;

	}

	 
	/**
	 * This is true only from a press inside the state rectangle until the next release, and drags
	 * can switch it either way.
	 */
	private boolean engaged;

	public RectBox getStateRect()
	{

		return getCurrentState();
	}
}
