package com.ibm.team.filesystem.ui.framework.geometry;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.graphics.Point;

/**
 * 
 * the matrix of coeficients is:
 * 
 * [ m11/q11 m12/q12 m13/q13]
 * 
 * [ m21/q21 m22/q22 m23/q23]
 * 
 * [ 0 0 1]
 * 
 */
public class RationalAffineMatrix {
    
    /**
     * Each coefficient is the fraction m/q; the bottom row is fixed at [0 0 1] and has no fields.
     */
    int m11;
    int m12;
    int m13;
    
    int m21;
    int m22;
    int m23;

    int q11;
    int q12;
    int q13;
    
    int q21;
    int q22;
    int q23;
    

    /**
     * Construct a rational affine matrix from numerator/denominator pairs, given row by row.
     * Each coefficient is the rational number m/q; all denominators must be positive.
     * 
     * The rational affine matrix is particularly convenient for computing SWT style zooms.
     * 
     * The matrix is not reduced by the constructor.
     */
    public RationalAffineMatrix( int m11, final int q11, int m12, final int q12, int m13, final int q13, int m21,
            final int q21, int m22, final int q22, int m23, final int q23) {
        this.m11=m11;
        this.m12=m12;
        this.m13=m13;
        this.m21=m21;
        this.m22=m22;
        this.m23=m23;
        this.q11=q11;
        this.q12=q12;
        this.q13=q13;
        this.q21=q21;
        this.q22=q22; 
        this.q23=q23; 
        
        // The fields are set before these checks, but Assert.isTrue throws, so a zero or negative
        // denominator never yields an instance.
        Assert.isTrue(q11 > 0);
        Assert.isTrue(q12 > 0);
        Assert.isTrue(q13 > 0);
        Assert.isTrue(q21 > 0);
        Assert.isTrue(q22 > 0);
        Assert.isTrue(q23 > 0);
    }
    
    
    /**
     * Construct an integer based Affine matrix by
     * setting q coefficients to 1.
     * <pre>
     * [a b c]
     * [d e f]
     * [0 0 1]
     * </pre>
     */ 
    public RationalAffineMatrix(int a, int b, int c, int d, int e, int f) {
        
        m11=a;
        m12=b;
        m13=c;
        m21=d;
        m22=e;
        m23=f;
        q11=1;
        q12=1;
        q13=1;
        q21=1;
        q22=1;
        q23=1;
        
    }
    
    /**
     * Works in place and returns this. Each numerator/denominator pair is divided by its gcd, so
     * values are unchanged; for example, 4/6 becomes 2/3.
     */
    public RationalAffineMatrix reduce() {
        int gcd;
        gcd = Rational.gcd(m11, q11);
        m11 = m11 / gcd;
        q11 = q11 / gcd;
        
        gcd = Rational.gcd(m12, q12);
        m12 = m12 / gcd;
        q12 = q12 / gcd;
        
        gcd = Rational.gcd(m13, q13);
        m13 = m13 / gcd;
        q13 = q13 / gcd;
        
        gcd = Rational.gcd(m21, q21);
        m21 = m21 / gcd;
        q21 = q21 / gcd;
        
        gcd = Rational.gcd(m22, q22);
        m22 = m22 / gcd;
        q22 = q22 / gcd;
        
        gcd = Rational.gcd(m23, q23);
        m23 = m23 / gcd;
        q23 = q23 / gcd;
        
        return this;
    }
    
    /**
     * This is the determinant of the 2x2 linear part only, since the bottom row is [0 0 1]. It is
     * computed over the common denominator q11*q12*q21*q22 and not reduced. For example, scale(2,
     * 3) gives 6/1.
     */
    public Rational det() {
        int a,b,c,d;
        int q12_q21 = q12*q21;
        int q11_q22 = q11*q22;
        
        a = m11*m22;
        b = m12*m21;
        c = q12_q21;
        d = q11_q22;
        
        return new Rational(a*c - b*d,c*d);
    }
    
    public RationalAffineMatrix(IntAffineMatrix m) {
        this(m.m11, 1, m.m12, 1, m.m13, 1, m.m21, 1, m.m22, 1, m.m23, 1);
    }
    
    
    /**
     * create a scaling transformation.
     * @param xScale the x scale factor
     * @param yScale the y scale factor
     * @return a transformation Matrix that will scale points in x and y directions by the factors 
     * specified
     */
    public static RationalAffineMatrix scale(int xScale, int yScale) {
        return new RationalAffineMatrix(xScale, 0, 0, 0, yScale, 0);
    }

