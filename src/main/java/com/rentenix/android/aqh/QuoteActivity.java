/*
 * Shows a day-quote interpretation for the ticker passed in the intent extras. onCreate shows a
 * progress dialog and starts LoadingThread, which fetches the quote JSON off the UI thread into
 * the three description fields. It then posts FinishThread through a Handler made on the UI
 * thread, so the title, the text views and the dialog dismissal are all handled there.
 */
package com.rentenix.android.aqh;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.rentenix.android.util.RequestMethod;
import com.rentenix.android.util.RestClient;

import org.json.JSONObject;

public class QuoteActivity extends Activity {
	ProgressDialog mDialog = null;
	String ticker = "";
	/**
	 * These stay empty until LoadingThread fills them; if they are still empty after a failed
	 * load, the no-data text is chosen.
	 */
	String descOfPriceVolume = "";
	String descOfCandlePattern = "";
	String descOfTechIndicators = "";
	TextView quoteInterpretation = null;	
	TextView moreInfo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quote);

		quoteInterpretation = (TextView) findViewById(R.id.quote_interpretation);
		moreInfo = (TextView)findViewById(R.id.more_info);
		
		// Requires the "ticker" and "ticker_name" extras that both QueryRentenix paths set; without
		// extras this throws.
		this.ticker = getIntent().getExtras().getString("ticker");

		mDialog = ProgressDialog.show(this, "", "载入数据，请稍等...", true);

		// This is created on the UI thread, so work posted to it from LoadingThread runs there.
		Handler handler = new Handler();
		LoadingThread loadingThread = new LoadingThread(handler);
		loadingThread.start();
	}

	@Override
	protected void onDestroy() {
		// Rotating while loading: FinishThread then skips the dismiss.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		super.onDestroy();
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
				// Opens the search dialog; the query goes to the searchable activity and not back
				// to this one.
				onSearchRequested();
				return true;
			default:
				return false;
		}
	}
	
	class LoadingThread extends Thread {
		Handler handler;

		public LoadingThread(Handler handler) {
			this.handler = handler;
		}

		public void run() {
			try {
				RestClient rc = new RestClient("/" + ticker + "/json");
				rc.execute(RequestMethod.GET);
				JSONObject jo = new JSONObject(rc.getResponse().toString()).getJSONObject("dayQuote");
				descOfPriceVolume = jo.getString("descOfPriceVolume");
				descOfCandlePattern = jo.getString("descOfCandlePattern");
				descOfTechIndicators = jo.getString("descOfTechIndicator");
			} catch (InterruptedException ie) {
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		  // The post happens even after a caught failure or interruption, so the dialog still goes
		  // away and the fields keep whatever was set before the error.
		  handler.post(new FinishThread());
		}
	}

	/**
	 * FinishThread is only handed to handler.post as a Runnable, so run executes on the UI thread
	 * and no separate thread is started.
	 */
	class FinishThread extends Thread {
		public void run() {
			getWindow().setTitle(getResources().getString(R.string.app_title) + " - " + getIntent().getExtras().getString("ticker_name"));
			// The ticker is split at index 2 into market and symbol, so it needs at least two
			// characters; "ab1234" gives market "ab" and symbol "1234".
			String moreInfoLink = "http://www.quotes.example/DayQuote.seam?market="+ticker.substring(0, 2)+"&symbol="+ticker.substring(2)+"&qdate=";
					
			// An empty price-volume text, as after a failed load, selects the no-data message.
			if (descOfPriceVolume.length() < 1) {
				quoteInterpretation.setText("无当日交易数据");
				moreInfo.setText("详情参见  " + moreInfoLink);
			} else {
				quoteInterpretation.setText(descOfPriceVolume + "\n" + descOfCandlePattern + "\n" + descOfTechIndicators);
				moreInfo.setText("更多行情资讯  " + moreInfoLink);
			}
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}
	}	
}
