/*
 * Searches stocks for the query in a search intent and either lists the matches or opens a quote
 * directly. Search intents that arrive at creation, or later through onNewIntent, go to
 * handleIntent, which fetches on a background thread. showResults parses the JSON array on that
 * thread, then hands all view work to the UI thread with runOnUiThread. Each match becomes a map
 * of ticker symbol and name that backs a SimpleAdapter. Picking a row, or having exactly one
 * match, starts QuoteActivity with the ticker and ticker_name extras.
 */
package com.rentenix.android.aqh;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.rentenix.android.util.RequestMethod;
import com.rentenix.android.util.RestClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryRentenix extends Activity {
	private TextView mTextView;
	private ListView mListView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Key presses no view handles start this app's search, and the chosen query returns as an
		// ACTION_SEARCH intent.
		setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
		setContentView(R.layout.main);
		
		mTextView = (TextView) findViewById(R.id.text);
		mListView = (ListView) findViewById(R.id.list);

		// Get the intent, verify the action and get the query
		Intent intent = getIntent();
		handleIntent(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Storing the new intent keeps getIntent in step with the search now being handled.
		setIntent(intent);
		handleIntent(intent);
	}
	
	private void handleIntent(Intent intent) {
		// Intents with any other action are ignored and leave the screen as it is.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			final String query = intent.getStringExtra(SearchManager.QUERY);
			// Network calls are barred on the UI thread.
			new Thread() {
				public void run() {
					try {
					  showResults(query);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}		
	}
	
	/**
	 * Runs on handleIntent's thread. Network and JSON errors are only logged and leave the screen
	 * unchanged.
	 */
	private void showResults(final String query) throws Exception {
		RestClient rc = new RestClient("/stocks/json?ticker="+query.trim());
		rc.execute(RequestMethod.GET);
		final JSONArray ja = new JSONArray(rc.getResponse().toString());
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					// Every count except exactly one shows the list, so zero matches give an empty
					// list under the count text; three matches give three rows and a plural string
					// formatted with 3 and the query.
					if (ja.length() != 1) {
						List<HashMap<String, Object>> stocks = new ArrayList<HashMap<String, Object>>();
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i).getJSONObject("stock");
							HashMap<String, Object> stock = new HashMap<String, Object>();
							// The symbol is market and symbol joined, so market "ab" and symbol
							// "1234" give "ab1234"; QuoteActivity splits it back at index 2.
							stock.put("ticker_symbol", jo.getString("market") + jo.getString("symbol"));
							stock.put("ticker_name", jo.getString("tickerName"));
							stocks.add(stock);
						}
			
						String countString = getResources().getQuantityString(R.plurals.search_results, ja.length(), ja.length(), query);
						mTextView.setText(countString);
						mTextView.setTextAppearance(QueryRentenix.this, android.R.style.TextAppearance_Small);
			
					   String[] from = {"ticker_symbol", "ticker_name"};
						SimpleAdapter sa = new SimpleAdapter(QueryRentenix.this, stocks, R.layout.stock, from, new int[] {R.id.ticker_symbol, R.id.ticker_name});
						mListView.setAdapter(sa);
						mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@SuppressWarnings("unchecked")
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								// SimpleAdapter returns the row's map from the stocks list, so the
								// keys put above are read back here.
								HashMap<String, Object> stock = (HashMap<String, Object>) mListView.getItemAtPosition(position);
								Intent intent = new Intent(getApplicationContext(),
										QuoteActivity.class);
								intent.putExtra("ticker", (String)stock.get("ticker_symbol"));
								intent.putExtra("ticker_name", (String)stock.get("ticker_name"));
								startActivity(intent);
							}
						});
					} else {
						// A single match skips the list and opens its quote straight away.
						JSONObject jo = ja.getJSONObject(0).getJSONObject("stock");
						Intent intent = new Intent(
								getApplicationContext(),
								QuoteActivity.class);
						intent.putExtra("ticker", jo.getString("market") + jo.getString("symbol"));
						intent.putExtra("ticker_name", jo.getString("tickerName"));
						startActivity(intent);
						// Finishing drops the search screen, so Back from the quote does not
						// return to it.
						finish();
					}
				} catch (JSONException e) {
					// A missing key in any element aborts the whole update before the list is set,
					// and the error is only logged.
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.options_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.search:
				// Opens the search dialog; the query comes back through onNewIntent or onCreate as
				// a search intent.
				onSearchRequested();
				return true;
			default:
				return false;
		}
	}
}
