/*
 * Adds nothing to ItemCopy: both constructors and readFrom only delegate to the superclass.
 */
package app.grid;

import app.draw.Context2;
import app.text2.BinaryReader;

public class CurveShape
  extends ItemCopy
{
  public CurveShape(CurveShape shape)
  {
    super(shape);
  }
  
  public CurveShape(Context2 context)
  {
    super(context);
  }
  
  @Override
  public void readFrom(BinaryReader r)
  {
    super.readFrom(r);
  }
}
