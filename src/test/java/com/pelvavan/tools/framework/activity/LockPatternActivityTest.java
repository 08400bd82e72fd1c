/*
 * Drives the lock pattern screen under Robolectric: each test opens the activity from its setting
 * or authentication intent, replays finger strokes on the pattern view, then checks the
 * description text, result code and result extras. The draw helper turns cell numbers into touch
 * events at cell centres. Recorder is passed as the finish listener extra and keeps its last call
 * in static fields that the tests read back and reset.
 */
package com.pelvavan.tools.framework.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvavan.tools.framework.R;
import com.pelvavan.tools.framework.view.LockPatternView;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LockPatternActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Finish listener handed over through the ON_FINISH_LISTENER extra; its fields are static, so
	 * the tests read the last call and the call count through the class rather than through an
	 * instance.
	 */
	public static class Recorder implements Serializable {
		static Object[] call;
		static int calls;

		@LockPatternFinishListener
		public void finished(LockPatternActivity activity, int resultCode, Bundle data) {
			call = new Object[] { activity, resultCode, data };
			calls++;
		}
	}

	private static LockPatternActivity open(Intent intent) {
		return Robolectric.buildActivity(LockPatternActivity.class, intent).setup().get();
	}

	/** Draws the cells numbered 1 to 9 row by row, as a finger would. */
	private static void draw(Activity activity, int... cells) {
		View view = activity.findViewById(R.id.lock_pattern_view);
		// Runs cells.length + 1 times: the first step is ACTION_DOWN, the middle ones ACTION_MOVE,
		// and the extra step repeats the final cell as ACTION_UP, so n cells send n + 1 events.
		for (int i = 0; i <= cells.length; i++) {
			int cell = cells[Math.min(i, cells.length - 1)] - 1;
			// Cells count from the top left; for cell 6, index 5 gives column 5 % 3 = 2 and row 5
			// / 3 = 1, so the touch lands at 2.5 and 1.5 thirds of the width and height, the
			// middle of that cell.
			float x = view.getWidth() / 3f * (cell % 3 + 0.5f);
			float y = view.getHeight() / 3f * (cell / 3 + 0.5f);
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
		}
	}

	private static String description(Activity activity) {
		return ((TextView) activity.findViewById(R.id.description)).getText().toString();
	}

	private static String hex(String algorithm, String input) throws Exception {
		byte[] digest = MessageDigest.getInstance(algorithm).digest(input.getBytes());
		// BigInteger(1, ...) reads the digest as a positive number, and the width keeps leading
		// zeros at two hex digits per byte, for example %032x for the 16 bytes of MD5.
		return String.format("%0" + digest.length * 2 + "x", new BigInteger(1, digest));
	}

	@Test
	public void settingAPatternTwiceReturnsItAndCallsTheListener() {
		Intent intent = LockPatternActivity.getSettingIntent(context);
		intent.putExtra(LockPatternActivity.ON_FINISH_LISTENER, new Recorder());
		LockPatternActivity activity = open(intent);
		assertEquals(context.getString(R.string.lock_pattern_setting_description), description(activity));
		// The first stroke only moves to the confirmation prompt; the identical second stroke
		// finishes, returning the cell string both in the result intent and in the Bundle given to
		// the listener.
		draw(activity, 1, 2, 3, 6);
		assertEquals(context.getString(R.string.lock_pattern_confirm_password), description(activity));
		draw(activity, 1, 2, 3, 6);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("1236", shadowOf(activity).getResultIntent().getStringExtra(LockPatternActivity.PASSWORD));
		assertSame(activity, Recorder.call[0]);
		assertEquals(Activity.RESULT_OK, Recorder.call[1]);
		assertEquals("1236", ((Bundle) Recorder.call[2]).getString(LockPatternActivity.PASSWORD));
	}

	@Test
	public void settingRejectsAMismatchAndATooShortPattern() {
		LockPatternActivity activity = open(LockPatternActivity.getSettingIntent(context));
		// A mismatched confirmation shows the mismatch text and stays open; the next 1 4 7 8
		// stroke is then taken as a new first pattern awaiting confirmation.
		draw(activity, 1, 2, 3, 6);
		draw(activity, 1, 4, 7, 8);
		assertEquals(context.getString(R.string.lock_pattern_password_not_match), description(activity));
		assertFalse(activity.isFinishing());
		draw(activity, 1, 4, 7, 8);
		assertEquals(context.getString(R.string.lock_pattern_confirm_password), description(activity));
		// Two cells fall under the minimum of four shown in the message; the view switches to the
		// Wrong mode, read from its private field, and the pending first pattern survives, since
		// the next 1 4 7 8 finishes.
		draw(activity, 5, 9);
		assertEquals(context.getString(R.string.lock_pattern_password_too_less, 4), description(activity));
		LockPatternView view = (LockPatternView) activity.findViewById(R.id.lock_pattern_view);
		assertEquals(LockPatternView.DisplayMode.Wrong, ReflectionHelpers.getField(view, "mDisplayMode"));
		draw(activity, 1, 4, 7, 8);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void checkingAcceptsTheRightPatternOnly() {
		LockPatternActivity activity = open(LockPatternActivity.getAuthIntent(context, "1236"));
		assertEquals(context.getString(R.string.lock_pattern_auth_description), description(activity));
		draw(activity, 1, 4, 7, 8);
		assertEquals(context.getString(R.string.lock_pattern_auth_fail), description(activity));
		assertFalse(activity.isFinishing());
		draw(activity, 1, 2, 3, 6);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void digestsCompareAndReturnTheHexDigest() throws Exception {
		String[] algorithms = { "MD5", "SHA-1", "SHA-256" };
		int[] types = { LockPatternActivity.DIGEST_TYPE_MD5, LockPatternActivity.DIGEST_TYPE_SHA1, LockPatternActivity.DIGEST_TYPE_SHA256 };
		for (int i = 0; i < types.length; i++) {
			// For each digest type the expected password is the hex digest of the cell string, and
			// drawing the plain pattern still authenticates.
			Intent auth = LockPatternActivity.getAuthIntent(context, hex(algorithms[i], "1236"));
			LockPatternActivity activity = open(auth.putExtra(LockPatternActivity.DIGEST_TYPE, types[i]));
			draw(activity, 1, 2, 3, 6);
			assertEquals(algorithms[i], Activity.RESULT_OK, shadowOf(activity).getResultCode());
		}
		// Setting with a digest type returns the SHA-256 hex of 1236 instead of the cell string.
		Intent setting = LockPatternActivity.getSettingIntent(context).putExtra(LockPatternActivity.DIGEST_TYPE,
				LockPatternActivity.DIGEST_TYPE_SHA256);
		LockPatternActivity activity = open(setting);
		draw(activity, 1, 2, 3, 6);
		draw(activity, 1, 2, 3, 6);
		assertEquals(hex("SHA-256", "1236"), shadowOf(activity).getResultIntent().getStringExtra(LockPatternActivity.PASSWORD));
	}

	@Test
	public void backKeyMissingExtrasAndTimeoutEndTheScreen() throws Exception {
		LockPatternActivity back = open(LockPatternActivity.getAuthIntent(context, "1236"));
		back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(back.isFinishing());
		assertEquals(5, shadowOf(back).getResultCode());

		// An intent without INPUT_TYPE, or an authenticate intent without a password, is expected
		// to finish as soon as it opens.
		assertTrue(open(new Intent(context, LockPatternActivity.class)).isFinishing());
		Intent noPassword = new Intent(context, LockPatternActivity.class).putExtra(LockPatternActivity.INPUT_TYPE,
				LockPatternActivity.INPUT_TYPE_AUTHENTICATE);
		assertTrue(open(noPassword).isFinishing());

		LockPatternActivity timed = open(LockPatternActivity.getSettingIntent(context).putExtra(LockPatternActivity.AUTO_FINISH_TIME, 200L));
		assertFalse(timed.isFinishing());
		// Both real time and the paused main looper are moved past the 200 ms AUTO_FINISH_TIME
		// before the screen is expected to finish.
		Thread.sleep(250);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(timed.isFinishing());

		Intent checked = LockPatternActivity.getAuthIntent(context, "1236").putExtra(LockPatternActivity.AUTO_FINISH_TIME, 200L);
		// Reset so the count covers only this run: after a correct pattern finishes the screen,
		// the later timeout must not call the listener again.
		Recorder.calls = 0;
		draw(open(checked.putExtra(LockPatternActivity.ON_FINISH_LISTENER, new Recorder())), 1, 2, 3, 6);
		Thread.sleep(250);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(1, Recorder.calls);
	}
}
