/*
 * Starts ./bin/reboot.sh from the JVM's working directory as a separate process, with the argument
 * map passed to it as environment variables. getInstance hands out one lazily built instance.
 * invoke reports only whether the process could be launched, not whether the script succeeded.
 */
package com.alroza.utility.os.power;

import com.alroza.utility.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class RebootLinux implements Shutdown {
    /**
     * Volatile so a thread that sees a non-null reference on the unlocked fast path in getInstance
     * also sees a fully built object.
     */
    private static volatile RebootLinux instance = null;

    public static RebootLinux getInstance() {
        RebootLinux localRef = instance;
        if (null != localRef) {
            return localRef;
        }

        synchronized (RebootLinux.class) {
            if (null == instance) {
               instance = new RebootLinux();
            }
            return instance;
        }

    }

    private RebootLinux() {

    }

    public boolean invoke(Map<String, String> args) {
        // Each entry becomes a KEY=VALUE string in the map's key iteration order, e.g. {"DELAY":
        // "30"} gives "DELAY=30".
        ArrayList<String> tmp = new ArrayList<String>();
        Iterator<String> iterator = args.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            tmp.add(key + "=" + args.get(key));
        }
        String[] envps = new String[tmp.size()];
        for (int i = 0; i < envps.length; i++) {
            envps[i] = tmp.get(i);
        }

        boolean processExecuteSuccess = false;

        try {
            Logger.println(Logger.LEVEL_TRACE, "shutdown.sh is invoking.");
            Process process = null;
            // exec with an envp array replaces the inherited environment, so an empty map uses
            // plain exec and the script keeps the JVM's environment instead of getting none.
            if (0 == envps.length) {
                process = Runtime.getRuntime().exec("./bin/reboot.sh");
            } else {
                process = Runtime.getRuntime().exec("./bin/reboot.sh", envps);
            }
            processExecuteSuccess = true;
        } catch (IOException e) {
            processExecuteSuccess = false;
            Logger.println(e);
        } catch (Exception e) {
            processExecuteSuccess = false;
            Logger.println(e);
        }
        return processExecuteSuccess;
    }

}
