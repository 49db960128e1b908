/*
 * Plain package-private holder for a longitude and latitude pair.
 */
package teltarix.game.comm;

class LocationInfo {
	double lon,lat;
}
