/*
 * Reports whether the watchdog service is loaded under macOS by executing
 * ./bin/watchdogServiceStatus.sh and searching its standard output for a fixed plist name. The
 * whole output is read and the process destroyed before the text is tested.
 */
package com.alroza.utility.os.power;

import com.alroza.utility.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class QueryWatchdogServiceStatusMacOSX implements QueryWatchdogServiceStatus
{
    /**
     * Volatile backing field for the double-checked, lazily created singleton returned by
     * getInstance.
     */
    private volatile static QueryWatchdogServiceStatusMacOSX instance;

    public static QueryWatchdogServiceStatusMacOSX getInstance()
    {
        QueryWatchdogServiceStatusMacOSX result = instance;
        if (result != null)
        {
            return result;
        }

        synchronized (QueryWatchdogServiceStatusMacOSX.class)
        {
            if (instance == null)
            {
                instance = new QueryWatchdogServiceStatusMacOSX();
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

            String isRunning = "com.cps.ppbwd.plist";
            // Presence of the name anywhere in the output counts as running; the method reads no
            // further status from that line.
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
