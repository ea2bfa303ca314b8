/*
 * A shape with type code 40. After the base fields, readFrom reads a position and a
 * length-prefixed character block, rejecting a negative length. The characters are read in chunks
 * of at most 1024 into one reused buffer and are not kept.
 */
package app.grid;

import app.draw.Context2;
import app.geom.Point2;
import app.text2.BinaryReader;
import com.calralix.core.io.CIO;

public class TextShape
  extends ControlBase
{
  public TextShape(TextShape shape)
  {
    super(shape);
  }
  
  public TextShape(Context2 context)
  {
    super(context);
  }
  
  @Override
  public int getTypeCode()
  {
    return 40;
  }
  
  @Override
  public void readFrom(BinaryReader r)
  {
    super.readFrom(r);
    
    Point2 pos = new Point2();
    CIO.Serialize(r, pos);
    int length = r.readInt();
    if (length < 0)
      throw new IllegalArgumentException("Invalid text length: " + length);
    char[] text = new char[Math.min(length, 1024)];
    for (int remaining = length; remaining > 0; remaining -= text.length) {
      r.readChars(text, Math.min(remaining, text.length));
    }
  }
}
