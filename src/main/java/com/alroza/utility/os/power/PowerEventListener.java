/*
 * Callbacks that a listener receives when the system suspends and resumes.
 */
package com.alroza.utility.os.power;

public interface PowerEventListener
{
    public void onPowerSuspend();

    public void onPowerResume();
}
