/*
 * Launches the app under Robolectric and prints the first screen it reaches. launch reads the
 * component that DispatchActivity asked for, loads that class by name and drives it through its
 * lifecycle with the same intent. print then walks the screen's view tree depth first.
 */
package com.brivino.widget.cat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a launcher does, under Robolectric: mvn -q test -Dtest=Start
 * It builds DispatchActivity through its lifecycle, follows the activity that it starts and prints
 * what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	@SuppressWarnings("unchecked")
	public void launch() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// The main/launcher intent gives DispatchActivity the same action and category a home
		// screen would send.
		Activity dispatch = Robolectric.buildActivity(DispatchActivity.class, launcher).setup().get();
		Intent next = shadowOf(dispatch).getNextStartedActivity();
		System.out.println("DispatchActivity started " + next + (dispatch.isFinishing() ? " and finished" : ""));
		// If DispatchActivity started nothing, next is null and this line throws.
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(screen, next).setup().get();
		System.out.println("Screen " + screen.getSimpleName() + ":");
		print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		// Empty text views are skipped; TextView is checked first, so its subclasses print as text
		// too.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ListView) {
			// Rows are rebuilt from the adapter rather than read from the list's children, each
			// printed one level deeper under a heading numbered from 1.
			ListAdapter adapter = ((ListView) view).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				System.out.println(indent + "row " + (i + 1) + ":");
				print(adapter.getView(i, null, (ListView) view), indent + "  ");
			}
		} else if (view instanceof ViewGroup) {
			// Other groups recurse at the same indent, so only list rows add depth.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
