/*
 * Contract for restarting the service; dummy does nothing and reports false.
 */
package com.alroza.utility.os.power;

public interface RestartService {
    public boolean invoke();

    public static final RestartService dummy = new RestartService() {
        @Override
        public boolean invoke() {
            return false;
        }
    };
}
