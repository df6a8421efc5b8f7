/*
 * Robolectric tests for the stock search screen. Each search test serves a JSON list for the query
 * SH from a local server and opens the activity with a search intent. It then waits until the list
 * gets an adapter or the activity finishes. The tests check the count line, the row texts, and
 * that a single match or a tapped row starts the quote screen with the ticker and name extras.
 */
package com.rentenix.android.aqh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

public class QueryRentenixTest extends QuoteServiceBase {
	/**
	 * One search result for SH600000; TWO adds a copy with symbol 600036 and the name prefix
	 * swapped, which gives the rows SH600000 and SH600036.
	 */
	static final String SPDB = "{\"stock\":{\"market\":\"SH\",\"symbol\":\"600000\",\"tickerName\":\"浦发银行\"}}";
	static final String TWO = "[" + SPDB + "," + SPDB.replace("600000", "600036").replace("浦发", "招商") + "]";

	QueryRentenix search(String answer) throws Exception {
		// The server compares the full request URI, query string included, so a request built any
		// other way gets 404.
		serve("/stocks/json?ticker=SH", answer);
		Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "SH");
		QueryRentenix activity = Robolectric.buildActivity(QueryRentenix.class, intent).setup().get();
		// Up before the answer: the search is off the UI thread.
		assertEquals(activity.getString(R.string.search_instructions), text(activity.findViewById(R.id.text)));
		// A single match finishes the activity instead of filling the list, so either condition
		// has to end the wait.
		answer(() -> activity.<ListView>findViewById(R.id.list).getAdapter() != null || activity.isFinishing());
		return activity;
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void startShowsInstructionsAndHandlesSearchMenu() {
		QueryRentenix activity = Robolectric.setupActivity(QueryRentenix.class);
		assertEquals(activity.getString(R.string.search_instructions), text(activity.findViewById(R.id.text)));
		assertNull(activity.<ListView>findViewById(R.id.list).getAdapter());

		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		// Only the return values are checked here, not what the search item opens.
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.search)));
	}

	@Test
	public void searchListsSeveralMatchesWithTheirCount() throws Exception {
		QueryRentenix activity = search(TWO);
		assertEquals("找到 2 只股票：“SH”", text(activity.findViewById(R.id.text)));
		ListView list = activity.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("SH600036", text(row.findViewById(R.id.ticker_symbol)));
		assertEquals("招商银行", text(row.findViewById(R.id.ticker_name)));
	}

	@Test
	public void searchWithoutMatchShowsZeroCountAndEmptyList() throws Exception {
		QueryRentenix activity = search("[]");
		assertEquals("找到 0 只股票：“SH”", text(activity.findViewById(R.id.text)));
		assertEquals(0, activity.<ListView>findViewById(R.id.list).getAdapter().getCount());
	}

	@Test
	public void searchWithOneMatchOpensItsQuote() throws Exception {
		QueryRentenix activity = search("[" + SPDB + "]");
		assertQuoteStarted(activity, "SH600000", "浦发银行");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pickingARowOpensItsQuote() throws Exception {
		QueryRentenix activity = search(TWO);
		ListView list = activity.findViewById(R.id.list);
		// Position and id 1 pick the second stock, so the quote started must be SH600036 rather
		// than the first row.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertQuoteStarted(activity, "SH600036", "招商银行");
	}

	static void assertQuoteStarted(QueryRentenix activity, String ticker, String name) {
		// The intent taken here is the first one the activity started, so an earlier unexpected
		// start would fail these checks.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(QuoteActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(ticker, started.getStringExtra("ticker"));
		assertEquals(name, started.getStringExtra("ticker_name"));
	}
}
