/*
 * Reports whether the Windows firewall is on by running ./bin/firewallStatus.cmd and checking that
 * its joined output contains "State" followed somewhere later by "ON". The whole output is read
 * and the process destroyed before the text is tested.
 */
package com.alroza.utility.os.power;

import com.alroza.utility.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class QueryFirewallStatusWin implements QueryFirewallStatus
{
    /**
     * Volatile backing field for the double-checked, lazily created singleton returned by
     * getInstance.
     */
    private volatile static QueryFirewallStatusWin instance;

    public static QueryFirewallStatusWin getInstance()
    {
        QueryFirewallStatusWin result = instance;
        if (result != null)
        {
            return result;
        }

        synchronized (QueryFirewallStatusWin.class)
        {
            if (instance == null)
            {
                instance = new QueryFirewallStatusWin();
            }
            return instance;
        }
    }

    @Override
    public boolean invoke()
    {
        try
        {
            String cmd = "./bin/firewallStatus.cmd";
            final Process process = Runtime.getRuntime().exec(cmd);
            InputStreamReader isrNormal = new InputStreamReader(process.getInputStream());
            BufferedReader brNormal = new BufferedReader(isrNormal);

            String resultNormal = "";
            String lineNormal = "";

            while ((lineNormal = brNormal.readLine()) != null)
            {
                // Lines are joined with no newline between them, so the two searches below can
                // span what were separate lines.
                resultNormal += lineNormal;
            }
            brNormal.close();
            process.destroy();

            // Two-step search: the first "State" is found, then "ON" is searched from that
            // position onward; if either search fails, the index is negative.
            int isRunning = resultNormal.indexOf("State");
            if (isRunning >= 0)
            {
                isRunning = resultNormal.indexOf("ON", isRunning);
            }

            // Example: "State ON" puts State at 0 and ON at 6, giving true, while output without
            // "State" stays at -1 and gives false; the ON may appear anywhere after the first
            // State.
            if (isRunning < 0)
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
