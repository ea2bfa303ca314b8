/*
 * A start and end pair of longs, both zero by default.
 */
package app.geom;

public class LongRange
{
    public long start = 0;
    public long end = 0;

}
