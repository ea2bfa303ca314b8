/*
 * Positions, kind, level, time, texts and parent and child indexes for a record; the indexes start
 * at -1 and the rest at zero or null.
 */
package app.geom;

public class RecordState
{
    public int startPos = 0;
    public int endPos = 0;
    public int kind = 0;
    public int level = 0;
    public long timestamp = 0;
    public String title = null;
    public String summary = null;
    public int parentIndex = -1;
    public int childIndex = -1;

    public RecordState()
    {
    }

    /**
     * Copies all nine fields; title and summary share the other's string references, which is
     * harmless because strings are immutable.
     */
    public RecordState(RecordState other)
    {
        startPos = other.startPos;
        endPos = other.endPos;
        timestamp = other.timestamp;
        kind = other.kind;
        level = other.level;
        parentIndex = other.parentIndex;
        childIndex = other.childIndex;
        title = other.title;
        summary = other.summary;
    }

}
