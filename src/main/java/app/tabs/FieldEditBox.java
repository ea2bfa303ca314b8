/*
 * Edit box control with type 17 that draws a drop-down button and keeps its text clear of it. When
 * a rule is set and an edit layer is active, exporting applies that rule to each
 * separator-delimited piece of the text.
 */
package app.tabs;

import com.calralix.core.def.CProfile;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.VData;
import app.query.ButtonImages;
import app.query.Rule;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import app.text2.TextHelper;
import app.draw.CanvasDrawer;
import app.layout.ImageBuffer;
import app.layout.RectBox;

public class FieldEditBox extends DocumentHost
{
	public FieldEditBox(FieldEditBox source)
	{
		super(source);
	}

	@Override
	public void readState(BinaryReader in)
	{
		super.readState(in);
	}

	@Override
	public boolean validate(boolean flag)
	{
		return super.validate(flag);
	}

	public FieldEditBox()
	{
	}

	@Override
	public boolean isOptionEnabled()
	{
		// Enabled when bit value 2 of the options is set.
		return(getOptions()&2)!=0;
	}

	@Override
	public boolean setValue(String s,boolean flag)
	{
		// A box that is not editable reports error 256 and leaves its value unchanged.
		if(!isEditable())
		{
			raiseError(256);
			return false;
		}
		boolean success=super.setValue(s,flag);
		// Export runs when flag is false or immediate update is on; otherwise only the base store
		// happens here.
		if(!flag||isImmediateUpdate())
		{
			exportText();
		}
		return success;
	}

	@Override
	public void draw(CanvasDrawer g,RectBox boundsRect)
	{
		super.drawBody(g);
		if(!getForm().isShown(this))
			return;

		if(!getForm().showsButton(this))
			return;

		RectBox b=getButtonRect();

		// Profile button image 0 is used when present; otherwise a styled control is drawn in its
		// place.
		ImageBuffer img=CProfile.GetButtonImage(0);
		if(img!=null)
		{
			img.drawTo(g,adjustRect(b));
		}
		else
		{
			ButtonImages.drawControl(g,getForm().getStyle(),b,1);
		}
	}

	@Override
	public void rebuildChoices()
	{
		// The dialog is refreshed before the choices are refilled, then given the new list.
		if(choiceDialog!=null)
		{
			choiceDialog.refresh();
		}
		fillChoices();
		if(choiceDialog!=null)
		{
			choiceDialog.setItems(choices);
		}
	}

	@Override
	public VData getData()
	{
		return super.getData();
	}

	@Override
	public RectBox getTextRect(boolean flag)
	{
		RectBox rc=super.getContentBounds(flag);
		if(getForm().showsButton(this))
		{
			// Leave room for the drop-down button on the right.
			rc.growRight(-(getRowHeight()*3/4));
		}
		return rc;
	}

	@Override
	public void recalculate()
	{
		super.recalculate();
	}

	@Override
	public void invalidateLayout()
	{
		super.invalidateLayout();
	}

	@Override
	public int getType()
	{
		return 17;
	}

	@Override
	public void clearName(int controlStyle)
	{
		super.clearName(controlStyle);
	}

	@Override
	public boolean exportText()
	{
		if(!hasRule())
		{
			return super.exportText();
		}
		if(!isActive()||editLayer==null)
		{
			return super.exportText();
		}

		Rule R=getRule(true);
		CStringArray tag=new CStringArray();
		CStringArray odbc=new CStringArray();

		// Separators become tabs before splitting: with separator ";", the text "a;b" yields "a"
		// and "b", each passed through the rule, and the results are rejoined with ";" into the
		// edit widget.
		TextHelper.split(StringUtil.replaceLiteral(getRawText(),separator,"\t"),odbc,'\t');
		for(int i=0;i<odbc.getCount();i++)
		{
			tag.appendElement(R.apply(odbc.getAt(i)));
		}
		editLayer.editWidget.setTextR(TextHelper.join(tag,separator));

		return true;
	}
}
