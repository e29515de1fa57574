/*
 * Holds fixed start positions of the fields in a market picture packet received from the exchange,
 * and a reader indexes into the packet bytes with these constants. Most offsets rise in steps of
 * four. TIMESTAMP_INDEX, MSG_SEQ_NO_INDEX and TBQ_INDEX each start eight after the previous
 * constant. Levels one to five of the BR, BQ, SR and SQ groups sit between 28 and 104. Levels six
 * to ten come only after LP_INDEX, from 156 to 232.
 */
package com.belremex.adaptor;

/**
 * This class enlists the index position of various fields received from
 * exchange.
 * 
 */
public final class MarketPicturePktStreamFieldsPosition {

	public static final int PKT_LENGTH_INDEX = 0;
	public static final int TRADE_CODE_INDEX = 4;
	/**
	 * The next field starts at 16, not 12, so TOKEN_INDEX covers positions 8 to 15.
	 */
	public static final int TOKEN_INDEX = 8;
	public static final int TIMESTAMP_INDEX = 16;
	/**
	 * This begins eight after TIMESTAMP_INDEX, so the timestamp covers positions 16 to 23.
	 */
	public static final int MSG_SEQ_NO_INDEX = 24;
	public static final int BR1_INDEX = 28;
	public static final int BR2_INDEX = 32;
	public static final int BR3_INDEX = 36;
	public static final int BR4_INDEX = 40;
	public static final int BR5_INDEX = 44;
	public static final int BQ1_INDEX = 48;
	public static final int BQ2_INDEX = 52;
	public static final int BQ3_INDEX = 56;
	public static final int BQ4_INDEX = 60;
	public static final int BQ5_INDEX = 64;
	public static final int SR1_INDEX = 68;
	public static final int SR2_INDEX = 72;
	public static final int SR3_INDEX = 76;
	public static final int SR4_INDEX = 80;
	public static final int SR5_INDEX = 84;
	public static final int SQ1_INDEX = 88;
	public static final int SQ2_INDEX = 92;
	public static final int SQ3_INDEX = 96;
	public static final int SQ4_INDEX = 100;
	public static final int SQ5_INDEX = 104;
	public static final int VTT_INDEX = 108;
	/**
	 * TBQ_INDEX is 108 + 8 = 116, which gives VTT twice the room of its four-wide neighbours.
	 */
	public static final int TBQ_INDEX = 116;
	public static final int TSQ_INDEX = 120;
	public static final int ATP_INDEX = 124;
	public static final int LTP_INDEX = 128;
	public static final int LTT_INDEX = 132;
	public static final int LTQ_INDEX = 136;
	public static final int CP_INDEX = 140;
	public static final int OP_INDEX = 144;
	public static final int HP_INDEX = 148;
	public static final int LP_INDEX = 152;
	/**
	 * Levels six to ten resume here, apart from their first five levels. BR6 is at 156 while BR5
	 * is at 44, so code that steps from level 5 to level 6 must switch to these constants.
	 */
	public static final int BR6_INDEX = 156;
	public static final int BR7_INDEX = 160;
	public static final int BR8_INDEX = 164;
	public static final int BR9_INDEX = 168;
	public static final int BR10_INDEX = 172;
	public static final int BQ6_INDEX = 176;
	public static final int BQ7_INDEX = 180;
	public static final int BQ8_INDEX = 184;
	public static final int BQ9_INDEX = 188;
	public static final int BQ10_INDEX = 192;
	public static final int SR6_INDEX = 196;
	public static final int SR7_INDEX = 200;
	public static final int SR8_INDEX = 204;
	public static final int SR9_INDEX = 208;
	public static final int SR10_INDEX = 212;
	public static final int SQ6_INDEX = 216;
	public static final int SQ7_INDEX = 220;
	public static final int SQ8_INDEX = 224;
	public static final int SQ9_INDEX = 228;
	public static final int SQ10_INDEX = 232;	
	
}
