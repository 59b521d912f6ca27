/*
 * Models a triangular distribution by its lower bound, mode and upper bound. It samples costs by
 * inverting the CDF and can rescale the triangle. convolute adds the mean, variance and third
 * central moment that gammas() gives for each input. fromGammas or fromMoments then fits a new
 * triangle to those values by solving the cubic F2 or F3 with bisection.
 */
package com.ibm.team.tempo.shared.client;

import com.ibm.jdojo.util.JSMath;

/*
 * Triangular distribution given by lower bound, mode and upper bound.
 */
public class TriangularDistribution extends ProbabilityDistribution {
	
	public static ProbabilityDistributionType NAME = ProbabilityDistributionType.TRIANGULAR;

	private double lowerbound;
	private double middle;
	private double upperbound;
	
	public TriangularDistribution(double lb, double m, double ub){
		lowerbound = lb;
		middle = m;
		upperbound = ub;
	}
	
	/**
	 * Maps a uniform rand in [0,1] through the inverse CDF; for bounds 0, 1, 4, a1 is 0.25, so
	 * rand 0.25 gives the mode 1 and rand 1 gives 4.
	 */
	@Override
	public double randomCost(double rand){
		double cost = 0;
		// A zero-width triangle has no spread, and the division below would be by zero.
		if(upperbound == lowerbound){
			return upperbound;
		}
		// a1 = (m-lb)/(ub-lb) is the CDF value at the mode
		
		double delta = middle - lowerbound;
		double a1 = (delta)/(upperbound - lowerbound);
		
		if(rand <= a1){
			//F(x) = (x-lb)^2/(ub-lb)(m-lb)
			//F^-1 (R) = lb + sqrt(R/a1)(m-lb)
			cost = lowerbound + (JSMath.sqrt(rand/a1))*(delta);
		}
		else{
			//F^-1(R) = ub - sqrt((1 - R)/(1 - a1))(ub - m)
			cost = upperbound -(JSMath.sqrt((1 - rand)/(1-a1)))*(upperbound - middle);
		}
		
		return cost;
	}
	
	/**
	 * Multiplies all three points by r; a negative r flips their order, so (1,2,3) scaled by -2
	 * gives (-6,-4,-2) with the bounds swapped.
	 */
	@Override
	public TriangularDistribution scale(double r){
		double m;
		double lb;
		double ub;
		
		if (r >= 0){
			m = middle*r;
			lb = lowerbound*r;
			ub = upperbound*r;
		}
		else {
			m = middle*r;
			lb = upperbound*r;
			ub = lowerbound*r;
		}
		
		TriangularDistribution result = 
			new TriangularDistribution(lb,m,ub);
		
		return result;
		
	}
	
	public TriangularDistribution convolute(TriangularDistribution[] tdvector){
		// Slot 0 stays 1 and is never summed, so fromGammas gets its leading 1 even for an empty
		// array, which then yields the triangle (0,0,0).
		double[] gammaOut = new double[4]; /*[1 0 0 0]'*/
		gammaOut[0] = 1;
		gammaOut[1] = 0;
		gammaOut[2] = 0;
		gammaOut[3] = 0;
		
		for(int i=0;i<tdvector.length;i++){
			double[] gamma = tdvector[i].gammas();
			for(int j=1; j < gamma.length; j++){
				gammaOut[j] = gammaOut[j] + gamma[j]; /*last 3 sum */
			}
		}
		return fromGammas(gammaOut);
	}
	
