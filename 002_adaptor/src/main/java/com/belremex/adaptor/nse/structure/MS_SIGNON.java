package com.belremex.adaptor.nse.structure;

public final class MS_SIGNON {

	public static final int LENGTH					= 214;
	public static final int TRANSACTION_CODE        = 2300;
	public static final int USER_ID				    = 40;
	public static final int PASSWORD				= 44;//8-byte Character field
	public static final int NEW_PASSWORD            = 52;//8-byte Character field
	public static final int TRADER_NAME             = 60;//26-byte Character field
	public static final int LAST_PASSWORD_CHANGE_DATE = 86;//4-byte Character field
	public static final int BROKER_ID				= 90;//5-byte Character field
	public static final int RESERVED				= 95;//String
	public static final int BRANCH_ID				= 96; //2-byte Character field
	public static final int VERSION_NUMBER			= 98; //4-byte Character field
	public static final int BATCH_2_START_TIME      = 102; //STINT->INT
	public static final int HOST_SWITCH_CONTEXT  	= 106; //1-byte Character field
	/**
	 * The colour field spans 50 bytes, 107 to 157.
	 */
	public static final int COLOUR                  = 107;
	public static final int RESERVED_2 				= 157;
	public static final int USER_TYPE               =158;
	/**
	 * The sequence number is 8 bytes, 160 to 168.
	 */
	public static final int SEQUENCE_NUMBER			= 160;
	public static final int WS_CLASS_NAME    		= 168;//14-byte Character field	
	
	public static final int BROKER_STATUS   		= 182;
	public static final int SHOW_INDEX              = 183;
	/**
	 * This is a 2-byte field, 184 to 186.
	 */
	public static final int ST_BROKER_ELIGIBILITY_PER_MKT = 184;
	public static final int MEMBER_TYPE          	= 186;
	public static final int CLEARING_STATUS         = 188;
	/**
	 * The broker name runs from 189 to the end at 214, 25 bytes.
	 */
	public static final int BROKER_NAME          	= 189;

}
