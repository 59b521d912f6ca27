package com.ibm.team.internal.filesystem.ui.changes;

import com.ibm.team.jface.ColorUtils;

import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Owns the colors it holds: dispose() disposes every value in the table, so a color given to
 * setColor must not be disposed elsewhere.
 */
public class ColorRegistry {

    public static final String OCCURRENCES = "OCCURRENCES";

    private Hashtable registry= new Hashtable();

   /**
    * Creates the registry.
    */
    public ColorRegistry(Display display) {
        RGB background = display.getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB();
        RGB highlight = display.getSystemColor(SWT.COLOR_LIST_SELECTION).getRGB();
        // This Color is created here, so it is freed only by dispose().
        setColor(OCCURRENCES, new Color(display, ColorUtils.blend(highlight, background, 0x14)));
    }

   /**
    * Disposes all colors in the registry.
    */
    public void dispose() {
        // Colors returned by getColor must not be used after this runs.
        final Enumeration values = registry.keys();
        while (values.hasMoreElements())
            ((Color) registry.get(values.nextElement())).dispose();
    }

   /**
    * Gets the associated color.
    */
    public Color getColor(Object obj) {
        // An unknown key yields null.
        if (registry.containsKey(obj))
            return (Color) registry.get(obj);
        else
            return null;
    }

   /**
    * Defines a color for the specified key
    * @param color- Color to be set
    * @param obj- Key for the color to be set
    */
    public void setColor(Object obj, Color color) {
        // Hashtable rejects a null key or color. A previous color for the same key is replaced,
        // and dispose() reaches only colors still in the table.
        registry.put(obj,color);
    }

}
