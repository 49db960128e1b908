/*
 * Plain holder of three descriptive strings about the sensor package.
 */
package teltarix.sensor;

public class readme {
	public String name="传感器类";
	public String updateDate="2014-08-10";
	public String updateName="dev";
}
