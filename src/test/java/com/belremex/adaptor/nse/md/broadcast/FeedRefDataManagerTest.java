/*
 * Checks FeedRefDataManager on a temporary settings folder. main() turns the copied contract and
 * security master files into conf/RefData.txt, and generateCurrencyRefData() turns cd_contract.txt
 * into the file set on its instance. loadRefData and updateRefDataFile round-trip the Enabled
 * flag. Rows are comma-separated with the flag last, and the generated rows carry false.
 */
package com.belremex.adaptor.nse.md.broadcast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The ref data behind FirstFeedUI: Generate Ref Data (FeedRefDataManager on the exchange's master files in the
 * settings folder) and SAVE of the Enabled flags into RefData.txt.
 */
class FeedRefDataManagerTest {

	@TempDir
	Path settings;

	@Test
	void generatesRefDataFromContractSecurityAndCurrencyMasterFiles() throws Exception {
		// conf must exist first: the master files go into the folder root, and the generated files
		// into conf.
		Files.createDirectories(settings.resolve("conf"));
		for (String name : new String[] { "contract.txt", "security.txt", "cd_contract.txt" }) {
			Files.copy(Paths.get("src/test/resources/feed", name), settings.resolve(name));
		}
		System.setProperty("SettingsFilePath", settings.toString());

		// main() takes the folder from SettingsFilePath; the currency file needs a separate
		// instance given an explicit path.
		FeedRefDataManager.main(new String[0]);
		FeedRefDataManager currency = new FeedRefDataManager();
		currency.setRefDataFile(settings + "/conf/RefData_Curr.txt");
		currency.generateCurrencyRefData();

		List<String> refData = Files.readAllLines(settings.resolve("conf/RefData.txt"));
		assertTrue(refData.contains("FUTIDX,NIFTY,35001,-1,XX,29122026,NIFTY1,false"));
		assertTrue(refData.contains("FUTIDX,NIFTY,35020,-1,XX,26012027,NIFTY2,false"));
		assertTrue(refData.contains("OPTIDX,NIFTY,35003,2600000,PE,29122026,NIFTY26000P1,false"));
		assertTrue(refData.contains("FUTSTK,RELIANCE,35010,-1,XX,29122026,RELIANC1,false"));
		assertTrue(refData.contains("EQUITY,RELIANCE,2885,0,,0,RELIANCEEQ,false"));
		assertTrue(refData.contains("INDEX,NIFTYIDX,16000,0,,0,NIFTYIDX,false"));
		assertFalse(refData.stream().anyMatch(line -> line.contains(",1595,")), "only EQ series securities");
		// Compared as a set: the row order of the currency file is not checked, but no extra row
		// may appear.
		assertEquals(Set.of("FUTCUR,USDINR,1001,-1,XX,29122026,USDINR1,false", "OPTCUR,USDINR,1002,8800,CE,29122026,USDINR88C1,false",
				"FUTCUR,EURINR,1003,-1,XX,29122026,EURINR1,false"), Set.copyOf(Files.readAllLines(settings.resolve("conf/RefData_Curr.txt"))));
	}

	@Test
	void saveWritesTheEnabledFlagsToTheRefDataFile() throws Exception {
		Path file = settings.resolve("RefData.txt");
		Files.copy(Paths.get("feed/conf/RefData.txt"), file);
		FeedRefDataManager manager = new FeedRefDataManager();
		manager.setRefDataFile(file.toString());

		// loadRefData(false) returns every row keyed by token, and true returns only enabled rows,
		// as the asserts after the save show.
		Map<Integer, FeedRefData> map = manager.loadRefData(false);
		map.get(35003).setEnabled(true);
		map.get(35001).setEnabled(false);
		manager.updateRefDataFile(map);

		Map<Integer, FeedRefData> enabled = manager.loadRefData(true);
		assertTrue(enabled.containsKey(35003));
		assertFalse(enabled.containsKey(35001));
		assertTrue(Files.readAllLines(file).contains("OPTIDX,NIFTY,35003,2600000,PE,29122026,NIFTY26000P1,true"));
		// One line per map entry: the save rewrites the whole file with no header and no row lost.
		assertEquals(map.size(), Files.readAllLines(file).size());
	}
}
