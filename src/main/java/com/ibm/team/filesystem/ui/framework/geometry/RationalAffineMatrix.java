/*
 * Represents a 2×3 affine transform whose six entries are each an integer fraction, so factors
 * such as 1/4 survive composition without rounding. Matrices come from the constructors or the
 * scale and shrink factories. They are composed with multiply, which reduces each result, and
 * applied to SWT points, where integer division truncates. Units composes a font-based scale with
 * shrink(4, 8) this way.
 */
package com.ibm.team.filesystem.ui.framework.geometry;

import org.eclipse.jface.util.Assert;
import org.eclipse.swt.graphics.Point;

public class RationalAffineMatrix {

    /**
     * The entry in row i, column j equals mij/qij, and the third column holds the translation, so
     * x' = (m11/q11)·x + (m12/q12)·y + m13/q13.
     */
    int m11, q11;
    int m12, q12;
    int m13, q13;
    int m21, q21;
    int m22, q22;
    int m23, q23;

    /**
     * Arguments alternate numerator then denominator for each entry, row by row.
     */
    public RationalAffineMatrix(int m11, int q11, int m12, int q12, int m13,
            int q13, int m21, int q21, int m22, int q22, int m23, int q23) {
        this.m11 = m11;
        this.m12 = m12;
        this.m13 = m13;
        this.m21 = m21;
        this.m22 = m22;
        this.m23 = m23;
        this.q11 = q11;
        this.q12 = q12;
        this.q13 = q13;
        this.q21 = q21;
        this.q22 = q22;
        this.q23 = q23;
        // Every denominator must be positive or the JFace assertion fails; the six-argument
        // constructor skips these checks because it fixes every denominator at 1.
        Assert.isTrue(this.q11 > 0);
        Assert.isTrue(this.q12 > 0);
        Assert.isTrue(this.q13 > 0);
        Assert.isTrue(this.q21 > 0);
        Assert.isTrue(this.q22 > 0);
        Assert.isTrue(this.q23 > 0);

        
    }

    public RationalAffineMatrix(int m11, int m12, int m13, int m21, int m22,
            int m23) {
        this.m11 = m11;
        this.m12 = m12;
        this.m13 = m13;
        this.m21 = m21;
        this.m22 = m22;
        this.m23 = m23;
        this.q11 = 1;
        this.q12 = 1;
        this.q13 = 1;
        this.q21 = 1;
        this.q22 = 1;
        this.q23 = 1;
    }

    /**
     * Divides each entry's numerator and denominator by Rational.gcd of the pair, in place, and
     * returns this; anyone holding the same instance sees the change.
     */
    public RationalAffineMatrix reduce() {
        int gcd = Rational.gcd( m11, q11);
        m11 = m11 / gcd;
        q11 = q11 / gcd;
         gcd = Rational.gcd( m12, q12);
        m12 = m12 / gcd;
        q12 = q12 / gcd;
         gcd = Rational.gcd( m13, q13);
        m13 = m13 / gcd;
        q13 = q13 / gcd;
         gcd = Rational.gcd( m21, q21);
        m21 = m21 / gcd;
        q21 = q21 / gcd;
         gcd = Rational.gcd( m22, q22);
        m22 = m22 / gcd;
        q22 = q22 / gcd;
         gcd = Rational.gcd( m23, q23);
        m23 = m23 / gcd;
        q23 = q23 / gcd;
        return this;
    }

    /**
     * Finds the determinant of this matrix.
     * @return the determinant of this matrix
     */
    public Rational det() {
        // Only the linear 2×2 part counts, m11/q11·m22/q22 − m12/q12·m21/q21, put over the common
        // denominator q11·q22·q12·q21; the translation column never enters.
        int q12_q21 = q12 * q21;
        int q11_q22 = q11 * q22;
        return new Rational(
                m11 * m22 * q12_q21 - m12 * m21 * q11_q22, q12_q21 * q11_q22);
    }

    public RationalAffineMatrix(IntAffineMatrix m) {
        this(m.m11, 1, m.m12, 1, m.m13, 1, m.m21, 1, m.m22, 1, m.m23, 1);
    }

    public static RationalAffineMatrix scale(int xScale, int yScale) {
        return new RationalAffineMatrix(xScale, 0, 0, 0, yScale, 0);
    }

    public static RationalAffineMatrix scale(Point scaleFactor) {
        return new RationalAffineMatrix(scaleFactor.x, 0, 0, 0, scaleFactor.y,
                0);
    }

    public static RationalAffineMatrix shrink(Point scaleFactor) {
        return shrink(scaleFactor.x, scaleFactor.y);
    }

