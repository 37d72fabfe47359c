package nbeanutils;

/**
 * Stand-in for the bean-copier library's exception: a class the copier needs was not found.
 */
public class NotFoundException extends Exception {
    private static final long serialVersionUID = 1L;
}
