/*
 * Launches ./bin/shutdown.sh with the argument map passed as environment variables. It returns
 * true as soon as the process starts, and false, with the message logged, if exec throws.
 * getInstance gives one lazily created instance built under double-checked locking.
 */
package com.alroza.utility.os.power;

import com.alroza.utility.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class ShutdownMacOSX implements Shutdown {
    private static volatile ShutdownMacOSX instance = null;

    public static ShutdownMacOSX getInstance() {
        ShutdownMacOSX localRef = instance;
        if (null != localRef) {
            return localRef;
        }
        synchronized (ShutdownMacOSX.class) {
            if (null == instance) {
               instance = new ShutdownMacOSX();
            }
            return instance;
        }
    }

    private ShutdownMacOSX() {

    }

    public boolean invoke(Map<String, String> args) {
        Logger.println("ShutdownMac invoke");
        // Each entry becomes KEY=VALUE; a null value becomes the text "null", e.g. {"A": null}
        // yields "A=null".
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
            Logger.println(Logger.LEVEL_TRACE, "mac shutdown is invoking.");
            Process process = null;
            // With no entries the script inherits the JVM environment; otherwise it sees only the
            // given pairs.
            if (0 == envps.length) {
                process = Runtime.getRuntime().exec("./bin/shutdown.sh");
            } else {
                process = Runtime.getRuntime().exec("./bin/shutdown.sh", envps);
            }
            // The child is not waited on, so a script that fails still yields true.
            return true;
        } catch (IOException e) {
            Logger.println("ShutdownMac invoke failed: " + e.getMessage());
        } catch (Exception e) {
            Logger.println("ShutdownMac invoke failed: " + e.getMessage());
        }
        return false;
    }

}
