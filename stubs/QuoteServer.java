// Stand-in for the quote service, answering from stubs/stocks.csv. Run: java stubs/QuoteServer.java [port]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class QuoteServer {
	static List<String[]> stocks;

	public static void main(String[] args) throws IOException {
		stocks = Files.lines(Path.of("stubs/stocks.csv")).skip(1).map(line -> line.split(",")).toList();
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", QuoteServer::handle);
		server.start();
	}

	static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		String body = null;
		if (path.equals("/stocks/json") && query != null && query.startsWith("ticker=")) {
			String ticker = query.substring(7).toLowerCase();
			List<String> found = new ArrayList<>();
			for (String[] s : stocks) {
				if ((s[0] + s[1]).toLowerCase().contains(ticker) || s[2].toLowerCase().contains(ticker)) {
					found.add("{\"stock\":{\"market\":\"" + s[0] + "\",\"symbol\":\"" + s[1] + "\",\"tickerName\":\"" + s[2] + "\"}}");
				}
			}
			body = "[" + String.join(",", found) + "]";
		} else {
			for (String[] s : stocks) {
				if (path.equals("/" + s[0] + s[1] + "/json")) {
					body = dayQuote(s);
				}
			}
		}
		byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	static String dayQuote(String[] s) {
		double open = Double.parseDouble(s[3]), high = Double.parseDouble(s[4]);
		double low = Double.parseDouble(s[5]), close = Double.parseDouble(s[6]);
		long volume = Long.parseLong(s[7]), prevVolume = Long.parseLong(s[8]);
		String[] closes = s[9].split(" ");
		String priceVolume = "", candle = "", indicator = "";
		if (volume > 0) {
			double prevClose = Double.parseDouble(closes[closes.length - 1]);
			double change = close - prevClose;
			priceVolume = String.format("收盘%.2f元，%s%.2f元（%+.2f%%）；成交量%d股，较前一日%s%.1f%%。", close,
					change >= 0 ? "上涨" : "下跌", Math.abs(change), change / prevClose * 100, volume,
					volume >= prevVolume ? "增加" : "减少", Math.abs(volume - prevVolume) * 100.0 / prevVolume);
			String shape = Math.abs(close - open) <= (high - low) * 0.1 ? "十字星" : close > open ? "阳线" : "阴线";
			candle = String.format("开盘%.2f元，最高%.2f元，最低%.2f元，收%s。", open, high, low, shape);
			double sum = close;
			for (String c : closes) {
				sum += Double.parseDouble(c);
			}
			double average = sum / (closes.length + 1);
			indicator = String.format("收盘价%s%d日均价%.2f元。", close >= average ? "高于" : "低于", closes.length + 1, average);
		}
		return "{\"dayQuote\":{\"descOfPriceVolume\":\"" + priceVolume + "\",\"descOfCandlePattern\":\"" + candle
				+ "\",\"descOfTechIndicator\":\"" + indicator + "\"}}";
	}
}
