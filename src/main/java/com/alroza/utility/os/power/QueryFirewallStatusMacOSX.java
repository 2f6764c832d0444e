/*
 * Reports whether the firewall is on under macOS by running ./bin/firewallStatus.sh and searching
 * its standard output for "State = 1". The whole output is read and the process destroyed before
 * the text is tested.
 */
package com.alroza.utility.os.power;

import com.alroza.utility.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class QueryFirewallStatusMacOSX implements QueryFirewallStatus
{
    /**
     * Volatile backing field for the double-checked, lazily created singleton returned by
     * getInstance.
     */
    private volatile static QueryFirewallStatusMacOSX instance;

    public static QueryFirewallStatusMacOSX getInstance()
    {
        QueryFirewallStatusMacOSX result = instance;
        if (result != null)
        {
            return result;
        }

        synchronized (QueryFirewallStatusMacOSX.class)
        {
            if (instance == null)
            {
                instance = new QueryFirewallStatusMacOSX();
            }
            return instance;
        }
    }

    @Override
    public boolean invoke()
    {
        try
        {
            String cmd = "./bin/firewallStatus.sh";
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

            String isRunning = "State = 1";
            // Exact match including spaces: "State = 1" gives true, while "State = 0" or "State=1"
            // gives false.
            if (!resultNormal.contains(isRunning))
                return false;
            else
                return true;
        }
        catch (Exception e)
        {
            // Any exception from launching or reading is logged at the WRONG level, and the method
            // reports the firewall as off.
            Logger.println(Logger.LEVEL_WRONG, "invoke query firewall status fail: " + e.getMessage());
        }

        return false;
    }
}
