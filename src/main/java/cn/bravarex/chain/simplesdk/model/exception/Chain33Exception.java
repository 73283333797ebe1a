/*
 * Checked exception holding only a message, so callers must catch or declare it.
 */
package cn.bravarex.chain.simplesdk.model.exception;

public class Chain33Exception extends Exception {
    private static final long serialVersionUID = 1L;

    public Chain33Exception(String message) {
        super(message);
    }
}
