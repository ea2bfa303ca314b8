/*
 * A name paired with a long timestamp, both set at construction.
 */
package app.geom;

public class TimestampedName
{
    public long timestamp;
    public String name;

    public TimestampedName(long time, String title)
    {
        timestamp = time;
        name = title;
    }

}
