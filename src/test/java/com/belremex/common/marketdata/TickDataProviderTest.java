package com.belremex.common.marketdata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.belremex.common.business.RefDataField;
import com.belremex.common.staticdata.RefData;
import com.belremex.common.util.BusinessDaysUtil;

/**
 * TickDataProvider with QuoteDataReader2 replays the token's tick files of today and the previous working
 * day (path/dd-MM-yyyy/token-yyyyMMdd.txt) to the listener, oldest day first; a line of January 2014 is
 * read in the yyyyMMdd format like any line after the cut-off.
 */
class TickDataProviderTest {

	@Test
	void replaysTickFilesOfTodayAndPastWorkingDays(@TempDir Path dir) throws Exception {
		for (int days = 0; days < 2; days++) {
			Date day = BusinessDaysUtil.getPreviousWorkingDayFromToday(days);
			Path file = dir.resolve(new SimpleDateFormat("dd-MM-yyyy").format(day))
					.resolve("35001-" + new SimpleDateFormat("yyyyMMdd").format(day) + ".txt");
			Files.createDirectories(file.getParent());
			Files.copy(Paths.get("src/test/resources/ticks/35001.txt"), file);
		}
		RefData refData = new RefData();
		refData.put(RefDataField.TOKEN.value(), 35001);
		refData.put(RefDataField.SYMBOL.value(), "NIFTY26DECFUT");
		TickDataProvider provider = new TickDataProvider();
		provider.setTickDataReader(new QuoteDataReader2());
		provider.setTickDataPath(dir.toString());

		List<Quote> quotes = new ArrayList<>();
		provider.loadDataForAnyNumberOfDays(new Date(), refData, quotes::add, 2);

		assertEquals(6, quotes.size());
		assertEquals("NIFTY26DECFUT", quotes.get(0).getSymbol());
		assertEquals(24661.75, quotes.get(0).getClose());
		SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		assertEquals("2014-01-15 09:16", minute.format(quotes.get(1).getTimeStamp()));
		assertEquals(6328.45, quotes.get(4).getLast());
	}
}
