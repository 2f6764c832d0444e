/*
 * Provides Windows hibernation entirely through native methods from the library named hibernate,
 * with one shared, lazily created instance.
 */
package com.alroza.utility.os.power;

public class HibernateWin implements Hibernate
{
    private volatile static HibernateWin instance;

    static
    {
        // Runs when the class is initialized, so a library that cannot be loaded makes class
        // initialization fail before getInstance can return anything.
        System.loadLibrary("hibernate");
    }

    public static HibernateWin getInstance()
    {
        HibernateWin result = instance;
        if (result != null)
        {
            return result;
        }

        synchronized (HibernateWin.class)
        {
            if (instance == null)
            {
                instance = new HibernateWin();
            }
            return instance;
        }
    }

    private HibernateWin()
    {
    }

    @Override
    public native boolean supported();

    @Override
    public native boolean enter(long delayMilliSec);

    @Override
    public native boolean enable();

    @Override
    public native boolean disable();

    @Override
    public native boolean isEnabled();
}
