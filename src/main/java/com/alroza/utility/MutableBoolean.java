package com.alroza.utility;

/**
 * This class can be used to pass boolean values by reference.
 */
public class MutableBoolean {
    /**
     * Callers share one instance, and the callee sets value to return a result.
     */
    public boolean value;
}
