package com.rentenix.android.aqh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class QuoteActivityTest extends QuoteServiceBase {
	static final String LINK = "http://www.quotes.example/DayQuote.seam?market=SH&symbol=600000&qdate=";

	/** Opens the quote of SH600000 while route answers with body, and waits for the load to end. */
	QuoteActivity open(String route, String body) throws Exception {
		serve(route, body);
		Intent intent = new Intent().putExtra("ticker", "SH600000").putExtra("ticker_name", "浦发银行");
		QuoteActivity activity = Robolectric.buildActivity(QuoteActivity.class, intent).setup().get();
		for (long end = System.currentTimeMillis() + 10000; activity.mDialog.isShowing() && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(activity.mDialog.isShowing());
		return activity;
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
		for (String route : new String[] {"/SH600000/json", "/elsewhere"}) {
			QuoteActivity activity = open(route, dayQuote("", "", ""));
			assertEquals("无当日交易数据", activity.quoteInterpretation.getText().toString());
			assertEquals("详情参见  " + LINK, activity.moreInfo.getText().toString());
		}
	}
}
