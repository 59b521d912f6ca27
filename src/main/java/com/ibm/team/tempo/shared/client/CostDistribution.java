package com.ibm.team.tempo.shared.client;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.JSNumbers;

/**
 * Collects cost samples, bins them into a histogram and keeps summary statistics once every
 * expected sample is in.
 */
public class CostDistribution extends DojoObject {
	//constants
	private static final int MAX_MIDPT_FRACTIONAL_DIGITS = 10;
	//variables
	private int NR_OF_DATA_PTS = 0;
	private int NR_OF_BINS = 100;
	private int[] distribution; //array that holds bin counts
	private double[] binCeiling; //array that holds bin ceilings
	private double[] data; //array of data points
	private double[] moments; // power sums of the data (count, sum, sum of squares, sum of cubes)
	private double  binRange = 0;
	private double minCost = 0;
	private double maxCost = 0;
	private double varCost = 0;
	private double stdCost = 0;
	private double totCost = 0;
	private int totCount = 0;
	private int nrOfDataPts = 0;
	private int maxCount = 0;
	private int midpointFractionalDigits = 0;
	//methods
	/*
     * @param {Number} nrOfIterations Number of data points corresponding to the number of Monte Carlo iterations
     * @param {Number} binCount The number of bins, or null for the default
	 */
	public CostDistribution( int nrOfIterations, Integer binCount ) //public
	{
		NR_OF_DATA_PTS = nrOfIterations;
		// A null binCount keeps the default of 100 bins.
		NR_OF_BINS = (binCount!=null) ? binCount : NR_OF_BINS;
		data = new double[0];
		distribution = new int[0];
		binCeiling = new double[0];
		moments = new double[0];
	}
	public void update( double cost ) //public
	{
		this.data[this.nrOfDataPts++] = cost;
		this.minCost = JSMath.min(cost,this.minCost);
		this.maxCost = JSMath.max(cost,this.maxCost);
		this.totCost += cost;
		// once all data points are posted, the distribution table is built
		if (this.nrOfDataPts == this.NR_OF_DATA_PTS) {
			// Order matters: ceilings must exist before points are binned, and bin counts must
			// exist before maxCount.
			this.buildBinCeilings();
			this.buildDistribution();
			this.computeMaxCount();
			this.computeCostSTD();
			this.computeMoments();
		}      
	}//update
	public int getN() //public
	{
		return this.NR_OF_DATA_PTS;
	}
	public int getNrOfBins() //public
	{
		return this.NR_OF_BINS;
	}
	public int getCountOfBin(int binIndex) //public
	{
		return this.distribution[binIndex];
	}
	public int getMaxCount() //public
	{
		return this.maxCount;
	}
	public double getMinCost() //public
	{
		return this.minCost;
	}
	public double getMaxCost() //public
	{
		return this.maxCost;
	}
	public double getAvgCost() //public
	{
		// Divides by the expected count rather than the posted count, so the result is meaningful
		// only after all points are in.
		return this.totCost / (0 + this.NR_OF_DATA_PTS);
	}
	public double getVarCost() //public
	{
		return this.varCost;
	}
	public double getStdCost() //public
	{
		return this.stdCost;
	}
	public void showCumulativePct() //public
	{
		CostCumulativePctDistributionRpt rpt = new CostCumulativePctDistributionRpt(this);
		rpt.run();
	}
	public double[] getMoments() //public
	{
		return this.moments;
	}
	public double getBinPercent(int binIndex) //public
	{
		// Percent of the expected total. For example, 5 points in a bin out of 200 gives 2.5.
		return ( this.distribution[binIndex] + 0.0 ) * 100.0 / this.NR_OF_DATA_PTS;
	}
	public double getMidpoint(int binIndex ) //public
	{
		// Half a bin below the ceiling. For example, ceiling 10 with range 2 gives 9.
		return this.binCeiling[binIndex] - this.binRange / 2.0;
	}
	public String getMidpointStr(int binIndex) //public
	{
		double midpoint = this.getMidpoint(binIndex);        
		int fractionalDigits = this.getMidpointFractionalDigits();
		// add one fractional place if fractional places are used or the bin range is exactly 1
		if ( fractionalDigits > 0 || this.binRange == 1.0 ) {
			fractionalDigits++;
		}
		return ACostDistributionRpt.format( midpoint, fractionalDigits ).toString();
	}
	public double[] getData() //public
	{
		return this.data;
	}
	public int getMidpointFractionalDigits() //public
	{
		return this.midpointFractionalDigits;
	}
	// compute bin ceilings
	public void buildBinCeilings() //public
	{
		// bin ceilings have to be recomputed in an iterative manner because of the
		// fixed number of fractional places that are printed.
		double prevBinCeiling = 0; // tracks duplicate entry for binCeiling. Indicates not enough fractional digits.
		// at most 8 passes
		for(int j=0; j<8; j++) {
			// For example, min 100, max 300 and 100 bins give a range of 2.
			this.binRange = (this.getMaxCost()-this.getMinCost())/(0+this.NR_OF_BINS);
			if (this.binRange==0.0) {
				// When every cost is equal, the width comes from max alone, so the ceilings step
				// down from max.
				this.binRange = (this.getMaxCost() )/(0 + this.NR_OF_BINS);
			}
			// round the bin range to the current number of fractional digits
			if( this.binRange == 0.0 && this.midpointFractionalDigits == MAX_MIDPT_FRACTIONAL_DIGITS 
					&& this.binRange >= 1.0 ) {
				this.binRange = JSNumbers.parseFloat( 
						ACostDistributionRpt.format( this.binRange, this.midpointFractionalDigits ) );
			}
			for(int i=0; i<this.NR_OF_BINS; i++) {
				// Ceilings count back from max, so the last bin's ceiling is exactly max. For
				// example, max 300, range 2 and i=0 give 300 - 2*99 = 102.
				this.binCeiling[i] = this.getMaxCost() - this.binRange * ( this.NR_OF_BINS - (i+1) );
				// a duplicate ceiling or one below the minimum cost needs one more fractional digit
				if ( prevBinCeiling == this.binCeiling[i] 
				     || ( this.getMaxCost()-this.getMinCost() > 0.0	&& this.binCeiling[i] < this.getMinCost() ) ) {
					this.midpointFractionalDigits++;
					// Leaves this pass early; the next outer pass recomputes every ceiling with
					// the extra digit.
					break;
				}
				prevBinCeiling = this.binCeiling[i];
			}//for
		}//for
	}
	// build distribution from data and bin ceiling
	public void buildDistribution() //public
	{
		double cost = 0;
		// clear distribution
		for(int i=0; i<this.NR_OF_BINS; i++) {
			this.distribution[i] = 0;
		}
		// for every data point
		for(int i=0; i<this.NR_OF_DATA_PTS; i++) {
			cost = this.data[i];
			// search for the bin in which the cost value belongs to, count up and break
			for(int j=0; j<this.NR_OF_BINS; j++) {
				// Bins include their ceiling, and each point goes into the first bin whose ceiling
				// is at or above it. A cost above every ceiling is counted in no bin.
				if (cost <= this.binCeiling[j]) {
					this.distribution[j]++;
					break;
				}
			}
		}
	}//buildDistribution
	public void computeMaxCount() //public
	{
		for(int i = 0; i < this.NR_OF_BINS; i++) {
			this.maxCount = JSMath.max(this.distribution[i],this.maxCount);
			this.totCount += this.distribution[i];
		}
	}
	public void computeCostSTD() //public
	{
		double diffSqrSum = 0;
		double diff = 0;    
		for(int i = 0; i < this.NR_OF_DATA_PTS; i++) {
			diff = ( this.data[i] - this.getAvgCost() );
			diffSqrSum += JSMath.pow(diff,2);
		}
		// Sample variance with an n-1 divisor. With a single data point the divisor is zero.
		this.varCost = diffSqrSum / (this.NR_OF_DATA_PTS - 1.0);
		this.stdCost = JSMath.sqrt(this.varCost);
	}
	public void computeMoments() //public
	{    
		// Index 0 counts the points, 1 sums them, 2 sums their squares and 3 sums their cubes.
		// Values are added to whatever the array already holds.
		for(int i = 0; i < this.NR_OF_DATA_PTS; i++) {
			this.moments[0] += 1.0;
			this.moments[1] += this.data[i];
			this.moments[2] += this.data[i] * this.data[i];
			this.moments[3] += this.data[i] * this.data[i] * this.data[i];
		}
	}
}//CostDistribution
