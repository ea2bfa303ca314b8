/*
 * Control with type code 54, which GroupObject.findChildAt skips; after the base read, it passes
 * the stream to a new FlagReader.
 */
package app.tabs;

import app.grid.ControlBase;
import app.draw.Context2;
import app.text2.BinaryReader;
import app.geom.FlagReader;

public class DrawObject extends ControlBase
{
public DrawObject(DrawObject src)
{
super(src);
}

public DrawObject(Context2 d)
{
super(d);
}

@Override
public void readFrom(BinaryReader in)
{
super.readFrom(in);
FlagReader rd=new FlagReader();
rd.applyFlags(in);
}

@Override
public int getTypeCode()
{
return 54;
}
}
