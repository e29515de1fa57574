/*
 * Reads a UTF-8 text file line by line and builds a HashMap from each line's first comma-separated
 * field to its second, parsed as a BigDecimal. Lines that do not split into exactly two fields, or
 * whose value does not parse, are logged and skipped. The main method runs the parser on a fixed
 * path and prints the resulting map.
 */
package com.belremex.common.staticdata;

import java.io.BufferedReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WplFileParser{

	private static final Logger log = LoggerFactory.getLogger(WplFileParser.class);

	public static void main(String[]args){
		WplFileParser fileParser = new WplFileParser();
		Map<String, BigDecimal> data = fileParser.parseFile("E:/work/risk properties/mpl.csv");
		log.info("File Parsed Successfully");
		System.out.println(data);
	}

	public Map<String, BigDecimal> parseFile(String fileName){
		Map<String, BigDecimal> symbolValueMap = new HashMap<>();
		
		Path file = Paths.get(fileName);
		if(file == null){
			log.error("File not found: " + fileName);
			return null;
		}
		Charset charset = StandardCharsets.UTF_8;
		try(BufferedReader reader = Files.newBufferedReader(file, charset)){
			String line = null;
	        while ((line = reader.readLine()) != null) {
	            String [] lineParts = line.split(",");
	            // String.split drops trailing empty fields, so "ABC," gives one part and
	            // "ABC,1.5,x" gives three, and both are skipped.
	            if(lineParts.length != 2){
	            	log.info("Not parsing line:" + line);
	            	continue;
	            }
	            try{
	            	// Neither field is trimmed, so "ABC, 1.5" fails to parse. A repeated key keeps
	            	// the value from its last line.
	            	symbolValueMap.put(lineParts[0], new BigDecimal(lineParts[1]));
	            }
	            catch(NumberFormatException e){
	            	log.info("Not parsing line:" + line);
	            	log.error("Error while parsing file:", e);
	            }
	            catch(Exception e){
	            	log.info("Not parsing line:" + line);
	            	log.error("Error while parsing file:", e);
	            }
	        }
		}
		catch (IOException e) {
			// A read failure ends the loop, and the entries parsed up to that point are still
			// returned.
			log.error(e.getMessage(), e);
		    System.err.format("IOException: %s%n", e);
		}
		
		return symbolValueMap;
	}
}
