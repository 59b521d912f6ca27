package com.ibm.team.filesystem.ui.framework.geometry;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

/**
 * General utilities for changing coordinate systems and finding the size of
 * fonts.
 */
public final class Units {
    
    private Units(){}

    /**
     * Both matrices are built lazily on first use and kept for the rest of the session.
     */
    private static RationalAffineMatrix dluToPixels = null;
    private static RationalAffineMatrix charsToPixels = null;

    /**
     * @return A matrix that converts coordinates relative to the size of the
     *         dialog font to pixel coordinates.
     */
    public static RationalAffineMatrix getCharsToPixels() {
        if (charsToPixels == null) {
            // Display.getCurrent() is only non-null on the UI thread, so this must be called
            // there. The GC is disposed as soon as the metrics have been read.
            GC gc = new GC(Display.getCurrent());
            gc.setFont( JFaceResources.getDialogFont());
            FontMetrics fontMetrics = gc.getFontMetrics();
            gc.dispose();
            charsToPixels = getCharsToPixels( fontMetrics );
        }
        return charsToPixels;
    }

    /**
     * @return A matrix that converts dialog units to pixel coordinates.
     */
    public static RationalAffineMatrix getDLUToPixels() {
        if (dluToPixels == null) {
            // Shrink runs first, making a horizontal DLU a quarter of the average char width and a
            // vertical DLU an eighth of the char height. For example, with width 7, 10 DLUs is
            // 70/4, which truncates to 17 pixels.
            dluToPixels = getCharsToPixels().multiply( RationalAffineMatrix.shrink( 4, 8));
        }
        return dluToPixels;
    }

    /**
     * Not cached, so every call builds a new matrix from the given metrics.
     */
    public static RationalAffineMatrix getCharsToPixels( FontMetrics fm) {
        return RationalAffineMatrix.scale( fm.getAverageCharWidth(), fm.getHeight());
    }
}
