/*
 * Declares the custom permission string used to guard push-message broadcasts for this package.
 */
package calvovio.com.ch;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "calvovio.com.ch.permission.JPUSH_MESSAGE";
  }
}
