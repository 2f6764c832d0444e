/*
 * Launches ./bin/reboot.sh with the argument map exported as KEY=VALUE environment variables,
 * returning true once the process starts; getInstance supplies one lazily created instance.
 */
package com.alroza.utility.os.power;

import com.alroza.utility.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class RebootMacOSX implements Shutdown {
    private static volatile RebootMacOSX instance = null;

    public static RebootMacOSX getInstance() {
        RebootMacOSX localRef = instance;
        if (null != localRef) {
            return localRef;
        }
        synchronized (RebootMacOSX.class) {
            if (null == instance) {
               instance = new RebootMacOSX();
            }
           return instance;
        }
    }

    private RebootMacOSX() {

    }

    /**
     * A null map throws NullPointerException here, before the try block, so it reaches the caller
     * instead of being logged.
     */
    public boolean invoke(Map<String, String> args) {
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
        try {
            Logger.println(Logger.LEVEL_TRACE, "mac reboot is invoking.");
            Process process = null;
            // A non-empty envp replaces the child's whole environment; an empty map uses the
            // overload that inherits the JVM's environment.
            if (0 == envps.length) {
                process = Runtime.getRuntime().exec("./bin/reboot.sh");
            } else {
                process = Runtime.getRuntime().exec("./bin/reboot.sh", envps);
            }
            // True means only that exec returned; the script keeps running and is not waited for.
            return true;
        } catch (IOException e) {
            Logger.println(e);
        } catch (Exception e) {
            Logger.println(e);
        }
        return false;
    }
}
