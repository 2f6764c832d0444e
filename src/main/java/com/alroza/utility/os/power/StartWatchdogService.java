/*
 * Contract for starting a watchdog service, with a dummy whose invoke always returns false.
 */
package com.alroza.utility.os.power;

public interface StartWatchdogService {
    
    public static StartWatchdogService dummy = new StartWatchdogService() {
        
        @Override
        public boolean invoke() {
            return false;
        }
    };

    public boolean invoke();

}
