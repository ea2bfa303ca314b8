/*
 * A sort-column view variant that reports type code 25 and otherwise uses the superclass's copy
 * and state-reading behaviour.
 */
package app.tabs;

import app.text2.BinaryReader;

public class CaptionElement extends SortColumnView
{
    public CaptionElement(final CaptionElement obj) {
        super(obj);
    }
    
    public CaptionElement() {
    }
    
    @Override
    public int getType() {
        return 25;
    }
    
    @Override
    public void readState(final BinaryReader binaryReader) {
        super.readState(binaryReader);
    }
}
