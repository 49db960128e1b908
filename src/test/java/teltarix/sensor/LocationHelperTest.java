/*
 * Checks LocationHelper and LocationData against Robolectric's shadow LocationManager. A fix is
 * simulated on the chosen provider, then the main looper is idled so the fix is handed to the
 * bound TextView before its text is read.
 */
package teltarix.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

	/**
	 * Fixed coordinates, stamped with the current time, so the expected label text below can be
	 * written out in full.
	 */
	private static Location fix(String provider) {
		Location l = new Location(provider);
		l.setLatitude(30.5);
		l.setLongitude(120.1);
		l.setAltitude(10);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	@Test
	public void updatesWithNoEnabledProvider() {
		// With every provider switched off, the helper is left with no provider to choose.
		for (String p : manager.getAllProviders()) {
			shadowOf(manager).setProviderEnabled(p, false);
		}
		LocationHelper lh = new LocationHelper(app, 1000);
		assertNull(lh.bestProvider);
	}

	@Test
	public void fixIsLabelledAndUpdatesStop() {
		LocationHelper lh = new LocationHelper(app, 1000);
		TextView tv = new TextView(app);
		lh.bindTextViews(tv, 0);
		// The fix is sent on whichever provider the helper picked, so the test does not depend on
		// the provider's name.
		shadowOf(manager).simulateLocation(fix(lh.bestProvider));
		// Runs the listener callback that is queued on the main looper; the text would be
		// unchanged without it.
		shadowOf(Looper.getMainLooper()).idle();
		// The label lists longitude first, then latitude, then altitude; altitude 10 is printed as
		// a double, so it reads "10.0".
		assertEquals("经度:120.1;纬度:30.5;海拔:10.0", tv.getText().toString());

		lh.updateStop();
		// Stopping removes every listener the helper registered with the manager.
		assertTrue(shadowOf(manager).getRequestLocationUpdateListeners().isEmpty());
	}

	@Test
	public void sharedFixIsLabelled() {
		TextView tv = new TextView(app);
		tv.setId(1);
		FrameLayout view = new FrameLayout(app);
		view.addView(tv);
		LocationData.bindTextViews(view, 1, 1);
		try {
			LocationData.setValues(30.5, 120.1, 10);
			// The same values are shown here, but the parts are split by line breaks instead of
			// sitting on one line.
			assertEquals("经度:120.1;\n纬度:30.5;\n海拔:10.0", tv.getText().toString());
		} finally {
			LocationData.llaTextViews.remove(tv);
			LocationData.llaTextViewFormat.remove(LocationData.llaTextViewFormat.size() - 1);
		}
	}
}
