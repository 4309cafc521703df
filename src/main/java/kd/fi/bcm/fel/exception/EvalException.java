/*
 * Unchecked, message-only exception that FelEngine raises for syntax, variable and division
 * errors.
 */
package kd.fi.bcm.fel.exception;

public class EvalException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public EvalException(String message) {
        super(message);
    }
}
