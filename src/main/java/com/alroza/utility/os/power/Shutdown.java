/*
 * Contract for a shutdown action driven by a string map; dummy does nothing and returns false.
 */
package com.alroza.utility.os.power;

import java.util.Map;

public interface Shutdown {
    public boolean invoke(Map<String, String> args);

    static final Shutdown dummy = new Shutdown() {
        public boolean invoke(Map<String, String> args) {
            return false;
        }
    };
}
