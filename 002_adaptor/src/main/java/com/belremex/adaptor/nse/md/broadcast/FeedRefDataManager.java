/*
 * Builds and reads a comma-separated reference data file that maps each feed token to an
 * instrument record and a short alias. generateRefDataFile parses the master files into a
 * token-keyed map, then recomputes every alias with getInstrumentAlias and writes one toString
 * line per record to refDataFile, replacing what was there. The map holds either contracts plus
 * cash equities or currency contracts, and can also get a fixed set of index tokens.
 * loadEnabledRefData reads that file back into tokenRefDataMap, which getInstrumentAlias(int)
 * serves, so it must run before lookups return anything. Expiries travel as ddMMyyyy digits packed
 * into an int, and getDate turns them back into dates for alias numbering.
 */
package com.belremex.adaptor.nse.md.broadcast;

import com.belremex.common.staticdata.Contract;
import com.belremex.common.staticdata.ContractFileParser;
import com.belremex.common.staticdata.Currency;
import com.belremex.common.staticdata.CurrencyFileParser;
import com.belremex.common.staticdata.Security;
import com.belremex.common.staticdata.SecurityFileParser;
import com.belremex.common.util.TimeUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeedRefDataManager {
	
	private static final Logger log = LoggerFactory.getLogger(FeedRefDataManager.class);
	
	/**
	 * Default path, relative to the working directory, used both for writing and for reading back;
	 * setRefDataFile replaces it and must be called before generating or loading to take effect.
	 */
	private String refDataFile="..\\conf\\RefData.txt";
	
	/**
	 * Token-to-record map served by getInstrumentAlias(int); it stays empty until
	 * loadEnabledRefData replaces it with the map read from the file.
	 */
	private Map<Integer,FeedRefData> tokenRefDataMap=new ConcurrentHashMap<Integer,FeedRefData>();
	
	private ContractFileParser contractFileParser=new ContractFileParser();
	
	private SecurityFileParser securityFileParser=new SecurityFileParser();
	
	private CurrencyFileParser currencyFileParser=new CurrencyFileParser();

	/**
	 * Formats master-file expiry dates as day, month and year digits so they can be stored as an
	 * int; a day below ten gives a seven-digit number once Integer.valueOf drops the leading zero.
	 */
	private  SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
	
	
	private Properties prop = null;
	
	public static void main(String[] args) {
		
		FeedRefDataManager manager=new FeedRefDataManager();
		// The SettingsFilePath system property, when set, moves the output file under its conf
		// folder; otherwise the relative default stays.
		if (System.getProperty("SettingsFilePath") != null) manager.setRefDataFile(System.getProperty("SettingsFilePath") + "/conf/RefData.txt");

		boolean loadFO=true;

		// Builds the contract and equity file with the index entries added.
		manager.generateRefDataFile(loadFO);
	}
	
	
	public String getInstrumentAlias(int token) {
		// Returns null both for an unknown token and before loadEnabledRefData has filled the map.
		FeedRefData refData=tokenRefDataMap.get(token);
		if(refData!=null)
			return refData.getInstrumentAlias();
		else
			return null;
	}
	
	
	public void loadEnabledRefData() {
		
		// Clearing empties the old map for anyone still holding it; the field is then pointed at a
		// new HashMap built from the file with disabled rows dropped.
		tokenRefDataMap.clear();
		boolean loadOnlyEnabled=true;
		tokenRefDataMap= loadRefData(loadOnlyEnabled);
		
		System.out.println(tokenRefDataMap);
	}
	
	/**
	 * Builds a new map rather than filling the field, so the caller decides where the result goes.
	 * An IOException is logged and the rows read so far are returned; a non-numeric token, strike
	 * or expiry throws NumberFormatException out of the method, since only IOException is caught.
	 */
	public Map<Integer,FeedRefData> loadRefData(boolean loadOnlyEnabled) {
		
		Map<Integer,FeedRefData> tokenRefDataMap=new HashMap<Integer,FeedRefData>();
		
		String fileName = getRefDataFile();
		Path file = Paths.get(fileName);
		
		if(file == null){
			log.error("File not found: " + fileName);
			return null;
		}
		Charset charset = Charset.forName("UTF-8");
        // Reads as UTF-8; try-with-resources closes the reader even when a row throws.
        try (BufferedReader reader = Files.newBufferedReader(file, charset)) {
            String line = null;
            
            Pattern pattern = Pattern.compile("\\,");
            
            while ((line = reader.readLine()) != null){
            	
            	// Pattern.split drops trailing empty fields, so a row must still have at least
            	// eight parts after that to be used.
            	String[] lineParts = pattern.split(line);
            	
            	// Short rows, such as blank lines, are skipped rather than failing.
            	if(lineParts.length<8) {
            		continue;
            	}
            	// Field 7 is the enabled flag; Boolean.valueOf gives true only for the text true
            	// in any letter case, so anything else counts as disabled.
            	String enabledString=lineParts[7];
            	boolean enabled=Boolean.valueOf(enabledString);
            	
            	// Enabled rows are always kept; disabled ones only when loadOnlyEnabled is false.
            	if(enabled) {
            		parseRefData(tokenRefDataMap, lineParts, enabled);
            	}
            	else {
            		if(!loadOnlyEnabled)
            			parseRefData(tokenRefDataMap, lineParts, enabled);
            	}
            }
        }
        catch (IOException x) {
        	log.error("IOException: ", x);
        }
		return tokenRefDataMap;
	}
	
	/**
	 * Maps the first seven fields in order: instrument name, order symbol, token, strike, option
	 * type, expiry and alias. Empty strike or expiry fields are not set, leaving whatever
	 * FeedRefData starts with. A later row with the same token replaces an earlier one in the map.
	 */
	private FeedRefData parseRefData(Map<Integer,FeedRefData> tokenRefDataMap, String[] lineParts,boolean enabled) {
		
		FeedRefData refData=new FeedRefData();
		
		refData.setInstrumentName(lineParts[0]);
		
		
		refData.setOrderSymbol(lineParts[1]);
		
		int token=Integer.parseInt(lineParts[2]);
		refData.setToken(token);
		
		String strikePrice=lineParts[3];
		if(strikePrice!=null && !strikePrice.isEmpty())
			refData.setStrikePrice(Integer.parseInt(strikePrice));
		
		refData.setOptionType(lineParts[4]);
		
		String expiry=lineParts[5];
		if(expiry!=null && !expiry.isEmpty())
		refData.setExpiry(Integer.parseInt(expiry));
		refData.setInstrumentAlias(lineParts[6]);
		
		refData.setEnabled(enabled);
		
		tokenRefDataMap.put(token,refData);
		
		return refData;
	}
	
	public String getRefDataFile() {
    		return refDataFile;
    }

	public void setRefDataFile(String refDataFile) {
		this.refDataFile = refDataFile;
	}


	public Map<Integer,FeedRefData> getTokenRefDataMap() {
		return tokenRefDataMap;
	}
	
	/**
	 * Exempts a fixed set of symbols from the seven-character cut in getInstrumentAlias; the list
	 * is rebuilt on each call and matched exactly, case included.
	 */
	private boolean keepOrderSymbolSame(String orderSymbol) {
		
		boolean keepOrderSymbolSame=false;
		
		ArrayList<String> orderSymbolSameList=new ArrayList<String>();
				
		orderSymbolSameList.add("ADANIPORTS");
		orderSymbolSameList.add("ADANIPOWER");
		orderSymbolSameList.add("BHARATFIN");
		orderSymbolSameList.add("BHARATFORG");
		
		if(orderSymbolSameList.contains(orderSymbol)) {
			keepOrderSymbolSame=true;
		}
		return keepOrderSymbolSame;
	}
	
	/**
	 * Derives the alias from the symbol and the instrument's place among siblings in map sharing
	 * its instrument name, order symbol, strike and option type. The sibling list includes the
	 * instrument itself, whose expiry is never before its own, so the nearest expiry gets 1.
	 * Example: three futures of one symbol with distinct expiries get suffixes 1, 2 and 3 in date
	 * order; two siblings with equal expiries share a number. Aliases of other records are never
	 * read, so the order in which records are aliased does not change any result.
	 */
	public String getInstrumentAlias(Map<Integer,FeedRefData> map, String instrumentName, String orderSymbol,int strikePrice,String optionType,int expiry) {
		
		List<FeedRefData> refDataList=getInstrumentAliasData(map, instrumentName, orderSymbol, strikePrice, optionType);
		Date expiryToMap=getDate(expiry);		
		
		// Starts from the expiry being mapped, so the minimum is right even when no sibling is
		// earlier.
		Date earliestExpiry=getDate(expiry);
		
		int countOfSmallerExpiry=0;
		
		int weekNo=0;
		// getDate is called for every sibling, so an unparseable expiry takes part as the current
		// time.
		for(FeedRefData refData:refDataList) {
			Date expiryToCheck=getDate(refData.getExpiry());
			if(expiryToCheck.before(earliestExpiry)) {
				earliestExpiry=expiryToCheck;
			}
		}
		
		// Week count from the earliest sibling expiry up to this one; only the symbol handled
		// separately below uses it.
		weekNo=getNumberOfWeeks(earliestExpiry,expiryToMap);
		
		for(FeedRefData refData:refDataList) {
			Date expiryToCheck=getDate(refData.getExpiry());
			if(expiryToCheck.before(expiryToMap)) {
				countOfSmallerExpiry++;
			}
		}
		// Makes the rank one-based.
		countOfSmallerExpiry++;
		
		
		String instrumentAlias=orderSymbol;
		
		// Symbols longer than seven characters are cut to seven unless exempt, so RELIANCE becomes
		// RELIANC; the equity and index branches below ignore this and use the full symbol.
		if(orderSymbol.length()>7) {
			if(keepOrderSymbolSame(orderSymbol)) {
				instrumentAlias=orderSymbol;
			}
			else {
				instrumentAlias=orderSymbol.substring(0, 7);
			}
		}
		
		
		
		// EQUITY rows get the full symbol plus EQ, INDEX rows the bare symbol, and strike -1 rows
		// the possibly cut symbol plus the expiry rank, for example RELIANC2 for the
		// second-nearest expiry.
		if(instrumentName.equals("EQUITY")){
			instrumentAlias=orderSymbol +"EQ";
		}
		else if(instrumentName.equals("INDEX")){
			instrumentAlias=orderSymbol;
		}
		else if(strikePrice==-1) {
			instrumentAlias=instrumentAlias+countOfSmallerExpiry;
		}
		else {
			// Drops trailing zeros from the strike: 1050000 ends in 00 and becomes 10500; 12350
			// ends in 0 but not 00 and becomes 1235; 12345 is kept. Only one division happens, so
			// 10500 becomes 105 but 1000000 becomes only 10000.
			int remainder=strikePrice%100;
			if(remainder!=0) {
				remainder=strikePrice%10;
				if(remainder==0) {
					strikePrice=strikePrice/10;
				}
			}
			else {
				strikePrice=strikePrice/100;
			}
			
			// The option type contributes only its first letter, so CE gives C. An empty option
			// type makes substring throw; the trace is printed and the alias keeps its symbol-only
			// value, because the concatenation fails before the assignment.
			try {
				// This one symbol is numbered by weeks from getNumberOfWeeks instead of by expiry
				// rank.
				if(orderSymbol.equals("BANKNIFTY")) {
					instrumentAlias=instrumentAlias+strikePrice+optionType.substring(0,1)+weekNo;
				}
				else {
					instrumentAlias=instrumentAlias+strikePrice+optionType.substring(0,1)+countOfSmallerExpiry;
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		}
		
		// Ampersands and hyphens become underscores, so an equity symbol A&B gives A_BEQ.
		instrumentAlias=instrumentAlias.replaceAll("&", "_");
		instrumentAlias=instrumentAlias.replaceAll("-", "_");
		return instrumentAlias;
	}
	
	// Counts the Saturdays from the last Friday of the month before the earliest expiry up to the expiry to map.
	private int getNumberOfWeeks(Date earliestExpiry,Date expiryToMap) {
		
		int noOfSaturdayInBetween=0;
		
		Calendar earliestExpiryCal = Calendar.getInstance();
		earliestExpiryCal.setTime(earliestExpiry);

	    int month = earliestExpiryCal.get(Calendar.MONTH);

	    // Moving the month back by one, then setting FRIDAY with DAY_OF_WEEK_IN_MONTH -1, lands on
	    // the last Friday of the previous month; the lenient Calendar rolls a January date back
	    // into December of the prior year.
	    earliestExpiryCal.set(Calendar.MONTH, month - 1);
	    earliestExpiryCal.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
	    earliestExpiryCal.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);

	    int earliestExpiryYear = earliestExpiryCal.get(Calendar.YEAR);
	    int earliestExpiryMonth = earliestExpiryCal.get(Calendar.MONTH)+1;
	    int earliestExpiryDayOfMonth = earliestExpiryCal.get(Calendar.DAY_OF_MONTH);
	    
	    LocalDate earliestExpiryDate=LocalDate.of(earliestExpiryYear, earliestExpiryMonth, earliestExpiryDayOfMonth);
	    
	    Calendar expiryToMapCal = Calendar.getInstance();
	    expiryToMapCal.setTime(expiryToMap);
	    
	    // Walks one day at a time while the target is strictly after the cursor, counting each
	    // Saturday passed. Both keep the midnight time parsed by getDate, so a target that is
	    // itself a Saturday is not counted.
	    while(expiryToMapCal.after(earliestExpiryCal)) {        	
        	if(earliestExpiryCal.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY) {
        		noOfSaturdayInBetween++;        		
        	}        	
        	earliestExpiryCal.add(Calendar.DAY_OF_MONTH, 1);
        }

	    int expiryToMapCalYear = expiryToMapCal.get(Calendar.YEAR);
	    int expiryToMapCalMonth = expiryToMapCal.get(Calendar.MONTH)+1;
	    int expiryToMapCalDayOfMonth = expiryToMapCal.get(Calendar.DAY_OF_MONTH);
	    LocalDate expiryToMapLocalDate = LocalDate.of(expiryToMapCalYear, expiryToMapCalMonth, expiryToMapCalDayOfMonth);
	    
	    
		// Zero when the target falls on or before the starting Friday.
		return noOfSaturdayInBetween;
	}
	
	
	/**
	 * Turns a packed ddMMyyyy int back into a Date at local midnight. A seven-digit value means
	 * the day lost its leading zero, so the pattern dMMyyyy reads a single-digit day. On a
	 * ParseException the error is logged and the current time, set at the start, is returned
	 * instead.
	 */
	private Date getDate(int expiry) {

		Date expiryDate=new Date();
		
		
		SimpleDateFormat sdf=null ;
		
		try {
			
			 
			String expiryStr=String.valueOf(expiry);
			if(expiryStr.length()==7) {
				sdf = new SimpleDateFormat("dMMyyyy");
			}
			else {
				sdf = new SimpleDateFormat("ddMMyyyy");
			}
			 
			 expiryDate=sdf.parse(expiryStr);
				
		} catch (ParseException e) {
			log.error("Error:"+e.getMessage(),e);
		}
	  
		return expiryDate;
	}

	/**
	 * Builds a record from the arguments, stores it under its token, replacing any existing entry,
	 * and returns it.
	 */
	public FeedRefData addRefData(Map<Integer,FeedRefData> map, String instrumentName, String orderSymbol,int token,int strikePrice,String optionType,int expiry,String instrumentAlias,boolean enabled) {
		
		FeedRefData refData=new FeedRefData();
		refData.setInstrumentName(instrumentName);
		refData.setOrderSymbol(orderSymbol);
		refData.setToken(token);
		refData.setStrikePrice(strikePrice);
		refData.setOptionType(optionType);
		refData.setExpiry(expiry);
		refData.setInstrumentAlias(instrumentAlias);
		refData.setEnabled(enabled);

		map.put(token,refData);
		return refData;
	}
	
	
	public void generateRefDataFile( boolean loadFO){
		generateRefDataFile(loadFO, true);
	}
	
	/**
	 * Every alias is recomputed against the whole map before its record is written, overwriting
	 * the empty aliases left by the master-file loaders. Lines follow the map's iteration order
	 * and each is flushed as written; an IOException on one record is logged and the loop moves to
	 * the next.
	 */
	public void generateRefDataFile(boolean loadFO, boolean generateIndicesData){
		
		 System.out.println("Going to load contract/security:"+ new Date());
		 Map<Integer,FeedRefData> map=loadContractAndSecurityFromFile(loadFO);
		 
		 if(generateIndicesData) {
			 addIndicesRefData(map);
		 }
		 
		 BufferedWriter writer=createFile();
			
		 for(FeedRefData feedRefData: map.values()){

			 try{
				 updateInstrumentAlias(map, feedRefData);
				 String refDataString = feedRefData.toString();
				 writer.write(refDataString, 0, refDataString.length());
				 writer.newLine();
				 writer.flush();
			 }catch(IOException e){
				 e.printStackTrace();
				 log.info("Unable to write Quote Object to : " );
			 }
		 }
		 System.out.println("Ref Data File Generated:"+ new Date());

	}
	
	/**
	 * Writes the given map as it stands, aliases included, replacing the file contents; unlike
	 * generateRefDataFile it recomputes no alias.
	 */
	public void updateRefDataFile( Map<Integer,FeedRefData> map){

		System.out.println("Going to updateRefDataFile:"+ new Date());
		 BufferedWriter writer=createFile();
			
		 for(FeedRefData feedRefData: map.values()){

			 try{
				 String refDataString = feedRefData.toString();
				 writer.write(refDataString, 0, refDataString.length());
				 writer.newLine();
				 writer.flush();
			 }catch(IOException e){
				 e.printStackTrace();
				 log.info("Unable to write Quote Object to : " );
			 }
		 }
		 System.out.println("Ref Data File Generated:"+ new Date());

	}
	
	

	private void updateInstrumentAlias(Map<Integer, FeedRefData> map, FeedRefData feedRefData) {
		String instrumentAlias=(getInstrumentAlias(map, feedRefData.getInstrumentName(), feedRefData.getOrderSymbol(), feedRefData.getStrikePrice(), feedRefData.getOptionType(),feedRefData.getExpiry()));
		feedRefData.setInstrumentAlias(instrumentAlias);		
	}

	/**
	 * Creates the file if missing, then opens it with TRUNCATE_EXISTING, so every generate or
	 * update replaces the previous contents. If opening fails the trace is printed and null is
	 * returned.
	 */
	private  BufferedWriter createFile() {

		BufferedWriter writer = null;
		Path file = Paths.get(refDataFile);
		Path filename = file.getFileName();
		if (Files.notExists(file)) {
			// create file
			try {
				Files.createFile(file);
				log.info("File Created : "
						+ filename);

			} catch (Exception e) {
				e.printStackTrace();
				log.info("Can't create minute File..!!");
			}

		}

		
	
		   try {
			writer = Files.newBufferedWriter(file, Charset.defaultCharset(), StandardOpenOption.TRUNCATE_EXISTING);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return writer;
	}

	/**
	 * Linear scan returning every record whose instrument name, order symbol, strike and option
	 * type equal the arguments, expiry ignored; getInstrumentAlias ranks this group. The arguments
	 * are the receivers of equals, so a null record field simply does not match.
	 */
	private List<FeedRefData> getInstrumentAliasData(Map<Integer,FeedRefData> map, String instrumentName, String orderSymbol,
			int strikePrice, String optionType) {
		List<FeedRefData> resultList=new ArrayList<FeedRefData>();
		for (FeedRefData feedRefData : map.values()) {
			String fileInstrumentName=feedRefData.getInstrumentName();
			String fileOrderSymbol=feedRefData.getOrderSymbol();
			int fileStrikePrice=feedRefData.getStrikePrice();
			String fileOptionType=feedRefData.getOptionType();
			
			if(instrumentName.equals(fileInstrumentName) && orderSymbol.equals(fileOrderSymbol) && strikePrice==fileStrikePrice && optionType.equals(fileOptionType)) {
				resultList.add(feedRefData);
			}
			
		}
		return resultList;
	}
	
	
	
	private  Map<Integer,FeedRefData> loadContractFromFile() {
		String contractFilePath = "C:\\FirstFeed\\contract.txt";	

		List<Contract>  contractList = contractFileParser.parseContractFile(contractFilePath);

		Map<Integer,FeedRefData> refDataMap = new ConcurrentHashMap<Integer,FeedRefData>();
		
		populateRefDataFromContracts(refDataMap, contractList);
		
		return refDataMap;

	}
	
	/**
	 * With loadFO the contract file is loaded first and the EQ securities second, so an equity
	 * record replaces a contract with the same token; otherwise only the currency contract file is
	 * read.
	 */
	private  Map<Integer,FeedRefData> loadContractAndSecurityFromFile(boolean loadFO) {
		// first parse both files and store it in
		// memory
		 Map<Integer,FeedRefData> refDataMap = new ConcurrentHashMap<Integer,FeedRefData>();
		 
		// the exchange's master files sit in the settings folder, C:\FirstFeed\ by default
		String masterFilePath = System.getProperty("SettingsFilePath") != null ? System.getProperty("SettingsFilePath") + "/" : "C:\\FirstFeed\\";
		if(loadFO) {
			String contractFilePath = masterFilePath + "contract.txt";	
			String securtiyFilePath = masterFilePath + "security.txt";


			List<Contract> contractList = contractFileParser.parseContractFile(contractFilePath);
			List<Security> securityList = securityFileParser.parseSecurityFile(securtiyFilePath);
					
			populateRefDataFromContracts(refDataMap, contractList);

			populateRefDataFromSecurity(refDataMap, securityList);			
		}
		else {
			String currencyFilePath = masterFilePath + "cd_contract.txt";	
			List<Currency> currencyList = currencyFileParser.parseCurrencyFile(currencyFilePath);
			populateRefDataFromCurrency(refDataMap, currencyList);
		}

		return refDataMap;
	}
	
	
	/**
	 * Keeps only records named FUTCUR or OPTCUR. The expiry goes through
	 * TimeUtil.getExpirySince1980, is formatted as ddMMyyyy and read back as an int, the packed
	 * form getDate expects. A non-numeric strike throws and stops the whole load. The alias is
	 * left empty for generateRefDataFile to fill.
	 */
	private void populateRefDataFromCurrency(Map<Integer,FeedRefData> refDataMap, List<Currency> currencyList) {

		for(Currency obj : currencyList){
			
			
			int token = obj.getToken();
			String instrumentName = obj.getInstrumentName();
			
			if(((instrumentName!=null) && (instrumentName.isEmpty()))|| (! (instrumentName.equals("FUTCUR") || instrumentName.equals("OPTCUR")))) {
				continue;
			}
			
			int expiryInt = obj.getExpiry();
			
			String expiry= sdf.format(TimeUtil.getExpirySince1980(expiryInt));;
			String strikePrice = obj.getStrikePrice();
			String optionType = obj.getOptionType();
			Boolean enabled = obj.isEnabled();

			String orderSymbol = obj.getOrderSymbol();
			
		
			FeedRefData refData=new FeedRefData();
			refData.setInstrumentName(instrumentName);
		
		
			refData.setOrderSymbol(orderSymbol);
		
			refData.setToken(token);
		
			refData.setStrikePrice(Integer.valueOf(strikePrice));
		
			refData.setOptionType(optionType);
		
			refData.setExpiry(Integer.valueOf(expiry));
			refData.setInstrumentAlias("");
		
			refData.setEnabled(enabled);
		
			refDataMap.put(token,refData);
		}
		
	}

	/**
	 * Takes only series EQ rows; the constant-first equals lets a null series fall through. They
	 * get strike 0, no option type, expiry 0 and the symbol plus EQ as alias, the same alias
	 * getInstrumentAlias later gives EQUITY rows.
	 */
	private void populateRefDataFromSecurity(Map<Integer,FeedRefData> refDataMap, List<Security> securityList) {
		for (Security obj : securityList) {

			String series = obj.getSeries();
			if ("EQ".equals(series)) {
				int token = obj.getToken();
				Boolean enabled = obj.isEnabled();
				String orderSymbol = obj.getOrderSymbol();

				FeedRefData refData=new FeedRefData();
				refData.setInstrumentName("EQUITY");
			
			
				refData.setOrderSymbol(orderSymbol);
			
				refData.setToken(token);
			
				refData.setStrikePrice(0);
			
				refData.setOptionType("");
			
				refData.setExpiry(0);
				refData.setInstrumentAlias(orderSymbol +"EQ");
			
				refData.setEnabled(enabled);
			
				refDataMap.put(token,refData);
			}
		}
		
	}

	/**
	 * Same conversion as the currency loader but with no name filter: only an empty instrument
	 * name is skipped, so every other contract type in the file is kept.
	 */
	private void populateRefDataFromContracts(Map<Integer,FeedRefData> refDataMap, List<Contract> contractList) {
		for(Contract obj : contractList){
			
			
			int token = obj.getToken();
			String instrumentName = obj.getInstrumentName();
			if ((instrumentName != null) && (instrumentName.isEmpty())) {
				continue;
			}
			
			int expiryInt = obj.getExpiry();
			
			String expiry= sdf.format(TimeUtil.getExpirySince1980(expiryInt));;
			String strikePrice = obj.getStrikePrice();
			String optionType = obj.getOptionType();
			Boolean enabled = obj.isEnabled();

			String orderSymbol = obj.getOrderSymbol();
		
			FeedRefData refData=new FeedRefData();
			refData.setInstrumentName(instrumentName);
		
		
			refData.setOrderSymbol(orderSymbol);
		
			refData.setToken(token);
		
			refData.setStrikePrice(Integer.valueOf(strikePrice));
		
			refData.setOptionType(optionType);
		
			refData.setExpiry(Integer.valueOf(expiry));
			refData.setInstrumentAlias("");
		
			refData.setEnabled(enabled);
		
			refDataMap.put(token,refData);
		}
		
	}
	
	/**
	 * Adds a fixed table of index tokens, each disabled, with strike 0, no option type, expiry 0
	 * and its symbol as alias. put replaces any master-file record already holding one of these
	 * tokens.
	 */
	public void addIndicesRefData(Map<Integer,FeedRefData> refDataMap) {		
			
		addRefData(refDataMap, "INDEX", "NIFTYIDX", 16000, 0, "", 0, "NIFTYIDX", false);
		addRefData(refDataMap, "INDEX", "BANKIDX", 16003, 0, "", 0, "BANKIDX", false);
		addRefData(refDataMap, "INDEX", "CNX500IDX", 16004, 0, "", 0, "CNX500IDX", false);
		addRefData(refDataMap, "INDEX", "CNXIT", 16005, 0, "", 0, "CNXIT", false);
		addRefData(refDataMap, "INDEX", "MIDCAPIDX", 16006, 0, "", 0, "MIDCAPIDX", false);
		addRefData(refDataMap, "INDEX", "NIFTYCPSE", 16044, 0, "", 0, "NIFTYCPSE", false);
		addRefData(refDataMap, "INDEX", "NIFTYJRIDX", 16002, 0, "", 0, "NIFTYJRIDX", false);
		addRefData(refDataMap, "INDEX", "SPDEFTYIDX", 16001, 0, "", 0, "SPDEFTYIDX", false);
		addRefData(refDataMap, "INDEX", "NIFTYMIDCAP50", 16008, 0, "", 0, "NIFTYMIDCAP50", false);
		addRefData(refDataMap, "INDEX", "CNXREALTY", 16009, 0, "", 0, "CNXREALTY", false);
		addRefData(refDataMap, "INDEX", "CNX100", 16007, 0, "", 0, "CNX100", false);
		addRefData(refDataMap, "INDEX", "CNXINFRA", 16011, 0, "", 0, "CNXINFRA", false);
		addRefData(refDataMap, "INDEX", "INDIAVIX", 16018, 0, "", 0, "INDIAVIX", false);
		addRefData(refDataMap, "INDEX", "HANGSENGBEESNAV", 16019, 0, "", 0, "HANGSENGBEESNAV", false);
		addRefData(refDataMap, "INDEX", "CNXENERGY", 16010, 0, "", 0, "CNXENERGY", false);
		addRefData(refDataMap, "INDEX", "CNXFMCG", 16012, 0, "", 0, "CNXFMCG", false);
		addRefData(refDataMap, "INDEX", "CNXMNC", 16013, 0, "", 0, "CNXMNC", false);
		addRefData(refDataMap, "INDEX", "CNXPHARMA", 16014, 0, "", 0, "CNXPHARMA", false);
		addRefData(refDataMap, "INDEX", "CNXPSE", 16015, 0, "", 0, "CNXPSE", false);
		addRefData(refDataMap, "INDEX", "CNXPSUBANK", 16016, 0, "", 0, "CNXPSUBANK", false);
		addRefData(refDataMap, "INDEX", "CNXAUTO", 16020, 0, "", 0, "CNXAUTO", false);
		addRefData(refDataMap, "INDEX", "CNXMETAL", 16021, 0, "", 0, "CNXMETAL", false);
		addRefData(refDataMap, "INDEX", "CNXMEDIA", 16022, 0, "", 0, "CNXMEDIA", false);
		addRefData(refDataMap, "INDEX", "CNXSMALLCAP", 16023, 0, "", 0, "CNXSMALLCAP", false);
		addRefData(refDataMap, "INDEX", "CNX200", 16024, 0, "", 0, "CNX200", false);
		addRefData(refDataMap, "INDEX", "CNXCOMMODITY", 16025, 0, "", 0, "CNXCOMMODITY", false);
		addRefData(refDataMap, "INDEX", "CNXCONSUMPTION", 16026, 0, "", 0, "CNXCONSUMPTION", false);
		addRefData(refDataMap, "INDEX", "CNXFINANCE", 16027, 0, "", 0, "CNXFINANCE", false);
		addRefData(refDataMap, "INDEX", "CNXDIVIDEND", 16028, 0, "", 0, "CNXDIVIDEND", false);
		addRefData(refDataMap, "INDEX", "NIFTYDIVIDEND", 16029, 0, "", 0, "NIFTYDIVIDEND", false);
		addRefData(refDataMap, "INDEX", "NIFTYTR2XLEV", 16030, 0, "", 0, "NIFTYTR2XLEV", false);
		addRefData(refDataMap, "INDEX", "NIFTYPR2XLEV", 16031, 0, "", 0, "NIFTYPR2XLEV", false);
		addRefData(refDataMap, "INDEX", "NIFTYTR1XINV", 16032, 0, "", 0, "NIFTYTR1XINV", false);
		addRefData(refDataMap, "INDEX", "NIFTYPR1XINV", 16033, 0, "", 0, "NIFTYPR1XINV", false);
		addRefData(refDataMap, "INDEX", "NIFTYMIDCAPL", 16034, 0, "", 0, "NIFTYMIDCAPL", false);
		addRefData(refDataMap, "INDEX", "NIFTYPRIVATB", 16035, 0, "", 0, "NIFTYPRIVATB", false);
		addRefData(refDataMap, "INDEX", "NIFTQUALITY", 16036, 0, "", 0, "NIFTQUALITY", false);
		addRefData(refDataMap, "INDEX", "NiftyGS813Yr", 16037, 0, "", 0, "NiftyGS813Yr", false);
		addRefData(refDataMap, "INDEX", "NiftyGS10Yr", 16038, 0, "", 0, "NiftyGS10Yr", false);
		addRefData(refDataMap, "INDEX", "NiftyGS10YrCln", 16039, 0, "", 0, "NiftyGS10YrCln", false);
		addRefData(refDataMap, "INDEX", "NiftyGS48Yr", 16040, 0, "", 0, "NiftyGS48Yr", false);
		addRefData(refDataMap, "INDEX", "NiftyGS1115Yr", 16041, 0, "", 0, "NiftyGS1115Yr", false);
		addRefData(refDataMap, "INDEX", "NiftyGS15YrPlus", 16042, 0, "", 0, "NiftyGS15YrPlus", false);
		addRefData(refDataMap, "INDEX", "NiftyGSCompsite", 16043, 0, "", 0, "NiftyGSCompsite", false);
	}
	
	public void generateFOCashRefData() {
		log.info("Going to generate Fo_Cash Ref Data File.");
		boolean loadFO=true;
		generateRefDataFile( loadFO);
	}
	
	/**
	 * Currency build; index entries are left out because generateIndicesData is false.
	 */
	public void generateCurrencyRefData() {
		
		log.info("Going to generate Currency Ref Data File.");
		boolean loadFO=false;
		boolean generateIndicesData=false;
		generateRefDataFile( loadFO,generateIndicesData);
	}

	public ContractFileParser getContractFileParser() {
		return contractFileParser;
	}

	public void setContractFileParser(ContractFileParser contractFileParser) {
		this.contractFileParser = contractFileParser;
	}

	public SecurityFileParser getSecurityFileParser() {
		return securityFileParser;
	}

	public void setSecurityFileParser(SecurityFileParser securityFileParser) {
		this.securityFileParser = securityFileParser;
	}

	public Properties getProp() {
		return prop;
	}

	public void setProp(Properties prop) {
		this.prop = prop;
	}

	public CurrencyFileParser getCurrencyFileParser() {
		return currencyFileParser;
	}

	public void setCurrencyFileParser(CurrencyFileParser currencyFileParser) {
		this.currencyFileParser = currencyFileParser;
	}
}
