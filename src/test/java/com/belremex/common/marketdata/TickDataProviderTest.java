/*
 * Writes two tick files in a temporary folder, today's copied from a resource and the previous
 * working day's as a single written line. It then asks the provider for two days ending now and
 * checks the order and values of the quotes.
 */
package com.belremex.common.marketdata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.belremex.common.business.RefDataField;
import com.belremex.common.staticdata.RefData;

/**
 * TickDataProvider with QuoteDataReader2 replays the token's tick files of today and the previous working
 * day (path/dd-MM-yyyy/token-yyyyMMdd.txt) to the listener, oldest day first; a line of January 2014 is
 * read in the yyyyMMdd format like any line after the cut-off.
 */
class TickDataProviderTest {

	@Test
	void replaysTickFilesOfTodayAndPastWorkingDays(@TempDir Path dir) throws Exception {
		LocalDate today = LocalDate.now();
		// Monday goes back three days and Sunday two, both to Friday. Saturday falls to the
		// default of one day, which is also Friday.
		LocalDate previousWorkingDay = today.minusDays(switch (today.getDayOfWeek()) {
		case MONDAY -> 3;
		case SUNDAY -> 2;
		default -> 1;
		});
		// Today's file supplies three of the four quotes, among them the January 2014 line.
		Files.copy(Paths.get("src/test/resources/ticks/35001.txt"), tickFile(dir, today));
		// The sixth field, 24490.5, is the close the test expects to see first.
		Files.writeString(tickFile(dir, previousWorkingDay), "20241206,15:29,24480,24495,24470,24490.5,7000\n");
		RefData refData = new RefData();
		refData.put(RefDataField.TOKEN.value(), 35001);
		// The symbol put here is the one every quote carries.
		refData.put(RefDataField.SYMBOL.value(), "NIFTY26DECFUT");
		TickDataProvider provider = new TickDataProvider();
		provider.setTickDataReader(new QuoteDataReader2());
		provider.setTickDataPath(dir.toString());

		List<Quote> quotes = new ArrayList<>();
		// The listener appends each quote to the list in the order the provider sends them.
		provider.loadDataForAnyNumberOfDays(new Date(), refData, quotes::add, 2);

		// Four quotes: one from the previous working day and three from today's file.
		assertEquals(4, quotes.size());
		assertEquals("NIFTY26DECFUT", quotes.get(0).getSymbol());
		assertEquals(24490.5, quotes.get(0).getClose(), "the previous working day's line first");
		assertEquals(24661.75, quotes.get(1).getClose());
		// The formatter uses the local time zone.
		SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		assertEquals("2014-01-15 09:16", minute.format(quotes.get(2).getTimeStamp()));
		assertEquals(6328.45, quotes.get(2).getLast());
	}

	/** path/dd-MM-yyyy/35001-yyyyMMdd.txt, its folder made. */
	private static Path tickFile(Path dir, LocalDate day) throws IOException {
		Path file = dir.resolve(day.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")))
				.resolve("35001-" + day.format(DateTimeFormatter.BASIC_ISO_DATE) + ".txt");
		// The parent folder is made here because Files.copy and Files.writeString do not create
		// it.
		Files.createDirectories(file.getParent());
		return file;
	}
}
