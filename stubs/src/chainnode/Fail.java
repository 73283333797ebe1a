/*
 * Stand-in for the chain node (not the real node): a refused call or a failed action, named by the
 * node's error string (ErrNoBalance, ErrSign, ...).
 */
package chainnode;

final class Fail extends RuntimeException {
    Fail(String error) {
        super(error, null, false, false);
    }
}
