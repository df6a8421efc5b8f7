/*
 * Robolectric tests for the day-quote screen of SH600000. Each test serves one route, starts the
 * activity with ticker and name extras, and waits until its progress dialog closes. The tests
 * check that the three descriptions are joined by newlines. They also check that empty
 * descriptions and a 404 both show the no-data text, and that recreating the activity during a
 * load closes the old dialog.
 */
package com.rentenix.android.aqh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class QuoteActivityTest extends QuoteServiceBase {
	/**
	 * The expected link ends at qdate= with nothing after it in every test here.
	 */
	static final String LINK = "http://www.quotes.example/DayQuote.seam?market=SH&symbol=600000&qdate=";

	/** Opens SH600000's quote while route answers with body; waits for the load. */
	QuoteActivity open(String route, String body) throws Exception {
		serve(route, body);
		QuoteActivity activity = Robolectric.buildActivity(QuoteActivity.class, spdb()).setup().get();
		answer(() -> !activity.mDialog.isShowing());
		assertFalse(activity.mDialog.isShowing());
		return activity;
	}

	static Intent spdb() {
		return new Intent().putExtra("ticker", "SH600000").putExtra("ticker_name", "浦发银行");
	}

	static String dayQuote(String priceVolume, String candle, String indicator) {
		return "{\"dayQuote\":{\"descOfPriceVolume\":\"" + priceVolume + "\",\"descOfCandlePattern\":\"" + candle
				+ "\",\"descOfTechIndicator\":\"" + indicator + "\"}}";
	}

	@Test
	public void dayQuoteShowsItsThreeInterpretationsAndLink() throws Exception {
		QuoteActivity activity = open("/SH600000/json", dayQuote("收盘10.52元", "收阳线", "高于均价"));
		assertEquals("收盘10.52元\n收阳线\n高于均价", activity.quoteInterpretation.getText().toString());
		assertEquals("更多行情资讯  " + LINK, activity.moreInfo.getText().toString());
		assertEquals("日行情解读 - 浦发银行", shadowOf(activity.getWindow()).getTitle().toString());
	}

	@Test
	public void noTradeOrFailedLoadShowsNoData() throws Exception {
		// With /elsewhere as the served route, the activity's request to /SH600000/json gets 404,
		// so the failed load must show the same text as an empty quote.
		for (String route : new String[] {"/SH600000/json", "/elsewhere"}) {
			QuoteActivity activity = open(route, dayQuote("", "", ""));
			assertEquals("无当日交易数据", activity.quoteInterpretation.getText().toString());
			assertEquals("详情参见  " + LINK, activity.moreInfo.getText().toString());
		}
	}

	@Test
	public void rotationWhileLoadingClosesTheOldDialog() throws Exception {
		serve("/SH600000/json", dayQuote("", "", ""));
		ActivityController<QuoteActivity> controller = Robolectric.buildActivity(QuoteActivity.class, spdb()).setup();
		ProgressDialog dialog = controller.get().mDialog;
		controller.recreate();
		// This is checked before answer is called, while the server still holds the reply, so only
		// the recreate can have closed the old dialog.
		assertFalse(dialog.isShowing());
		answer(() -> !controller.get().mDialog.isShowing());
	}
}
