/*
 * Holds one static shared cube that init replaces with a fresh empty one.
 */
package teltarix.game.magiccube;

public class WarMC {
    public static MagicCubeStucture main;

    public WarMC() {
    }

    public static void init() {
        main = new MagicCubeStucture();
    }
}
