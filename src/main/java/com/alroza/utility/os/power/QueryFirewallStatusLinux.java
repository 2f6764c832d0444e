/*
 * Reports whether the firewall is active on Linux by running ./bin/firewallStatus.sh and looking
 * for "Status: active" in its standard output. The whole output is read before the process is
 * destroyed and the text is tested.
 */
package com.alroza.utility.os.power;

import com.alroza.utility.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class QueryFirewallStatusLinux implements QueryFirewallStatus
{
    /**
     * Volatile backing field for the double-checked, lazily created singleton returned by
     * getInstance.
     */
    private volatile static QueryFirewallStatusLinux instance;

    public static QueryFirewallStatusLinux getInstance()
    {
        QueryFirewallStatusLinux result = instance;
        if (result != null)
        {
            return result;
        }

        synchronized (QueryFirewallStatusLinux.class)
        {
            if (instance == null)
            {
                instance = new QueryFirewallStatusLinux();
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

            String isRunning = "Status: active";
            // Case-sensitive match: "status: active" and "Status: inactive" both give false.
            if (!resultNormal.contains(isRunning))
                return false;
            else
                return true;
        }
        catch (Exception e)
        {
            // Any exception from launching or reading is logged at the WRONG level, and the method
            // reports the firewall as not active.
            Logger.println(Logger.LEVEL_WRONG, "invoke query firewall status fail: " + e.getMessage());
        }

        return false;
    }
}
