/*
 * Times, size, eight byte flags and a label, with copyFrom overwriting every field from another
 * record.
 */
package app.geom;

public class StatusRecord
{
    public long startTime = 0;
    public long endTime = 0;
    public long createdAt = 0;
    public long updatedAt = 0;
    public long size = 0;
    public byte flagA = 0;
    public byte flagB = 0;
    public byte flagC = 0;
    public byte flagD = 0;
    public byte flagE = 0;
    public byte flagF = 0;
    public byte flagG = 0;
    public byte flagH = 0;
    public String label = null;

    /**
     * A null source leaves this record unchanged instead of throwing; all fourteen fields are
     * copied, and the label reference is shared.
     */
    public void copyFrom(StatusRecord other)
    {
        if (other == null)
            return;
        startTime = other.startTime ;
        endTime = other.endTime ;
        createdAt = other.createdAt ;
        updatedAt = other.updatedAt ;
        size = other.size ;
        flagA = other.flagA ;
        flagB = other.flagB ;
        flagC = other.flagC ;
        flagD = other.flagD ;
        flagE = other.flagE ;
        flagF = other.flagF ;
        flagG = other.flagG ;
        flagH = other.flagH ;
        label = other.label ;
    }

}
