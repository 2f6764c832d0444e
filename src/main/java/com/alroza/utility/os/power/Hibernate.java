/*
 * Declares the hibernation operations each platform supplies: a support check, an enabled check,
 * enable and disable toggles, and entering hibernation after a delay, plus a fallback instance
 * that answers false to every call.
 */
package com.alroza.utility.os.power;

public interface Hibernate
{
    /**
     * Fallback that performs nothing; every call, including enter, returns false.
     */
    public static Hibernate dummy = new Hibernate()
    {
        @Override
        public boolean supported()
        {
            return false;
        }

        @Override
        public boolean isEnabled()
        {
            return false;
        }

        @Override
        public boolean enter(long delayMilliSec)
        {
            return false;
        }

        @Override
        public boolean enable()
        {
            return false;
        }

        @Override
        public boolean disable()
        {
            return false;
        }
    };

    public boolean supported();

    public boolean enter(long delayMilliSec);

    public boolean enable();

    public boolean disable();

    public boolean isEnabled();
}
