package app.geom;

public class NameKey
{
    public String displayName;
    public String key;

    public boolean matchesKey(String value)
    {
        return value.equals(key);
    }

    /**
     * Compares by key only; displayName plays no part.
     */
    @Override
    public boolean equals(Object obj)
    {
        return ((NameKey)obj).key.equals(key);
    }

}
