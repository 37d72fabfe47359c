package nbeanutils;

/**
 * Stand-in for the bean-copier library's exception: a copier that could not be generated.
 */
public class CannotCompileException extends Exception {
    private static final long serialVersionUID = 1L;
}
