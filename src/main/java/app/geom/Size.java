package app.geom;

/**
 * A plain width and height pair, set only by the constructor.
 */
public class Size
{
    public int width = 0;
    public int height = 0;

    public Size(int w, int h)
    {
        width = w;
        height = h;
    }

}
