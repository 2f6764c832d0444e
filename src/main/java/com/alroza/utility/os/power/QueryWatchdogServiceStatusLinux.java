/*
 * Reports whether the watchdog service runs on Linux by executing ./bin/watchdogServiceStatus.sh
 * and looking for "(running)" in its standard output. The whole output is read and the process
 * destroyed before the text is tested.
 */
package com.alroza.utility.os.power;

import com.alroza.utility.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class QueryWatchdogServiceStatusLinux implements QueryWatchdogServiceStatus
{
    /**
     * Volatile backing field for the double-checked, lazily created singleton returned by
     * getInstance.
     */
    private volatile static QueryWatchdogServiceStatusLinux instance;

    public static QueryWatchdogServiceStatusLinux getInstance()
    {
        QueryWatchdogServiceStatusLinux result = instance;
        if (result != null)
        {
            return result;
        }

        synchronized (QueryWatchdogServiceStatusLinux.class)
        {
            if (instance == null)
            {
                instance = new QueryWatchdogServiceStatusLinux();
            }
            return instance;
        }
    }

    @Override
    public boolean invoke()
    {
        try
        {
            String cmd = "./bin/watchdogServiceStatus.sh";
            // Relative path, resolved against the working directory; a launch failure goes to the
            // catch and yields false.
            final Process process = Runtime.getRuntime().exec(cmd);
            InputStreamReader isrNormal = new InputStreamReader(process.getInputStream());
            BufferedReader brNormal = new BufferedReader(isrNormal);

            String resultNormal = "";
            String lineNormal = "";

            while ((lineNormal = brNormal.readLine()) != null)
            {
                // Lines are joined with no newline between them, and the search runs on this one
                // string.
                resultNormal += lineNormal;
            }
            brNormal.close();
            process.destroy();

            String isRunning = "(running)";
            // Case-sensitive match that includes the parentheses, so the bare word running without
            // them gives false.
            if (!resultNormal.contains(isRunning))
                return false;
            else
                return true;
        }
        catch (Exception e)
        {
            // Any exception from launching or reading is logged at the WRONG level, and the method
            // reports the service as not running.
            Logger.println(Logger.LEVEL_WRONG, "invoke query watchdog service status fail: " + e.getMessage());
        }

        return false;
    }
}