    /**
     * create a scaling transformation.
     * @param scaleFactor the scale factor
     * @return a transformation matrix that will expand points in the x and y direction by the scaleFactor.
     */
    public static RationalAffineMatrix scale(Point scaleFactor) {
        return new RationalAffineMatrix(scaleFactor.x, 0, 0, 0, scaleFactor.y, 0);
    }
    
    
    public static RationalAffineMatrix shrink(Point scaleRatio) {
        return shrink(scaleRatio.x,scaleRatio.y);
    }
    /**
     * create a shrinking matrix.
     * @param x_shrink
     * @param y_shrink
     * @return a transformation matrix that shrink the x and y coordinates by 1/x_shrink and 1/y_shrink respectively
     */
    public static RationalAffineMatrix shrink(int x_shrink, int y_shrink) {
        // The shrink factors become denominators, so each must be positive. shrink(2, 4) maps (8,
        // 8) to (4, 2).
        return new RationalAffineMatrix(1, x_shrink, 0, 1, 0, 1, 0, 1, 1, y_shrink, 0, 1);
    }
    
    
    /**
     * This is the same numerator and denominator as det(), split out and unreduced.
     */
    public int detNumerator() {
        int a,b;
        a = m11*m22*q12*q21;
        b = m12*m21*q11*q22;
        return a - b;
    }
    
    public int detDenominator() {
        return q12*q21*q11*q22;
    }
    
    
    
    
    /**
     * Every denominator of the result is detNum, and the constructor asserts positive
     * denominators. So this fails unless detNumerator() is above zero. The result is not reduced.
     */
    public RationalAffineMatrix inverse() {
            
            int detNum = detNumerator();

            return new RationalAffineMatrix(sm11(), detNum, sm12(), detNum, sm13(), detNum,
                    sm21(), detNum, sm22(), detNum, sm23(), detNum);
    }
    
    // numerators of the inverse's coefficients, each over the determinant's numerator
    private int sm11() { return m22*detDenom();}
    private int sm12() { return -m12*detDenom();}
    private int sm13() { return (m12*m23 - m22*m13)*detDenom();}

    private int sm21() { return -m21*detDenom();}
    private int sm22() { return m11*detDenom();}
    private int sm23() { return (m21*m13 - m11*m23)*detDenom();}

    private int detDenom() {
        return detDenominator();
    }

    public Point multiply(Point toTransform) {
        // Each term multiplies before dividing, so 5*1/2 gives 2 rather than 0. Each term
        // truncates toward zero on its own before the sum.
        int x = (toTransform.x*m11/q11 + toTransform.y*m12/q12 + m13/q13);
        int y = (toTransform.x*m21/q21 + toTransform.y*m22/q22 + m23/q23);
        return new Point(x,y);
    }
    
    /**
     * the product of two affine maticies is the matrix obtained by doing Af(Ag(x)).
     * @param m the matrix g in the form above
     * @return the matrix f*g.
     */
    public RationalAffineMatrix multiply(RationalAffineMatrix m) {
        
        RationalAffineMatrix result;
        
        // Cross products give each entry a common denominator. These int products can overflow
        // before reduce() runs, and an overflowed denominator trips the assertion.
        int q11_mq11 = q11*m.q11;
        int q12_mq21 = q12*m.q21;
        int q11_mq12 = q11*m.q12;
        int q12_mq22 = q12*m.q22;
        int q11_mq13 = q11*m.q13;
        int q12_mq23 = q12*m.q23;
        
        int q21_mq11 = q21*m.q11;
        int q22_mq21 = q22*m.q21;
        int q21_mq12 = q21*m.q12;
        int q22_mq22 = q22*m.q22;
        int q21_mq13 = q21*m.q13;
        int q22_mq23 = q22*m.q23;

        // Translation entries also add this matrix's own m13/q13 (or m23/q23), hence the extra q13
        // (or q23) factor.
        result = new RationalAffineMatrix(   m11*m.m11*q12_mq21+ m12*m.m21*q11_mq11, q11_mq11*q12_mq21,
                                                        m11*m.m12*q12_mq22+m12*m.m22*q11_mq12, q11_mq12*q12_mq22,
                                                        m11*m.m13*q12_mq23*q13+m12*m.m23*q11_mq13*q13+m13*q12_mq23*q11_mq13,   q13*q12_mq23*q11_mq13,
                                                
                                                        m21*m.m11*q22_mq21+ m22*m.m21*q21_mq11, q22_mq21*q21_mq11,
                                                        m21*m.m12*q22_mq22+m22*m.m22*q21_mq12, q22_mq22*q21_mq12,
                                                        m21*m.m13*q22_mq23*q23+m22*m.m23*q21_mq13*q23+m23*q22_mq23*q21_mq13,   q22_mq23*q21_mq13*q23);
        result.reduce();
        return result;
    }

}
