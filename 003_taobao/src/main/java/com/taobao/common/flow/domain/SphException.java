/*
 * Checked exception for this flow-control code. Its four constructors pass the message and cause
 * on to Exception unchanged.
 */
package com.taobao.common.flow.domain;

public class SphException extends Exception {

    private static final long serialVersionUID = -6806232760499057638L;

    public SphException() {
        super();
    }

    public SphException(String message, Throwable cause) {
        super(message, cause);
    }

    public SphException(String message) {
        super(message);
    }

    public SphException(Throwable cause) {
        super(cause);
    }
}
