package com.belremex.common.staticdata;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BhavFileParser
{
	private static final Logger log = LoggerFactory
	        .getLogger(BhavFileParser.class);
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat(
	        "dd-MMM-yyyy");

	public List<Bhavcopy> parseBhavFile(String fileName)
	{
		List<Bhavcopy> bhavList = new ArrayList<Bhavcopy>();
		Path file = Paths.get(fileName);
		if (file == null)
		{
			log.error("File not found: " + fileName);
			return null;
		}

		Charset charset = StandardCharsets.UTF_8;
		try (BufferedReader reader = Files.newBufferedReader(file, charset))
		{
			String line = reader.readLine();
			String[] lineParts = null;
			Pattern pattern = Pattern.compile(",");
			while ((line = reader.readLine()) != null)
			{
				try
				{
					lineParts = pattern.split(line);
					Bhavcopy bhavCopy = new Bhavcopy();
					bhavCopy.setInstrumentName(lineParts[0]);
					bhavCopy.setOrderSymbol(lineParts[1]);
					bhavCopy.setExpiry(timeFormat.parse(lineParts[2]));
					if (lineParts[3].equals("0"))
					{
						bhavCopy.setStrikePrice("-1");
					}
					else
					{
						bhavCopy.setStrikePrice(lineParts[3]);
					}
					bhavCopy.setOptionType(lineParts[4]);
					bhavCopy.setOpen(Double.parseDouble(lineParts[5]));
					bhavCopy.setHigh(Double.parseDouble(lineParts[6]));
					bhavCopy.setLow(Double.parseDouble(lineParts[7]));
					bhavCopy.setClose(Double.parseDouble(lineParts[8]));
					bhavCopy.setSettlePrice(Double.parseDouble(lineParts[9]));
					bhavCopy.setContracts(Double.parseDouble(lineParts[10]));
					bhavCopy.setVal(Double.parseDouble(lineParts[11]));
					bhavCopy.setOi(Double.parseDouble(lineParts[12]));
					bhavCopy.setOiChange(Double.parseDouble(lineParts[13]));
					bhavCopy.setBhavDate(timeFormat.parse(lineParts[14]));
					bhavList.add(bhavCopy);
				}
				catch (ParseException | ArrayIndexOutOfBoundsException | NumberFormatException x)
				{
					log.info("Not parsing line:" + line);
					log.error("Malformed line: ", x);
				}
			}
		}
		catch (IOException x)
		{
			log.error("IOException: ", x);
		}
		return bhavList;
	}
}
