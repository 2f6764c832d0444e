/*
 * Sets the base type for a logout coordinator that runs as a thread. The coordinator reports the
 * outcome through a replaceable DesktopInteractiveAware callback, which defaults to a no-op.
 */
package com.alroza.utility.logout;

public abstract class DesktopInteractive extends Thread{

    public DesktopInteractiveAware interactiveAware = NONE_INTERACTIVE_AWARE;

    public final static DesktopInteractiveAware NONE_INTERACTIVE_AWARE = new DesktopInteractiveAware() {
        public void done() {}
        public void abort() {}
    };
    /**
     * The dummy reports done at once on logout and never starts a thread. It must come after the
     * no-op callback, because static fields initialize in order and its instance field reads that
     * callback.
     */
    public final static DesktopInteractive NONE_WAIT_INTERACTIVE = new DesktopInteractive("Desktop logout dummy server"){
        public void stops() {}
        public void logout() {interactiveAware.done();}
    };

    public DesktopInteractive(String threadName){
        super(threadName);
    }

    public abstract void stops();
    public abstract void logout();
}
