package com.alroza.utility.net;

/**
 * the network api result
 */
public class NetworkApiResult {

    private boolean finished;
    private String errorMessage;

    /**
     * check if the result is finished
     * @return true if finished
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * set the flag if finished
     * @param finished true if finished
     */
    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * get the error message
     * @return the error message
     */
    public String getErrorMessage() {
        // Never returns null; the message is null until something is set or appended.
        if (errorMessage == null) {
            return "";
        }
        return errorMessage;
    }

    /**
     * set the error message
     * @param errorMsg the error message to set
     */
    public void setErrorMessage(String errorMsg) {
        if (errorMsg == null) {
            this.errorMessage = "";
        } else {
            this.errorMessage = errorMsg;
        }
    }

    /**
     * append the error message
     * @param errorMsg the error message to append
     */
    public void concatenateErrorMessage(String errorMsg) {
        // Null or empty input is ignored. Example: appending "a" then "b" gives "a|b".
        if (errorMsg != null && !errorMsg.isEmpty()) {
            if (getErrorMessage().isEmpty()) {
                this.errorMessage = errorMsg;
            } else {
                this.errorMessage = getErrorMessage() + "|" + errorMsg;
            }
        }
    }
}
