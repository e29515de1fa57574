/*
 * Reads per-day tick files for an instrument, parses each line with the injected ITickDataReader
 * and hands the resulting Quote to the caller's listener. Each file is found under tickDataPath as
 * dd-MM-yyyy/token-yyyyMMdd.txt, with the token taken from the instrument's RefData. Days are
 * replayed oldest first. Quotes stamped after the end timestamp can push that cutoff forward a
 * limited number of times, governed by retryInterval and retryCount. Errors are logged rather than
 * thrown, so a bad line or a missing file only skips that line or that day.
 */
package com.belremex.common.marketdata;

import com.belremex.common.Clock;
import com.belremex.common.business.RefDataField;
import com.belremex.common.staticdata.RefData;
import com.belremex.common.util.BusinessDaysUtil;

import java.io.BufferedReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides tick data for one day or many days.
 *
 */
public class TickDataProvider implements ITickDataProvider {

    private static final Logger log = LoggerFactory.getLogger(TickDataProvider.class);

    private static final String PATH_SEPERATOR = "/";

    /**
     * Registration appends, so a listener registered twice for the same symbol is stored twice.
     */
    private Map<String, List<ITickDataListener>> listenerMap = new HashMap<>();
    private ITickDataReader tickDataReader;

    private String tickDataPath;

    /**
     * Milliseconds; if no more than this much clock time has passed since the previous check,
     * reading stops at the first late quote.
     */
    private int retryInterval = 50;
    /**
     * Maximum number of times the cutoff may be pushed forward within one file.
     */
    private int retryCount = 3;

    @Override
    public void registerForTickData(String symbol,
                                    ITickDataListener tickDataListener) {

        List<ITickDataListener> symbolListenerList = listenerMap.get(symbol);
        if (symbolListenerList == null) {
            symbolListenerList = new ArrayList<>();
            listenerMap.put(symbol, symbolListenerList);
        }
        symbolListenerList.add(tickDataListener);
    }

    @Override
    public void loadDataForAnyNumberOfDays(Date endTimeStamp, RefData refData,
                                           ITickDataListener tickDataListener, int numDays) {
        // The token names the tick file, while the symbol is stamped onto every quote. Each day's
        // file starts from this same copied cutoff, because any extension made inside loadData
        // stays local to that call.
        int token = refData.get(int.class, RefDataField.TOKEN.value());
        String symbol = refData.getSymbol();
        Date endTimestamp = (Date) endTimeStamp.clone();
        log.info("endTimestamp=" + endTimestamp + " numDays=" + numDays
                + " symbol=" + symbol);

        // Counting down replays the oldest day first: numDays 3 passes 2, 1 and then 0 to
        // BusinessDaysUtil. A numDays of 0 or less loads nothing.
        for (int index = numDays - 1; index >= 0; index--) {
            Path file = getFileForSymbol(token,
                    BusinessDaysUtil.getPreviousWorkingDayFromToday(index));
            loadData(endTimestamp, file, tickDataListener, symbol);
            log.info("loaded data from file:" + file);
        }
    }

