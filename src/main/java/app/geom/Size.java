package app.geom;

/**
 * A plain width and height pair, set only by the constructor.
 */
public class Size
{
    public int width = 0;
    public int height = 0;
    /** a measured value in fractional units, as CanvasDrawer.getMetrics fills it */
    public double sizeD = 0;

    public Size()
    {
        this(0, 0);
    }

    public Size(int w, int h)
    {
        width = w;
        height = h;
    }

}
