/*
 * Both constructors delegate to ControlBase; readFrom reads the base fields and then passes the
 * same reader to a new OutputEncoder.
 */
package app.grid;

import app.draw.Context2;
import app.text2.BinaryReader;

public class GroupShape
  extends ControlBase
{
  public GroupShape(GroupShape shape)
  {
    super(shape);
  }
  
  public GroupShape(Context2 context)
  {
    super(context);
  }
  
  @Override
  public void readFrom(BinaryReader r)
  {
    super.readFrom(r);
    new OutputEncoder().encode(r);
  }
}
