/*
 * Reads a UTF-8 pipe-separated security file line by line and builds a Security from each line
 * with at least 54 fields, copying selected columns and filling the remaining limits with fixed
 * values. Short lines and lines with a bad number are logged and skipped. An I/O error stops
 * reading, and the securities parsed so far are returned.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecurityFileParser {

	private static final Logger	log	= LoggerFactory
																	.getLogger(SecurityFileParser.class);

	public List<Security> parseSecurityFile(String fileName) {
		String line = null;
		// Counts every line read, including skipped ones, so after an I/O error it names the last
		// line read before the failure.
		int counter = 0;
		List<Security> securityList = new ArrayList<Security>();
		Charset charset = Charset.forName("UTF-8");
		Path file = Paths.get(fileName);
		if (file == null) {
			log.error("File not found: " + fileName);
			return null;
		}

		Pattern pattern = Pattern.compile("\\|");
		try (BufferedReader reader = Files.newBufferedReader(file, charset)) {
			while ((line = reader.readLine()) != null) {
				counter++;
				String[] lineParts = pattern.split(line);

				// Index 53 is the highest column read, hence 54. Because split drops trailing
				// empty fields, a line ending in empty columns can fall short of this.
				if (lineParts.length >= 54) {
					try {
						Security security = new Security();
						security.setToken(Integer.parseInt(lineParts[0]));
						security.setOrderSymbol(lineParts[1]);
						security.setSeries(lineParts[2]);
						security.setInstrumentType(Integer
								.parseInt(lineParts[3]));
						// Only the exact text "1" counts as permitted; "01", " 1" or "true" give
						// false.
						security.setPermittedToTrade(Boolean
								.valueOf("1".equals(lineParts[5])));
						security.setCreditRating(lineParts[6]);
						security.setSecurityStatus(Integer
								.parseInt(lineParts[7]));
						security.setBoardLotQuantity(Integer
								.parseInt(lineParts[19]));
						security.setTickSize(Double.parseDouble(lineParts[20]));
						security.setName(lineParts[21]);
						security.setFreezePercent(Integer
								.parseInt(lineParts[26]));
						security.setMmSpread(Double.parseDouble(lineParts[46]));
						security.setMmMinQty(Double.parseDouble(lineParts[47]));
						security.setIsin(lineParts[53]);

						// These values do not come from the file; every parsed Security gets the
						// same ones.
						security.setMwpl(10000000);
						security.setTmpl(10000000);
						security.setMaxBuyQty(10000000);
						security.setMaxSellQty(10000000);
						security.setMarginPercent(0.1);
						security.setSymbolBanned(false);
						security.setEnabled(false);

						securityList.add(security);
					}
					catch (NumberFormatException e) {
						log.info("Not parsing line:" + line);
						log.error("Error while parsing contract file:", e);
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
			// Files.newBufferedReader decodes strictly, so a byte sequence that is not valid UTF-8
			// also lands here as an IOException.
			System.err.format("IOException: %s%n", ex);
			log.error("Error occured in parsing security file. counter="
					+ counter);
			log.error("Please check for invalid line after line number "
					+ counter);
		}

		return securityList;
	}

	public static void main(String[] args) {

		ContractFileParser fileParser = new ContractFileParser();
		fileParser
				.parseContractFile("C:\\demo\\trading\\dataman\\docs\\contract.txt");
		log.info("File Parsed Successfully");
	}

}
