/*
 * Reads a pipe-delimited file and builds a Contract from each line with at least 68 fields, taking
 * values from fixed column positions and adding fixed default limits. Short lines, and lines with
 * a bad int or double, are logged and skipped while reading goes on. An I/O error stops reading,
 * and the contracts gathered so far are returned. No header line is skipped; a header is dropped
 * only if it is short or fails number parsing.
 */
package com.belremex.common.staticdata;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContractFileParser
{
	private static final Logger log = LoggerFactory
	        .getLogger(ContractFileParser.class);

	public List<Contract> parseContractFile(String fileName)
	{
		List<Contract> contractList= new ArrayList<Contract>();
		Path file = Paths.get(fileName);
		if(file == null)
		{
			log.error("File not found: "+fileName);
			return null;
		}

		Charset charset = StandardCharsets.UTF_8;
		try (BufferedReader reader = Files.newBufferedReader(file, charset))
		{
			String line=null;
			String[] lineParts = null;
			// The pipe is escaped because a bare "|" is a regex alternation of two empty patterns.
			// That would match between every character and split the line into single letters.
			Pattern pattern = Pattern.compile("\\|");
			while((line=reader.readLine())!=null)
			{
				lineParts = pattern.split(line);
				// Index 67 is the highest one read, so 68 parts are required. Trailing empty
				// fields are dropped by split, so a line whose last columns are empty falls short
				// and is skipped.
				if (lineParts.length >= 68)
				{
					// The try sits inside the loop, so one bad number skips only its own line and
					// reading continues.
					try
					{
						Contract contract = new Contract();
						contract.setToken(Integer.parseInt(lineParts[0]));
						contract.setAssetToken(Integer.parseInt(lineParts[1]));
						contract.setInstrumentName(lineParts[2]);
						contract.setOrderSymbol(lineParts[3]);
						contract.setSeries(lineParts[4]);
						contract.setExpiry(Integer.parseInt(lineParts[6]));
						contract.setStrikePrice(lineParts[7]);
						contract.setOptionType(lineParts[8]);
						contract.setReservedIdentifier(Integer.parseInt(lineParts[11]));
						contract.setAdmissionType(Integer.parseInt(lineParts[12]));
						contract.setTradingStatusNormal(Integer.parseInt(lineParts[14]));
						contract.setEligibilityNormal(Integer.parseInt(lineParts[15]));
						contract.setIssueInfoMaturityDate(Integer.parseInt(lineParts[28]));
						contract.setMinimumLotSize(Integer.parseInt(lineParts[30]));
						contract.setBoardLotQuantity(Integer.parseInt(lineParts[31]));
						contract.setMinimumSpread(Double.parseDouble(lineParts[32]));
						contract.setVolumeFreezeQty(Double.parseDouble(lineParts[34]));
						contract.setLowPriceRange(Double.parseDouble(lineParts[42]));
						contract.setHighPriceRange(Double.parseDouble(lineParts[43]));
						contract.setStockName(lineParts[53]);
						contract.setUnderlyingSymbol(lineParts[65]);
						contract.setBasePrice(Double.parseDouble(lineParts[67]));
						
						// fixed defaults for limits and flags
						contract.setMwpl(10000000);
						contract.setTmpl(10000000);
						contract.setMaxBuyQty(60000);
						contract.setMaxSellQty(60000);
						contract.setMarginPercent(0.07);
						contract.setSymbolBanned(false);
						contract.setEnabled(false);

						contractList.add(contract);
					}
					catch (NumberFormatException e1)
					{
						log.info("Not parsing line:" + line);
						log.error("Error while parsing contract file:", e1);
					}
				}
				else
				{
					log.info("Not parsing line:" + line);
				}
			}
		}
		catch (IOException x)
		{
			log.error("IOException: ", x);
		}
		return contractList;
	}

	/**
	 * Parses a fixed local path and then logs success whenever parseContractFile returns, since
	 * that method reports problems only through the log.
	 */
	public static void main(String[] args)
	{
		ContractFileParser fileParser=new ContractFileParser();
		fileParser.parseContractFile("C:\\data\\trading\\dataman\\docs\\contract.txt");
		log.info("File Parsed Successfully");
	}
}
