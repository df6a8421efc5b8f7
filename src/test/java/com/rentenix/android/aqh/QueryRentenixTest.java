package com.rentenix.android.aqh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class QueryRentenixTest {
	@Test
	public void startShowsInstructionsAndHandlesSearchMenu() {
		QueryRentenix activity = Robolectric.setupActivity(QueryRentenix.class);
		assertEquals(activity.getString(R.string.search_instructions), ((TextView) activity.findViewById(R.id.text)).getText().toString());
		assertNull(((ListView) activity.findViewById(R.id.list)).getAdapter());

		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.search)));
	}
}
