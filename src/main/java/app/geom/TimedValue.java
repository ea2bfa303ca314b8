/*
 * A count over a start and end time, all zero by default.
 */
package app.geom;

public class TimedValue
{
    public long startTime = 0;
    public long endTime = 0;
    public int count = 0;

}
