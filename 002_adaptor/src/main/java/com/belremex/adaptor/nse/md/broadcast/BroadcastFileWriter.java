/*
 * Writes quote lines into one CSV file per minute, under the directory from the SettingsFilePath
 * system property (default "..") in BroadcastFiles/yyyyMMdd/HHmm.csv. init computes a start delay
 * and schedules a Timer. The Timer calls createCsvEveryMinute every fileFrequency minutes to
 * switch the shared file field to the new minute's file, and writeToCsv appends to whichever file
 * is current. Both are synchronized on the instance, so a line is never written while the file is
 * being switched.
 */
package com.belremex.adaptor.nse.md.broadcast;

import com.belremex.common.marketdata.Quote;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BroadcastFileWriter  {
	private static Logger log = LoggerFactory.getLogger(BroadcastFileWriter.class);
	/**
	 * Minutes between file switches; it multiplies the one-minute timer period.
	 */
	private int fileFrequency = 1;
	private Path file;


	/**
	 * The Timer thread is not a daemon, so the process keeps running after main returns.
	 */
	public static void main(String[] args) {
		BroadcastFileWriter broadcastFileWriter = new BroadcastFileWriter();

		broadcastFileWriter.init();
	}

	/**
	 * If the first run is under a minute away, the current minute's file is created now so early
	 * writes have a target. Example: at 10:05:20.500 the delay is 39,500 ms, 1005.csv is created
	 * at once and the timer first fires at 10:06:00. At 9:00:00 the delay is 840,000 ms and no
	 * file is made until 9:14.
	 */
	public synchronized void init()
	{
		Integer milisecondsRemaining = getSecondsRemaining();

		if(milisecondsRemaining < 60*1000)
			try {
				createCsvEveryMinute();
			} catch (IOException e) {
				log.error("Error creating file",e);
			} 

		Timer timer = new Timer();

		timer.schedule(new TimerTask() {

			@Override
			public void run() {


				try {

					createCsvEveryMinute();

				} catch (IOException e) {

					e.printStackTrace();
					log.info("Error while creating and writing to CSV");
				}
				log.info("Wrote to csv");


			}
		}, milisecondsRemaining,  60*1000*fileFrequency);
	}

	/**
	 * Returns milliseconds despite its name. Before 9:14 it is the time left until 9:14:00.000,
	 * otherwise the time left until the next full minute; exactly 9:14:00.000 gives 0.
	 */
	private Integer getSecondsRemaining() 
	{
		Calendar calendar = Calendar.getInstance();
		// To call current date and time.
		calendar.setTime(new Date());

		Integer hours = calendar.get(Calendar.HOUR_OF_DAY);
		Integer minutes = calendar.get(Calendar.MINUTE);
		Integer seconds = calendar.get(Calendar.SECOND);
		Integer miliSeconds = calendar.get(Calendar.MILLISECOND);
		Integer timeToStart = (9*60*60*1000 + 14*60*1000); // 9:14

		Integer startedAt = hours*60*60*1000 + minutes*60*1000 + seconds*1000 + miliSeconds;
		log.info("startedAt : "+startedAt);

		Integer initialDelay;
		if(startedAt > timeToStart )   // start at the next full minute.
		{
			initialDelay = (60*1000) - ((seconds*1000) + miliSeconds); 
			log.info("started after 9:14, initial delay :  "+initialDelay+" miliseconds. ");
		}
		else // start after (9*60*60*1000 + 14*60*1000) - startedAt
		{
			initialDelay = timeToStart - startedAt;	
			log.info("started before 9:14,initial delay :  "+initialDelay+" miliseconds.");
		}
		return initialDelay;
	}

	/**
	 * Names the file from the current time, so calls at 10:05:59 and 10:06:00 give different
	 * files. If creation fails, the error is logged and the field still points at the file that
	 * does not exist.
	 */
	private synchronized Path createCsvEveryMinute() throws IOException{

		String minutefileName = new SimpleDateFormat("HHmm'.csv'").format(new Date()); //Assigning minute file name based TimeStamp.
		String dirName = new SimpleDateFormat("yyyyMMdd").format(new Date()); //Assigning directory name based on date.
		File dir = new File(System.getProperty("SettingsFilePath", ".."), "BroadcastFiles/"+dirName);
		dir.mkdirs();
		file = new File(dir, minutefileName).toPath().toAbsolutePath();     
		Path filename = file.getFileName();

		if (Files.notExists(file)) {
			try {
				Files.createFile(file);
				log.info("File Created : "+filename);
			} catch (Exception e) {
				e.printStackTrace();
				log.info("Can't create minute File..!!");
			}
		}
		return file;
	}

	/**
	 * Appends symbol, last, volume traded since previousVolume, timestamp in epoch milliseconds
	 * (empty if null), total volume, last three times, previousVolume and open interest, then the
	 * platform line separator. With total volume 1500 and previousVolume 1200 the third field is
	 * 300. Files.createFile here can throw IOException to the caller, but failures in the write
	 * itself are only logged.
	 */
	public synchronized void writeToCsv(Quote quote,long previousVolume) throws IOException
	{	
		if (file == null) createCsvEveryMinute(); // a write before the first timer run (started before 9:14)
		if (Files.notExists(file)) {				           		
			Files.createFile(file);
		}

		StringBuilder sb = new StringBuilder();
		String quoteData=null;
		sb.append(quote.getSymbol());
		sb.append(","); 

		double lastTradePrice =quote.getLast();
		sb.append(lastTradePrice);
		sb.append(","); 
		sb.append((long)quote.getTotalVolume() - previousVolume);
		sb.append(",");
		Date timestamp = quote.getTimeStamp();
		if(timestamp!=null)
			sb.append(timestamp.getTime());

		sb.append(",");
		sb.append((long)quote.getTotalVolume());
		sb.append(",");
		sb.append(lastTradePrice);
		sb.append(",");
		sb.append(lastTradePrice);
		sb.append(",");
		sb.append(lastTradePrice);
		sb.append(",");
		sb.append(previousVolume);
		sb.append(",");
		sb.append((long)quote.getOpenInterest());

		quoteData = sb.toString();
		try {
			byte[] strToBytes = quoteData.getBytes();
			// The line and its separator are two separate appends, and the bytes use the platform
			// default charset.
			Files.write(file, strToBytes, StandardOpenOption.APPEND);
			Files.write(file, System.getProperty("line.separator").getBytes(), StandardOpenOption.APPEND);

		} catch (Exception e) {
			log.info("Error writing to file",e);
		}
	}

	/**
	 * Changes the caller's calendar: it is set to date with its 12-hour HOUR field at 11. It is
	 * then compared with a 1 January 1970 calendar with HOUR 17 and minute 30 in the default time
	 * zone, and the difference in seconds is returned, cast to int.
	 */
	public static int getExpiry(Calendar cal,Date date) 
	{
		cal.clear();
		cal.setTime(date);
		cal.set(Calendar.HOUR, 11);
		Calendar staticCalendar = Calendar.getInstance();

		staticCalendar.clear();
		staticCalendar.set(1970, 0, 1);
		staticCalendar.set(Calendar.HOUR, 17);
		staticCalendar.set(Calendar.MINUTE, 30);
		int expiry = (int)((cal.getTimeInMillis() - staticCalendar.getTimeInMillis())/1000L);
		return expiry;
	}
	
	}
