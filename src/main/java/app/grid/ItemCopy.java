/*
 * A ControlBase that adds no behaviour: both constructors and readFrom pass directly to the
 * superclass.
 */
package app.grid;

import app.text2.BinaryReader;
import app.draw.Context2;

public class ItemCopy extends ControlBase
{
    public ItemCopy(final ItemCopy itemCopy) {
        super(itemCopy);
    }
    
    public ItemCopy(final Context2 context2) {
        super(context2);
    }
    
    @Override
    public void readFrom(final BinaryReader binaryReader) {
        super.readFrom(binaryReader);
    }
}
