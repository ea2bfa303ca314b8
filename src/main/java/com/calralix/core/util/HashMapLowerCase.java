/*
 * Lowercases keys on put, so getIgnoreCase finds them in any case; plain get does not lowercase
 * its argument.
 */
package com.calralix.core.util;

import java.util.HashMap;

public class HashMapLowerCase extends HashMap<String, Integer>
{
    public Integer getIgnoreCase(String name)
    {
        return super.get(name.toLowerCase());
    }

    @Override
    public Integer put(String name, Integer val)
    {
        return super.put(name.toLowerCase(), val);
    }

}
