/*
 * Contract for stopping a watchdog service, with a dummy whose invoke always returns false.
 */
package com.alroza.utility.os.power;

public interface StopWatchdogService {
    
    public static StopWatchdogService dummy = new StopWatchdogService() {
        
        @Override
        public boolean invoke() {
            return false;
        }
    };

    public boolean invoke();

}
