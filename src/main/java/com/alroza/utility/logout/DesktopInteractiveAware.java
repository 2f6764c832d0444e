/*
 * Callback for the end of a logout: finished or aborted.
 */
package com.alroza.utility.logout;

public interface DesktopInteractiveAware {

    void done();

    void abort();
}