	/**
	 * 
	 * @param gamma vector of 4 values, gamma[0] must = 1.0
	 * @return a new distribution matching the given gammas
	 */
	public TriangularDistribution fromGammas(double[] gamma){
		double x = 0;
		double y = 0;
		
		// When 8*gamma2^3 < 25*gamma3^2 the skew is beyond what a triangle can reach, so y is
		// pinned at its limit and x = |y| puts the mode on one bound.
		if(8.0*gamma[2]*gamma[2]*gamma[2] - 25.0*gamma[3]*gamma[3] < 0){
			y = 3.0*JSMath.sqrt(gamma[2]/2.0)*JSMath.signum(gamma[3]);
			x = JSMath.abs(y);
		}
		else{
			double ymax = 3.0*JSMath.sqrt(gamma[2] / 2.0);
			double ymin = -ymax;
			
			@SuppressWarnings("unused")
			double fy = F2(ymax,gamma);
			fy = F2(ymin,gamma);
			
			// bisection on F2
			for(int i=0; i < 100; i++){
				// Each pass halves [ymin, ymax]; an exact zero of F2 sets both ends and ends the
				// loop early.
				y = (ymax + ymin)/2.0;
				fy = F2(y,gamma);
				
				if(fy <= 0){
					ymax = y;
				}
				if(fy >= 0){
					ymin = y;
				}
				if(ymax == ymin){
					break;
				}
			}			
			x = JSMath.sqrt(6.0*gamma[2]-(y*y)/3.0);
		}
		
		// The mean (l+m+u)/3 equals gamma[1]; for gammas [1, 1, 1/6, 0] the first midpoint y = 0
		// is a root, so x = 1 and the result is (0, 1, 2).
		double m = gamma[1]-2.0*y/3.0;
		double u = m + x + y;
		double l = m - x + y;
		
		return new TriangularDistribution(l,m,u);
	}
	
	public double F2(double y, double[] gamma){
		return 4.0*y*y*y - (54.0*gamma[2]*y) + 135.0*gamma[3];
		//eqn for fy function 
	}
	
	
	
	/**
	 * Returns [1, mean, variance, third central moment]; for (0,1,2) that is [1, 1, 1/6, 0].
	 */
	public double[] gammas(){
		double[] gamma = new double[4];
		gamma[0] = 1.0;
		gamma[1] = (lowerbound + middle +upperbound)/3.0;
		gamma[2] = (upperbound*upperbound + middle*middle + lowerbound*lowerbound
				-upperbound*middle-middle*lowerbound-lowerbound*upperbound)/18.0;
		gamma[3] = (upperbound - 2.0*middle + lowerbound)*(upperbound + middle - 2.0*lowerbound)
		*(2.0*upperbound - middle - lowerbound)/270.0;
	
		return gamma;
	}
	
	//builds a distribution from raw moments, normalized by p[0]
	public TriangularDistribution fromMoments(double[] p){
		
		// Dividing by p[0] normalizes the raw moments before they become the mean, variance and
		// third central moment; the fit then proceeds as in fromGammas.
		double p1 = p[1]/p[0];
		double p2 = p[2]/p[0];
		double p3 = p[3]/p[0];
		
		double gamma1 = p1;
		double gamma2 = p2 - p1*p1;
		double gamma3 = p3 - 3.0*p1*p2 + 2.0*p1*p1*p1;
		
		double x = 0;
		double y = 0;		
		
		if(8.0*gamma2*gamma2*gamma2 - 25.0*gamma3*gamma3 < 0){
			y = 3.0*JSMath.sqrt(gamma2/2.0)*JSMath.signum(gamma3);
			x = JSMath.abs(y);
		}
		else{
			double ymax = 3.0*JSMath.sqrt(gamma2 / 2.0);
			double ymin = -ymax;
			
			@SuppressWarnings("unused")
			double fy = F3(ymax,gamma2,gamma3);
			fy = F3(ymin,gamma2,gamma3);
			
			// bisection on F3
			for(int i=0; i < 100; i++){
				y = (ymax + ymin)/2.0;
				fy = F3(y,gamma2,gamma3);
				
				if(fy <= 0){
					ymax = y;
				}
				if(fy >= 0){
					ymin = y;
				}
				if(ymax == ymin){
					break;
				}
			}			
			x = JSMath.sqrt(6.0*gamma2-(y*y)/3.0);
		}
		
		double m = gamma1-2.0*y/3.0;
		double u = m + x + y;
		double l = m - x + y;
		
		return new TriangularDistribution(l,m,u);
	}
	
	public double F3(double y, double gamma2, double gamma3){
		return 4.0*y*y*y - (54.0*gamma2*y) + 135.0*gamma3;
		//eqn for fy function 
	}
	
}
