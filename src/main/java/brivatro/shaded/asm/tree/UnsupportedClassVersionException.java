/*
 * Unchecked exception type that adds nothing to RuntimeException but a fixed serialization id.
 */
package brivatro.shaded.asm.tree;

public class UnsupportedClassVersionException extends RuntimeException {

  private static final long serialVersionUID = -3502347765891805831L;
}
