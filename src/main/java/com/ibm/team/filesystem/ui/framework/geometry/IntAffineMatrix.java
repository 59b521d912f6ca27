package com.ibm.team.filesystem.ui.framework.geometry;

/**
 * An affine transform with int entries. Row 1 maps to x and row 2 to y; column 3 is the
 * translation.
 */
public class IntAffineMatrix {

    int m11;
    int m12;
    int m13;
    int m21;
    int m22;
    int m23;

    public IntAffineMatrix(int m11, int m12, int m13, int m21, int m22, int m23) {
        this.m11 = m11;
        this.m12 = m12;
        this.m13 = m13;
        this.m21 = m21;
        this.m22 = m22;
        this.m23 = m23;
    }
}
