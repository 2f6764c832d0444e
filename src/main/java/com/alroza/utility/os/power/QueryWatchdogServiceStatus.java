/*
 * Defines a single yes-or-no check of whether the watchdog service is running, plus a fallback
 * that always answers false.
 */
package com.alroza.utility.os.power;

public interface QueryWatchdogServiceStatus
{
    public static QueryWatchdogServiceStatus dummy = new QueryWatchdogServiceStatus()
    {
        @Override
        public boolean invoke()
        {
            return false;
        }
    };

    public boolean invoke();
}
