/*
 * Lets a host activity run named custom events and supply custom views by control name.
 */
package com.calralix.core.jcore;

public interface LorsaNixActivityImpl {
    String RunCustom(String eventName, String elementNames);

    Object GetCustomView(String ctrlName, String params);
}
