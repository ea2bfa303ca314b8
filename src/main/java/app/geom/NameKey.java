/*
 * Display name with a key; equality and hash use only the key, two null keys are equal, and
 * matchesKey throws for a null argument.
 */
package app.geom;

public class NameKey
{
    public String displayName;
    public String key;

    public boolean matchesKey(String value)
    {
        return value.equals(key);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof NameKey))
            return false;
        String other = ((NameKey)obj).key;
        return other == null ? key == null : other.equals(key);
    }

    @Override
    public int hashCode()
    {
        return key == null ? 0 : key.hashCode();
    }

}
