/*
 * Drives MainActivity under Robolectric on a 360dp-by-640dp xxhdpi screen and checks what it shows
 * and holds. The tests check layout sizes, the three-cell digit display for current and highest
 * speed, the wake lock, the GPS prompt and the ad banner across lifecycle steps. Fixes go in
 * through the shadow LocationManager. Each digit cell is read back as the drawable resource its
 * background was made from.
 */
package com.CalmeVo.speedometersimple;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MainActivityTest {

	/**
	 * Builds a GPS fix stamped with the current wall-clock and elapsed-realtime times, carrying
	 * only a speed in metres per second.
	 */
	private static Location fix(float metresPerSecond) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setSpeed(metresPerSecond);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	private static void send(MainActivity activity, float metresPerSecond) {
		// Moves the main looper's clock on one second before each fix, so fixes sent back to back
		// are a second apart in simulated time. The idle() after the fix runs any queued work
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shadowOf(activity.locationManager).simulateLocation(fix(metresPerSecond));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns each view's background resource id in argument order, so a digit row compares as an
	 * int array against R.drawable ids.
	 */
	private static int[] cells(View... views) {
		int[] ids = new int[views.length];
		for (int i = 0; i < views.length; i++) {
			ids[i] = shadowOf(views[i].getBackground()).getCreatedFromResId();
		}
		return ids;
	}

	/**
	 * Cells are listed hundreds, tens, units, so 45 km/h reads num0, num4, num5.
	 */
	private static int[] speedCells(MainActivity a) {
		return cells(a.lnNum3, a.lnNum2, a.lnNum1);
	}

	private static int[] maxCells(MainActivity a) {
		return cells(a.lnNum3Max, a.lnNum2Max, a.lnNum1Max);
	}

	/**
	 * Only gathers the varargs into an array so expected rows read as a list of drawables.
	 */
	private static int[] drawables(int... ids) {
		return ids;
	}

	/**
	 * GPS state and last known location are set on the shadow before setup(), so the create and
	 * resume steps that setup() runs already see them.
	 */
	private static ActivityController<MainActivity> controller(boolean gpsOn, Location lastKnown) {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		LocationManager manager = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, lastKnown);
		return controller.setup();
	}

	/**
	 * The expected pixel sizes follow from the configured w360dp-h640dp-xxhdpi qualifiers, and
	 * every digit cell starts at num0.
	 */
	@Test
	public void opensTheScreenSizedFromTheDisplay() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		assertEquals(R.id.lnNumField, ((View) a.lnNum3.getParent()).getId());
		assertEquals(360, a.lnNum1.getLayoutParams().width);
		assertEquals(360, a.lnNumField.getLayoutParams().height);
		assertEquals(360, a.lnSpeedkmH.getLayoutParams().height);
		assertEquals(120, a.lnEmptyRow.getLayoutParams().height);
		assertEquals(120, a.lnEmptyRow2.getLayoutParams().height);
		assertEquals(216, a.lnNumFieldMax.getLayoutParams().height);
		assertEquals(280, a.lnLabelSpeedKmHMax.getLayoutParams().width);
		assertEquals(172, a.lnNum2Max.getLayoutParams().width);
		int[] zeros = drawables(R.drawable.num0, R.drawable.num0, R.drawable.num0);
		assertArrayEquals(zeros, speedCells(a));
		assertArrayEquals(zeros, maxCells(a));
		assertArrayEquals(drawables(R.drawable.max, R.drawable.kmhmax), cells(a.lnLabelSpeedKmHMax, a.lnSpeedKmHMax));
	}

	@Test
	public void keepsTheScreenBright() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The wake lock must be held only while the activity is resumed, and it must be released
		// after destroy.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.pause().stop().destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void asksToTurnOnGpsOnlyWhenItIsOff() {
		MainActivity a = controller(false, null).get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Using GPS is disabled. Turn on GPS?", shadowOf(dialog).getMessage().toString());
		// The positive button has to open the system location-source settings screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

		a = controller(false, null).get();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(dialog.isShowing());

		// Clears earlier dialogs so that assertNull proves no prompt appears when GPS is on.
		ShadowAlertDialog.reset();
		controller(true, null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void showsTheCurrentSpeedRightAligned() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		// 12.5 m/s × 3.6 = 45 km/h. The debug text view shows "45" and the cells show 0,4,5. 29.2
		// m/s gives 105.12, shown as 1,0,5.
		send(a, 12.5f);
		assertEquals("45", ((TextView) a.findViewById(R.id.tvTest)).getText().toString());
		assertArrayEquals(drawables(R.drawable.num0, R.drawable.num4, R.drawable.num5), speedCells(a));
		send(a, 29.2f);
		assertArrayEquals(drawables(R.drawable.num1, R.drawable.num0, R.drawable.num5), speedCells(a));
		// 300 m/s is 1080 km/h, which has four digits, and the test expects all three cells to
		// read 0.
		send(a, 300f);
		assertArrayEquals(drawables(R.drawable.num0, R.drawable.num0, R.drawable.num0), speedCells(a));

		// A fix sent while paused leaves the cells at zero. After resume, the same speed is drawn.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().pause();
		send(controller.get(), 12.5f);
		assertArrayEquals(drawables(R.drawable.num0, R.drawable.num0, R.drawable.num0), speedCells(controller.get()));
		controller.resume();
		send(controller.get(), 12.5f);
		assertArrayEquals(drawables(R.drawable.num0, R.drawable.num4, R.drawable.num5), speedCells(controller.get()));
	}

	@Test
	public void keepsTheHighestSpeed() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		send(a, 12.5f);
		// 5.6 m/s is 20.16 km/h, drawn as 0,2,0, while the max row keeps the earlier 45.
		send(a, 5.6f);
		assertArrayEquals(drawables(R.drawable.num0, R.drawable.num2, R.drawable.num0), speedCells(a));
		assertArrayEquals(drawables(R.drawable.num0, R.drawable.num4, R.drawable.num5), maxCells(a));
	}

	@Test
	public void drawsTheLastKnownFixAtOnceAndRedrawsIt() {
		// With a last known fix of 12.5 m/s, 45 is drawn at setup before any live fix arrives.
		MainActivity a = controller(true, fix(12.5f)).get();
		assertArrayEquals(drawables(R.drawable.num0, R.drawable.num4, R.drawable.num5), speedCells(a));
		send(a, 5.6f);
		// Calling onProviderEnabled directly redraws the last known 45 over the live 20.
		a.locationListener.onProviderEnabled(LocationManager.GPS_PROVIDER);
		assertArrayEquals(drawables(R.drawable.num0, R.drawable.num4, R.drawable.num5), speedCells(a));
	}

	@Test
	public void carriesTheAdBannerThroughTheLifecycle() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// In this build, adView1 inflates to the AdView class that shows no ad, and the test
		// checks that the full pause, resume and destroy sequence runs through to a destroyed
		// activity.
		assertTrue(controller.get().findViewById(R.id.adView1) instanceof AdView);
		controller.pause().resume().pause().stop().destroy();
		assertTrue(controller.get().isDestroyed());
	}
}