    /**
     * @param n
     *            The divisor for x coordinates.
     * @param m
     *            The divisor for y coordinates.
     * @return A matrix that scales x by 1/n and y by 1/m.
     */
    public static RationalAffineMatrix shrink(int n, int m) {
        // Puts 1/n in entry 11 and 1/m in entry 22, with zero elsewhere; n and m must be positive
        // to pass the constructor's assertion.
        return new RationalAffineMatrix(1, n, 0, 1, 0, 1, 0, 1, 1, m, 0, 1);
    }

    /**
     * The numerator of the determinant in this matrix.
     */
    public int detNumerator() {
        return m11 * m22 * q12 * q21 - m12 * m21 * q11 * q22;
    }

    /**
     * The denominator of the determinant of this matrix.
     */
    public int detDenominator() {
        return q12 * q21 * q11 * q22;
    }

    /**
     * @return The inverse of this matrix. The denominators of the returned
     *         matrix are all the same, the numerator of this matrix's determinant.
     */
    public RationalAffineMatrix inverse() {
        // Uses the numerators alone to build the adjugate [m22, −m12; −m21, m11] and
        // −adjugate·translation, each scaled by detDenominator over detNumerator, and detNumerator
        // must be positive for the constructor. For scale(2, 3), detNumerator is 6 and
        // detDenominator is 1, giving rows 3/6, 0/6, 0/6 and 0/6, 2/6, 0/6, unreduced.
        int detNumerator = detNumerator();
        int detDenominator = detDenominator();
        return new RationalAffineMatrix(m22 * detDenominator, detNumerator,
                -m12 * detDenominator, detNumerator,
                (m12 * m23 - m22 * m13) * detDenominator, detNumerator, -m21
                        * detDenominator, detNumerator, m11 * detDenominator,
                detNumerator, (m21 * m13 - m11 * m23) * detDenominator,
                detNumerator);
    }

    /**
     * @param toTransform a point
     * @return toTransform multiplied by this matrix.
     */
    public Point multiply(Point toTransform) {
        // Each term, translations included, is divided on its own with Java integer division,
        // which truncates toward zero, so shrink(4, 8) maps (10, 20) to (2, 2).
        return new Point((toTransform.x * m11 / q11) + (toTransform.y * m12 / q12) + m13 / q13,
                         (toTransform.x * m21 / q21) + (toTransform.y * m22 / q22) + m23 / q23);
    }

    /**
     * @param m a matrix
     * @return this matrix multiplied by m
     */
    public RationalAffineMatrix multiply(RationalAffineMatrix m) {
        // Pairs a denominator from this row with one from m's column, so each sum below shares one
        // denominator.
        int q11_mq11 = this.q11 * m.q11;
        int q12_mq21 = this.q12 * m.q21;
        int q11_mq12 = this.q11 * m.q12;
        int q12_mq22 = this.q12 * m.q22;
        int q11_mq13 = this.q11 * m.q13;
        int q12_mq23 = this.q12 * m.q23;
        int q21_mq11 = this.q21 * m.q11;
        int q22_mq21 = this.q22 * m.q21;
        int q21_mq12 = this.q21 * m.q12;
        int q22_mq22 = this.q22 * m.q22;
        int q21_mq13 = this.q21 * m.q13;
        int q22_mq23 = this.q22 * m.q23;
        
        // The result is this × m, so applying it equals applying m first, then this, and the third
        // column adds this matrix's own translation. For example, scale(6, 16) times shrink(4, 8)
        // gives entry 11 as 6·1·1 over 4·1, which is 6/4, and entry 22 as 16 over 8.
        RationalAffineMatrix result = new RationalAffineMatrix(this.m11 * m.m11 * q12_mq21 + this.m12 * m.m21 * q11_mq11, 
                                         q11_mq11 * q12_mq21, 
                                         this.m11 * m.m12 * q12_mq22 + this.m12 * m.m22 * q11_mq12,
                                         q11_mq12 * q12_mq22,
                                         this.m11 * m.m13 * q12_mq23 * this.q13 + this.m12 * m.m23 * q11_mq13 * this.q13 + this.m13 * q12_mq23 * q11_mq13,
                                         this.q13 * q12_mq23 * q11_mq13,
                                         
                                         this.m21 * m.m11 * q22_mq21 + this.m22 * m.m21 * q21_mq11,
                                         q22_mq21 * q21_mq11,
                                         this.m21 * m.m12 * q22_mq22 + this.m22 * m.m22 * q21_mq12,
                                         q22_mq22 * q21_mq12,
                                         this.m21 * m.m13 * q22_mq23 * this.q23 + this.m22 * m.m23 * q21_mq13 * this.q23 + this.m23 * q22_mq23 * q21_mq13,
                                         q22_mq23 * q21_mq13 * this.q23);
        // Without reducing, denominators multiply with every composition, and the int products
        // would overflow sooner.
        result.reduce();
        return result;
    }

}
