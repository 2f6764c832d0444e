/*
 * Provides a native-backed source of suspend and resume events that passes each event on to the
 * registered listeners. init and destroy are native and come from the library pm, which is loaded
 * when the class initializes. onPowerSuspend and onPowerResume are public entry points that log
 * the event and then call every listener in registration order. All callers share the listener
 * list through the single instance.
 */
package com.alroza.utility.os.power;

import com.alroza.utility.Logger;

import java.util.concurrent.CopyOnWriteArrayList;

public class PowerManagement implements HibernateResumable
{
    /**
     * Each dispatch walks a snapshot, so a listener may register or unregister, even itself, while
     * an event is delivered.
     */
    private CopyOnWriteArrayList<PowerEventListener> listeners = new CopyOnWriteArrayList<PowerEventListener>();
    private volatile static PowerManagement instance = null;

    static
    {
        System.loadLibrary("pm");
    }

    @Override
    public native boolean init();

    @Override
    public native boolean destroy();

    private PowerManagement()
    {
    }

    public static PowerManagement getInstance()
    {
        PowerManagement result = instance;
        if (result != null)
        {
            return result;
        }

        synchronized (PowerManagement.class)
        {
            if (instance == null)
            {
                instance = new PowerManagement();
            }
            return instance;
        }
    }

    @Override
    public void register(PowerEventListener listener)
    {
        // A listener already present, judged by equals, is not added again, so it receives each
        // event only once.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void onPowerSuspend()
    {
        Logger.println("on power Suspend");
        // An exception thrown by one listener leaves this method, so listeners after it do not
        // receive that event.
        for (PowerEventListener listener : listeners)
        {
            listener.onPowerSuspend();
        }
    }

    public void onPowerResume()
    {
        Logger.println("on power resume");
        for (PowerEventListener listener : listeners)
        {
            listener.onPowerResume();
        }
    }

    @Override
    public void unregister(PowerEventListener listener)
    {
        listeners.remove(listener);
    }
}
