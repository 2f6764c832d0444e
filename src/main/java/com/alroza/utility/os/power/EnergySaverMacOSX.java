/*
 * Reads and clears macOS UPS shutdown thresholds by running the pmset command and parsing its text
 * output. Each getter calls getValue, which runs "pmset -g ups" and returns the third field of the
 * first line that mentions the option, has exactly three whitespace-separated fields and has "on"
 * as its middle field. The two time getters then multiply that value by 60, and the battery getter
 * returns it unchanged. disableAllOption issues one "pmset -u" call per option, with half-second
 * pauses between calls. All callers share one instance from getInstance, and it holds only
 * constant option names.
 */
package com.alroza.utility.os.power;

import com.alroza.utility.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class EnergySaverMacOSX implements EnergySaver
{
    private final String haltAfter = "haltafter";
    private final String haltRemain = "haltremain";
    private final String haltLevel = "haltlevel";
    private final String enableOption = "on";
    /**
     * Volatile so that a thread taking the unlocked path in getInstance sees a fully constructed
     * object.
     */
    private volatile static EnergySaverMacOSX instance;

    public static EnergySaverMacOSX getInstance()
    {
        // Reading the volatile field once into a local keeps the common path to a single read; the
        // lock is taken only while no instance exists, and the null check is repeated inside it so
        // two racing threads still create just one object.
        EnergySaverMacOSX result = instance;
        if (result != null)
        {
            return result;
        }

        synchronized (EnergySaverMacOSX.class)
        {
            if (instance == null)
            {
                instance = new EnergySaverMacOSX();
            }
            return instance;
        }
    }

    public int getShutdownAfterPowerFailure()
    {
        // Example: a parsed value of 5 becomes 300, while DISABLED is passed through unscaled so
        // the sentinel stays -1 instead of becoming -60.
        int value = getValue(haltAfter);
        if (value == EnergySaver.DISABLED)
            return EnergySaver.DISABLED;
        else
            return value * 60;
    }

    public int getShutdownAtRemainingRuntime()
    {
        int value = getValue(haltRemain);
        if (value == EnergySaver.DISABLED)
            return EnergySaver.DISABLED;
        else
            return value * 60;
    }

    public int getShutdownAtBatteryCapacity()
    {
        // Returned as parsed, without the factor of 60 that the two time thresholds use.
        int value = getValue(haltLevel);
        if (value == EnergySaver.DISABLED)
            return EnergySaver.DISABLED;
        else
            return value;
    }

    public boolean disableAllOption()
    {
        // Starts true and drops to false if any exec call throws; each of the three calls is still
        // attempted after an earlier one fails, and the result reflects only whether each command
        // could be launched, not its exit status.
        boolean result = true;
        Runtime rt = Runtime.getRuntime();
        try
        {
            rt.exec("pmset -u " + haltAfter + " " + -1);
        }
        catch (Exception e)
        {
            result = false;
            Logger.println(e);
        }

        try
        {
            // Half-second gap before the next pmset invocation; an interrupt here is swallowed and
            // the next call goes ahead.
            Thread.sleep(500L);
        }
        catch (Exception e)
        {
            // Such an exception is highly improbable, but just in case.
        }

        try
        {
            rt.exec("pmset -u " + haltRemain + " " + -1);
        }
        catch (Exception e)
        {
            result = false;
            Logger.println(e);
        }

        try
        {
            Thread.sleep(500L);
        }
        catch (Exception e)
        {
            // Such an exception is highly improbable, but just in case.
        }

        try
        {
            rt.exec("pmset -u " + haltLevel + " " + -1);
        }
        catch (Exception e)
        {
            result = false;
            Logger.println(e);
        }

        return result;
    }

    private int getValue(String option)
    {
        // Shape of an accepted line, for example "haltlevel on 20": three fields, where the middle
        // one must equal "on" and the last is parsed, so 20 would be returned.
        int optionLenth = 3;
        int enableIndex = 1;
        int valueIndex = 2;

        Runtime rt = Runtime.getRuntime();
        Process proc = null;
        try
        {
            proc = rt.exec("pmset -g ups");
            InputStream stdin = proc.getInputStream();
            InputStreamReader isr = new InputStreamReader(stdin);
            BufferedReader br = new BufferedReader(isr);

            String line = null;

            while ((line = br.readLine()) != null)
            {
                // The option names are lowercase and the line is lowercased, so matching ignores
                // case; it is a substring test, so the option need not be the first field.
                if (line.toLowerCase().contains(option))
                {
                    String[] result = line.trim().split("\\s+");
                    if (result.length == optionLenth)
                    {
                        try
                        {
                            // A line whose state field is not "on" is skipped and the scan
                            // continues; a non-numeric value is logged and the scan also continues
                            // to later lines.
                            if (result[enableIndex].toLowerCase().equals(enableOption))
                            {
                                int value = Integer.valueOf(result[valueIndex]).intValue();

                                // A zero value is treated as disabled.
                                if (value == 0)
                                    return EnergySaver.DISABLED;
                                else
                                    return value;
                            }
                        }
                        catch (Exception e)
                        {
                            Logger.println(e);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            Logger.println(e);
        }
        finally
        {
            // Destroys the pmset process on every path out of the try, including the early return
            // from inside the loop.
            if (proc != null)
                proc.destroy();
        }
        // Reached when no line qualifies or the command could not be run, so an absent option and
        // a failure both read as DISABLED.
        return EnergySaver.DISABLED;
    }
}
