/*
 * Keeps one package-visible LocationInfo, created when the class loads.
 */
package teltarix.game.comm;

public class MyHelper {
	static LocationInfo oldLocationInfo=new LocationInfo();
}
