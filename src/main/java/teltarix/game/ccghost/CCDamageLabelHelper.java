/*
 * Declares an empty public class in the ccghost package, with no members.
 */
package teltarix.game.ccghost;

public class CCDamageLabelHelper {
}
