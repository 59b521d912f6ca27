package com.ibm.team.filesystem.ui.framework.geometry;

import static org.junit.Assert.assertEquals;

import org.eclipse.swt.graphics.Point;
import org.junit.Test;

public class RationalAffineMatrixTest {

    @Test
    public void dialogUnitsToPixels() {
        // as Units builds it: characters to pixels for an 8 x 16 font, then a quarter character
        // across and an eighth down per dialog unit
        RationalAffineMatrix dluToPixels = RationalAffineMatrix.scale(8, 16).multiply(RationalAffineMatrix.shrink(4, 8));

        assertEquals(new Point(8, 16), dluToPixels.multiply(new Point(4, 8)));
        assertEquals(new Point(20, 6), dluToPixels.multiply(new Point(10, 3)));
    }

    @Test
    public void reduceKeepsTheSignInTheNumerator() {
        RationalAffineMatrix m = new RationalAffineMatrix(-6, 4, 0, 1, 9, 6, 0, 1, 1, 1, 0, 1).reduce();

        assertEquals(-3, m.m11);
        assertEquals(2, m.q11);
        assertEquals(3, m.m13);
        assertEquals(2, m.q13);
        // a zero entry reduces to 0/1
        assertEquals(0, m.m12);
        assertEquals(1, m.q12);
    }
}
