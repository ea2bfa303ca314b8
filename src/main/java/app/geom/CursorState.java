/*
 * Position plus a TextPosition; the copy constructor copies into this instance's own TextPosition
 * instead of sharing the other's.
 */
package app.geom;

import app.query.TextPosition;

public class CursorState
{
    public int position = 0;
    public TextPosition cursor = new TextPosition();

    public CursorState()
    {
    }

    public CursorState(CursorState other)
    {
        position = other.position;
        cursor.copyFrom(other.cursor);
    }

}
