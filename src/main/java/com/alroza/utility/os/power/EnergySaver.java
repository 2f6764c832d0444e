/*
 * Defines three automatic-shutdown threshold queries and one call that clears them all, using
 * DISABLED (-1) as the value for an unset threshold, plus a fallback instance for platforms
 * without support.
 */
package com.alroza.utility.os.power;

public interface EnergySaver
{
    public int DISABLED = -1;
    public int ZERO = 0;

    /**
     * Fallback that does nothing: every threshold reads as DISABLED, and disabling reports success
     * without running anything.
     */
    public static EnergySaver dummy = new EnergySaver()
    {
        @Override
        public int getShutdownAfterPowerFailure()
        {
            return DISABLED;
        }

        @Override
        public int getShutdownAtRemainingRuntime()
        {
            return DISABLED;
        }

        @Override
        public int getShutdownAtBatteryCapacity()
        {
            return DISABLED;
        }

        @Override
        public boolean disableAllOption()
        {
            return true;
        }
    };

    public int getShutdownAfterPowerFailure();

    public int getShutdownAtRemainingRuntime();

    public int getShutdownAtBatteryCapacity();

    public boolean disableAllOption();
}
