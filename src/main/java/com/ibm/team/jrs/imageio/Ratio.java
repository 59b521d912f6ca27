package com.ibm.team.jrs.imageio;

/**
 * Class to represent rationals as a numerator and denominator pair
 */
public class Ratio {
	/**
	 * Natural representation
	 */
	private long numerator, denominator;
	
	/**
	 * Textual format of the ratio's string representation
	 */
	private Format format = Format.AsFraction;
	public enum Format { AsFraction, AsRatio };

	public Ratio(long numerator, long denominator) {
		this.numerator = numerator;
		this.denominator = denominator;
	}
	
	/**
	 * Complete constructor of the Ratio 
	 */
	public Ratio(long numerator, long denominator, Format format) {
		this.numerator = numerator;
		this.denominator = denominator;
		this.format = format;
	}
	
	public long getNumerator() {
		return numerator;
	}

	public void setNumerator(long numerator) {
		this.numerator = numerator;
	}

	public long getDenominator() {
		return denominator;
	}

	public void setDenominator(int denominator) {
		this.denominator = denominator;
	}

	public Format getFormat() {
		return format;
	}

	public void setFormat(Format format) {
		this.format = format;
	}

	@Override
	public String toString() {
		Ratio reduced = reduce();
		if (reduced.denominator == 1) {
			return String.format("%d", reduced.numerator);
		} else {
			// format strings as "a/b" or "a:b"
			return String.format("%d%c%d", reduced.numerator, 
					(format == Format.AsFraction) ? '/' : ':', 
					reduced.denominator);
		}
	}
	
	/**
	 * Checks two ratios for equality 
	 * @param other
	 * @return true if the two ratios reduce to the same value
	 */
	public boolean equals(Ratio other) {
		Ratio thisReduced = reduce();
		Ratio otherReduced = other.reduce();
		
		if (thisReduced.denominator == otherReduced.denominator
			&& thisReduced.numerator == otherReduced.numerator) 
		{
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Reduces both values by dividing them by their greatest common divisor.
	 * @return	reduced Ratio
	 */
	protected Ratio reduce() {
		long reducedNumerator = numerator, reducedDenominator = denominator;
		long divisor = gcd(reducedNumerator, reducedDenominator);
		
		if (divisor > 1) {
			reducedNumerator = reducedNumerator / divisor;
			reducedDenominator = reducedDenominator / divisor;
		}
		
		return new Ratio(reducedNumerator, reducedDenominator, format);
	}
	
	/**
	 * Recursive method for finding the greatest common divisor
	 * @param l	first value
	 * @param r second value
	 * @return	greatest common divisor of l and r
	 */
	private long gcd(long l, long r) {
		if (r == 0) return l;
		return gcd(r, l % r);
	}
}
