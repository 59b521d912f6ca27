/*
 * Builds a plain-text histogram report in rptBuf from a CostDistribution. addHeader clears the
 * buffer and sets the bar scale and value column width, addDetail then appends one row per bin
 * using those settings, and addUnivariateStats appends summary figures read from dist; getRptText
 * returns the accumulated text.
 */
package com.ibm.team.tempo.shared.client;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.JSNumbers;

public class ACostDistributionRpt extends DojoObject {
	//constants
	private static final String _NEW_LINE = "\n";//constant
	private static final String _BLANK = " ";//constant
	/**
	 * Width of the right-aligned midpoint column in each detail row.
	 */
	private static final int _MIDPOINT_SIZE = 8;
	//variables
	private String rptBuf = "";
	private String fillBuf = "";       //temp variable
	private int scaleFactor = 0;    //temp variable
	private int dataLabelSize = 0;  //temp variable
	//members
	protected CostDistribution dist;
	//methods
	// to format a value as a fixed point number
	public static String format( double value, int fractionalDigits )
	{
		return JSNumbers.toFixed( value, fractionalDigits );
	}
	public ACostDistributionRpt(CostDistribution dist) //public
	{
		this.dist = dist;
	}
	/**
	 * Finds the smallest whole factor that brings maxCount down to at most 50 stars, e.g. 120
	 * gives 1 (120), 2 (60), then 3 (40), so 3. A maxCount of 0 or up to 50 gives 1.
	 */
	public int getScaleFactor(int maxCount) //public
	{
		int scaleFactor = 0;
		double maxPoints = 50;
		double scaledCount;
		do {
			scaleFactor++;
			scaledCount = JSMath.round(maxCount/scaleFactor);
		} while (scaledCount > maxPoints);
		return scaleFactor;
	}
	public void addHeader(String title, String dataLabel, int maxCount) //public
	{
		String  scaleFactorMsg = "";
		// The value column is one wider than its label so values line up under it, e.g. "  Count"
		// gives 8.
		dataLabelSize = dataLabel.length() + 1;
		scaleFactor = this.getScaleFactor(maxCount);
		if (scaleFactor > 1) {
			scaleFactorMsg = this.getScaleFactorMsg(scaleFactor);
		}
		// Clearing here means each header starts a new report, dropping any earlier rows.
		this.rptBuf = "";
		// print header
		this.rptBuf += "\n\n" + title;
		this.rptBuf += "\nMidpoint  " + dataLabel + scaleFactorMsg;
	}
	public void addDetail( String midpoint, double data, int fractionalDigits ) //public
	{
		String unit = "";
		// float factor
		unit = format(data,fractionalDigits);
		// print detail
		this.rptBuf += "\n";
		// Right-aligns the midpoint; a midpoint longer than 8 characters gets no padding because
		// repeat with a negative size returns an empty string.
		this.rptBuf += this.getFill(_MIDPOINT_SIZE - midpoint.length()) + midpoint;
		this.rptBuf += _BLANK;
		this.rptBuf += this.getFill(dataLabelSize - unit.length()) + unit;
		this.rptBuf += _BLANK;
		// The bar length uses the scale set by addHeader, so addHeader must run first; e.g. data
		// 45 with scale 3 draws 15 stars.
		double val = JSMath.round(data/scaleFactor);
		this.rptBuf += this.repeat("*", (int)val);
	}
	public void addUnivariateStats() //public
	{
		this.rptBuf += "\n\n" + "Univariate Statistics";
		this.rptBuf += "\n  Number of data points = " + dist.getN();
		this.rptBuf += "\n  Minimum  = " + format(dist.getMinCost(),2);
		this.rptBuf += "\n  Average  = " + format(dist.getAvgCost(),2);
		this.rptBuf += "\n  Maximum  = " + format(dist.getMaxCost(),2);
		this.rptBuf += "\n  Variance = " + format(dist.getVarCost(),2);
		this.rptBuf += "\n  Standard deviation = " + format(dist.getStdCost(),2);	
	}
	public String getScaleFactorMsg( int scaleFactor ) //public
	{
		return ", where each '*' represents " + scaleFactor + " data points.";	
	}	
	public String getFill(int size) //public
	{
		return this.repeat(_BLANK, size);
	}
	/**
	 * Returns size copies of value, or an empty string when size is zero or negative; fillBuf is
	 * overwritten on each call.
	 */
	public String repeat( String value, int size) //public
	{
		int val = 0;
		this.fillBuf = "";
		while( val < size ) {
			this.fillBuf += value;
			val++;
		} 
		return this.fillBuf;
	}
	public void print() //public
	{}
	public String getRptText() //public
	{
		return this.rptBuf;
	}//getRptText
}//ACostDistributionRpt
