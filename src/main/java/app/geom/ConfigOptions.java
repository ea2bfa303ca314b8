/*
 * Plain option holder; priority and version start at -1, the booleans false and retryCount 0.
 */
package app.geom;

public class ConfigOptions
{
    public String label;
    public String description;
    public String path;
    public int priority = -1;
    public boolean enabled = false;
    public boolean hidden = false;
    public int retryCount = 0;
    public int version = -1;
    public boolean cached = false;

}
