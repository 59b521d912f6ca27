package com.ibm.team.filesystem.ui.framework.geometry;

/**
 * A fraction of two ints, as the rational matrices give their determinants.
 */
public class Rational {

    private final int numerator;
    private final int denominator;

    public Rational(int numerator, int denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
    }

    /**
     * The greatest common divisor of a and b, never negative, so that dividing a numerator and a
     * positive denominator by it keeps the denominator positive. gcd(0, b) is |b|.
     */
    public static int gcd(int a, int b) {
        a = Math.abs(a);
        b = Math.abs(b);
        while (b != 0) {
            int r = a % b;
            a = b;
            b = r;
        }
        return a;
    }
}
