/*
 * Turns one comma-separated tick line (date, HH:mm time, open, high, low, close, total volume)
 * into a Quote for the given symbol. The date token is parsed as yyyyMMdd first, with a fallback
 * for early dates. Bid and ask are built 0.05 either side of the close, each with a fixed volume.
 * Number and date parse failures surface as TickDataException.
 */
package com.belremex.common.marketdata;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuoteDataReader2 implements ITickDataReader {

    private static final Logger log = LoggerFactory.getLogger(QuoteDataReader2.class);

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    private static final SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd-MM-yyyy");

    private final String tokenDelimiter = ",";

    @Override
    public Quote stringToQuote(String line, Map<String, String> tokenToSymbolMap, String symbol) throws TickDataException {

        String[] tokens = line.split(tokenDelimiter);
        // A line made only of commas is the only input that splits to zero tokens, so shorter
        // lines pass this check. Their later index access throws ArrayIndexOutOfBoundsException,
        // which propagates unchanged.
        if (tokens.length < 1) {
            throw new TickDataException("The tick data is less than one token");
        }
        Quote quote = null;
        try {

            if (quote == null) {
                quote = new Quote(symbol, new LinkedList<>(), new LinkedList<>());
            }
            Date date = dateFormat.parse(tokens[0]);

            // dates before this one were written in the older dd-MM-yyyy format
            Date y2014 = new Date(114, 0, 1);
            if (date.before(y2014)) {
                date = dateFormat2.parse(tokens[0]);
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            // Only hours and minutes are set, so seconds and milliseconds stay at the parsed day's
            // midnight values; "09:15" gives 09:15:00.000.
            String[] timeStr = tokens[1].split(":");
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeStr[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(timeStr[1]));
            quote.setTimeStamp(calendar.getTime());

            double open = Double.parseDouble(tokens[2]);
            double high = Double.parseDouble(tokens[3]);
            double low = Double.parseDouble(tokens[4]);
            double close = Double.parseDouble(tokens[5]);
            // Example: a close of 100.00 gives ask 100.05 and bid 99.95.
            quote.setAsk(close + 0.05);
            quote.setBid(close - 0.05);

            quote.setAskVol(1E08);
            quote.setBidVol(1E08);

            quote.setOpen(open);
            quote.setHigh(high);
            quote.setLow(low);
            quote.setClose(close);
            quote.setLast(close);
            quote.setTotalVolume(Double.parseDouble(tokens[6]));

            return quote;
        } catch (NumberFormatException e) {
            throw new TickDataException(e.getMessage());
        } catch (ParseException e) {
            log.error(e.getMessage(), e);
            throw new TickDataException(e.getMessage());
        }

    }
}
