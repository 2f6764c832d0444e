/*
 * Handles macOS hibernation: isEnabled parses the output of "pmset -g" for the hibernatemode
 * setting, enter runs ./bin/hibernate.sh after a delay through a scheduled task, and supported
 * always reports true. enable and disable perform nothing and return false. All callers share one
 * lazily created instance from getInstance.
 */
package com.alroza.utility.os.power;

import com.alroza.utility.Logger;
import com.alroza.utility.Timer;
import com.alroza.utility.TimerTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class HibernateMacOSX implements Hibernate
{
    private volatile static HibernateMacOSX instance;

    public static HibernateMacOSX getInstance()
    {
        HibernateMacOSX result = instance;
        if (result != null)
        {
            return result;
        }

        synchronized (HibernateMacOSX.class)
        {
            if (instance == null)
            {
                instance = new HibernateMacOSX();
            }
            return instance;
        }
    }

    private HibernateMacOSX()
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
        // Each call creates its own Timer and returns true as soon as the task is scheduled,
        // whatever happens when the script later runs.
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                try
                {
                    // Traced before the launch, so the log shows the attempt even if exec then
                    // throws.
                    Logger.println(Logger.LEVEL_TRACE, "hibernate.sh is invoking.");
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
        // A hibernatemode line is expected to split into exactly two fields, the name and its
        // number.
        int modeSize = 2;
        int valueIndex = 1;

        // Hibernation counts as enabled only when hibernatemode is 25.

        Runtime rt = Runtime.getRuntime();
        Process proc = null;
        try
        {
            proc = rt.exec("pmset -g");
            InputStream stdin = proc.getInputStream();
            InputStreamReader isr = new InputStreamReader(stdin);
            BufferedReader br = new BufferedReader(isr);

            String line = null;

            while ((line = br.readLine()) != null)
            {
                // Matched case-insensitively as a substring, so any line that mentions
                // hibernatemode is examined.
                if (!line.toLowerCase().contains("hibernatemode"))
                {
                    continue;
                }

                String[] result = line.trim().split("\\s+");
                // Lines with a different field count, and values that fail to parse, are ignored
                // silently and the scan moves on.
                if (result.length == modeSize)
                {
                    try
                    {
                        int hibernatemodeValue = Integer.valueOf(result[valueIndex]);
                        // The first parsed value other than 25 ends the scan with false, while 25
                        // lets the scan continue: "hibernatemode 3" returns false, and
                        // "hibernatemode 25" alone falls through to true.
                        if (hibernatemodeValue != 25)
                        {
                            return false;
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }
        catch (IOException e)
        {
            Logger.println(e);
        }
        finally
        {
            // Destroys the pmset process on every path out of the try, including the early false
            // return.
            if (proc != null)
                proc.destroy();
        }
        // Reached when no line contradicts, so missing hibernatemode lines, unparsable values or
        // an IOException from pmset all yield true.
        return true;
    }

    @Override
    public boolean supported()
    {
        return true;
    }
}
