/*
 * Defines a source of power events: init and destroy bracket its lifetime, and listeners are added
 * or removed to receive suspend and resume callbacks; the fallback instance reports failure and
 * ignores listeners.
 */
package com.alroza.utility.os.power;

public interface HibernateResumable
{
    public static HibernateResumable dummy = new HibernateResumable()
    {
        @Override
        public boolean init()
        {
            return false;
        }

        @Override
        public boolean destroy()
        {
            return false;
        }

        @Override
        public void register(PowerEventListener listener)
        {
        }

        @Override
        public void unregister(PowerEventListener listener)
        {
        }
    };

    public boolean init();

    public boolean destroy();

    public void register(PowerEventListener listener);

    public void unregister(PowerEventListener listener);
}
