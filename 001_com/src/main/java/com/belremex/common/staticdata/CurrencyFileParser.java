/*
 * Reads a UTF-8 text file of pipe-separated records, one per line, and turns each line with at
 * least 68 fields into a Currency by copying selected columns into it. Lines that are too short or
 * hold a bad number are logged and dropped, so the returned list holds only the lines that parsed
 * fully, in file order. An I/O failure is logged, and the records read before it are still
 * returned.
 */
package com.belremex.common.staticdata;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.log4j.xml.DOMConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CurrencyFileParser {

	private static final Logger						log	= LoggerFactory
																.getLogger(CurrencyFileParser.class);

	public List<Currency> parseCurrencyFile(String fileName) {
		String line = null;
		List<Currency> currencyList = new ArrayList<Currency>();
		Charset charset = Charset.forName("UTF-8");
		Path file = Paths.get(fileName);
		if (file == null) {
			log.error("File not found: " + fileName);
			return null;
		}

		// The pipe is escaped because split takes a regular expression; split also drops trailing
		// empty fields, so a line ending in empty columns can fall below 68 parts and be skipped.
		Pattern pattern = Pattern.compile("\\|");
		try (BufferedReader reader = Files.newBufferedReader(file, charset)) {
			while ((line = reader.readLine()) != null) {
				String[] lineParts = pattern.split(line);

				if (lineParts.length >= 68) {
					try {
						Currency currency = new Currency();
						currency.setToken(Integer.parseInt(lineParts[0]));
						currency.setAssetToken(Integer.parseInt(lineParts[1]));
						currency.setInstrumentName(lineParts[2]);
						currency.setOrderSymbol(lineParts[3]);
						currency.setSeries(lineParts[4]);
						// Column 5 is not read. Integer.parseInt throws on an empty or non-numeric
						// column, which sends the whole line to the catch below, so nothing is
						// added for it.
						currency.setExpiry(Integer.parseInt(lineParts[6]));
						currency.setStrikePrice(lineParts[7]);
						currency.setOptionType(lineParts[8]);
						currency.setMinimumLotSize(Integer
								.parseInt(lineParts[30]));
						currency.setBoardLotQuantity(Integer
								.parseInt(lineParts[31]));
						currency.setLowPriceRange(Double
								.parseDouble(lineParts[42]));
						currency.setHighPriceRange(Double
								.parseDouble(lineParts[43]));
						currency.setStockName(lineParts[53]);
						currency.setUnderlyingSymbol(lineParts[65]);
						currencyList.add(currency);
					}
					catch (NumberFormatException e) {
						log.info("Not parsing line:" + line);
						log.error("Error while parsing currency file:", e);
						continue;
					}

				}
				else {
					log.info("Not parsing line:" + line);
					continue;
				}
			}
		}
		catch (IOException ex) {
			log.error("IOException: ", ex);
		}

		return currencyList;
	}

	public static void main(String[] args) {
		CurrencyFileParser fileParser = new CurrencyFileParser();
        DOMConfigurator.configure("conf/log4j.xml");
		fileParser.parseCurrencyFile("C:\\demo\\trading\\dataman\\docs\\currency.txt");
		log.info("File Parsed Successfully");
	}

}