    private void loadData(Date endTimestamp, Path file,
                          ITickDataListener tickDataListener, String symbol) {
        Charset charset = StandardCharsets.UTF_8;
        // startTime and count drive the cutoff-extension logic below: the elapsed time since the
        // last check, and the number of extensions made so far.
        long startTime = Clock.getInstance().now().getTime();
        int count = 0;
        // try-with-resources closes the file. A missing file or a null path fails here and is
        // logged by the outer catch, and the next day is still loaded.
        try (BufferedReader reader = Files.newBufferedReader(file, charset)) {
            String line = null;
            while ((line = reader.readLine()) != null) {
                Quote quote = null;
                try {
                    // The reader receives no symbol map or symbol, so the symbol is set on the
                    // quote afterwards.
                    quote = tickDataReader.stringToQuote(line, null, null);
                    quote.setSymbol(symbol);
                    // The comparison is strict, so a quote stamped exactly at the cutoff is
                    // delivered normally.
                    if (quote.getTimeStamp().after(endTimestamp)) {
                        log.info("endTimestamp=" + endTimestamp
                                + " quote's timestamp=" + quote.getTimeStamp()
                                + " line=" + line);

                        //stop the loop - in case of an accidental entry in the middle of the file

                        long endTime = Clock.getInstance().now().getTime();
                        // This is the time since reading started or since the previous late quote.
                        // Resetting startTime makes each check measure only the latest gap.
                        long interval = endTime - startTime;
                        startTime = endTime;
                        // Example with the defaults 50 and 3: if a late quote arrives 30 ms after
                        // the previous check, reading stops. If 200 ms have passed and count is 0,
                        // the cutoff moves forward 200 ms, count becomes 1, and the quote is still
                        // delivered. A late quote that arrives after three extensions stops
                        // reading.
                        if (interval <= getRetryInterval()
                                || count >= getRetryCount()) {

                            log.info("Going to exit from reading data from file timeStamp="
                                    + endTimestamp);
                            // This ends the current file only; the late quote and the rest of the
                            // file are not delivered.
                            break;
                        }
                        endTimestamp = getNewTimestamp(interval, endTimestamp);
                        count++;
                        log.info("started again timeStamp=" + endTimestamp
                                + " quote's timestamp=" + quote.getTimeStamp());

                    }
                    // This is reached for quotes within the cutoff, and also for a late quote
                    // right after its cutoff was extended, even if the new cutoff is still earlier
                    // than that quote.
                    tickDataListener.processTickData(quote);
                } catch (TickDataException e) {
                    // Parse failures and runtime errors on one line are logged, and reading
                    // continues with the next line.
                    log.error("Error while parsing line:" + line, e);
                } catch (Exception e) {
                    log.error("Error while parsing line:" + line, e);
                }
            }
        } catch (Exception e) {
            log.error("Error while parsing file:", e);
        }
    }

    @Override
    public void loadTickDataForToday(Date endTimeStamp, RefData refData,
                                     ITickDataListener tickDataListener) {
        // Today is the single day with index 0.
        loadDataForAnyNumberOfDays(endTimeStamp, refData, tickDataListener, 1);
    }

    /**
     * This method returns new time stamp shifted forward by the given
     * interval.
     *
     * @param interval
     *            interval between the two reading time
     * @param currentTimeStamp
     *            time stamp the interval is added to
     * @return the shifted time stamp
     */
    private Date getNewTimestamp(long interval, Date currentTimeStamp) {
        Calendar cal = Calendar.getInstance();
        long time = currentTimeStamp.getTime();

        // Example: a cutoff of 10:00:00.000 plus an interval of 200 gives 10:00:00.200.
        long newTime = time + interval;
        cal.setTimeInMillis(newTime);
        return cal.getTime();
    }

    private Path getFileForSymbol(int token, Date date) {

        try {

            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMdd");
            DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

            // Example: tickDataPath /data, token 1234 and a date of 5 March 2014 give
            // /data/05-03-2014/1234-20140305.txt.
            Path todayDirectory = Paths.get(getTickDataPath() + PATH_SEPERATOR + dateFormat.format(date));

            String fileName = todayDirectory + PATH_SEPERATOR + token + "-" + timeFormat.format(date) + ".txt";

            // Paths.get only builds the path; a missing file is detected when loadData opens it,
            // and logged there.
            Path file = Paths.get(fileName);
            if (file != null) {
                return file;
            }
            log.error("File not found: " + fileName);
            return null;
        } catch (Exception e) {
            log.error("Error:" + e.getMessage(), e);
            return null;
        }
    }

    public ITickDataReader getTickDataReader() {
        return tickDataReader;
    }

    public void setTickDataReader(ITickDataReader tickDataReader) {
        this.tickDataReader = tickDataReader;
    }

    public String getTickDataPath() {
        return tickDataPath;
    }

    public void setTickDataPath(String tickDataPath) {
        this.tickDataPath = tickDataPath;
    }

    /**
     * @return the retryInterval
     */
    public int getRetryInterval() {
        return retryInterval;
    }

    /**
     * @param retryInterval
     *            the retryInterval to set
     */
    public void setRetryInterval(int retryInterval) {
        this.retryInterval = retryInterval;
    }

    /**
     * @return the retryCount
     */
    public int getRetryCount() {
        return retryCount;
    }

    /**
     * @param retryCount
     *            the retryCount to set
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
