/*
 * Keeps one process-wide random long, shared through a lazily created singleton. Callers hand out
 * its decimal string and later check strings against it; refreshId swaps in a new value so the old
 * string stops matching.
 */
package com.alroza.utility.ssl;

import java.security.SecureRandom;

/**
 * This class will generate the random id.
 *
 */
public class SslRandomId {

    static volatile SslRandomId instance = null;

    /**
     * Double-checked locking, so every thread gets the same instance and id.
     */
    public static SslRandomId instance() {
        // Reading the volatile field once into a local saves a second volatile read on the fast
        // path.
        SslRandomId localRef = instance;
        if (null != localRef) {
            return localRef;
        }
        synchronized (SslRandomId.class) {
            if (null == instance) {
                instance = new SslRandomId();
            }
            return instance;
        }
    }

    private long randomId = 0;

    private SslRandomId() {
        SecureRandom rand = new SecureRandom();
        long id = rand.nextLong();
        randomId = id;
    }

    public boolean isValid(String id) {
        // A value of zero counts as having no id, so if nextLong ever yields 0, every check fails
        // until refreshId.
        if (randomId == 0) {
            return false;
        } else if (id != null && !id.isEmpty()) {
            // The match is exact on the decimal form, so for an id of -42, "-42" passes but "042"
            // and " -42" do not.
            if (id.equals("" + randomId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Once this runs, strings taken earlier from getRandomId no longer pass isValid.
     */
    public void refreshId() {
        SecureRandom rand = new SecureRandom();

        long id = rand.nextLong();
        randomId = id;
    }

    public String getRandomId() {
        // The result may start with a minus sign, since nextLong covers the full signed range.
        return "" + randomId;
    }

}
