/*
 * Drives Linux hibernation through a helper script, ./bin/hibernate.sh, which is resolved against
 * the working directory. supported first reads /sys/power/state and requires the word disk there,
 * then runs the script with the argument support and accepts only exit code 0 within 60 seconds;
 * isEnabled returns that same answer. enter schedules the script to run after the given delay and
 * returns at once. enable and disable do nothing and report false.
 */
package com.alroza.utility.os.power;

import com.alroza.utility.Logger;
import com.alroza.utility.Timer;
import com.alroza.utility.TimerTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class HibernateLinux implements Hibernate
{
    /**
     * Volatile backing field for the double-checked, lazily created singleton returned by
     * getInstance.
     */
    private volatile static HibernateLinux instance;

    public static HibernateLinux getInstance()
    {
        HibernateLinux result = instance;
        if (result != null)
        {
            return result;
        }

        synchronized (HibernateLinux.class)
        {
            if (instance == null)
            {
                instance = new HibernateLinux();
            }
            return instance;
        }
    }

    private HibernateLinux()
    {
    }

    @Override
    public boolean disable()
    {
        return false;
    }

    @Override
    public boolean enable()
    {
        return false;
    }

    @Override
    public boolean enter(long delayMilliSec)
    {
        // A new Timer is created on every call, so repeated calls schedule independent runs; the
        // returned true only means the task was scheduled, not that the script ran.
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                try
                {
                    // Launch failures are logged inside the task, after enter has already returned
                    // true.
                    Runtime.getRuntime().exec("./bin/hibernate.sh");
                }
                catch (IOException e)
                {
                    Logger.println(e);
                }
            }
        };
        timer.schedule(timerTask, delayMilliSec);
        return true;
    }

    @Override
    public boolean isEnabled()
    {
        return supported();
    }

    @Override
    public boolean supported()
    {
        try
        {
            // Checks the kernel's list of supported sleep states first; if "disk" is absent, the
            // method reports no support without running the script.
            Process process = Runtime.getRuntime().exec("cat /sys/power/state");
            if (process == null)
                return false;

            BufferedInputStream bis = new BufferedInputStream(process.getInputStream());
            StringBuffer sb = new StringBuffer();
            int c;
            // Each byte is cast straight to a char, which is enough for the lowercase search for
            // "disk" that follows.
            while ((c = bis.read()) != -1)
                sb.append((char) c);
            Logger.println("Read hibernate support finish: " + sb.toString());
            if (sb.toString().toLowerCase().indexOf("disk") == -1)
                return false;

            String cmd = "./bin/hibernate.sh support";
            process = Runtime.getRuntime().exec(cmd);
            if (process == null)
                return false;

            // Waits at most 60 seconds; on timeout the process is destroyed and support is denied.
            boolean result = process.waitFor(60, TimeUnit.SECONDS);
            if (result == false)
            {
                process.destroy();
                return false;
            }

            int exitValue = process.exitValue();
            Logger.println("hibernate support value:" + exitValue);
            // Only exit code 0 counts as supported; any other code returns false.
            if (exitValue != 0)
                return false;
            return true;
        }
        catch (IOException e)
        {
            Logger.println(e);
            return false;
        }
        catch (InterruptedException e)
        {
            Logger.println(e);
            return false;
        }
    }
}
