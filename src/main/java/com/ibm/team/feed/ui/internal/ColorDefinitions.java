/*
 * Holds the feed colour palette and converts colours to and from an int. A negative int is a
 * packed colour: red in the low byte, then green and blue, negated. A non-negative int is a code
 * looked up in a fixed table, with black for anything not listed. ColorDefinition pairs an RGB
 * with an optional display name and uses the same conversion.
 */
package com.ibm.team.feed.ui.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.RGB;

public class ColorDefinitions {

    public static final RGB fgMyColor = new RGB(0, 0, 128);
    
    /**
     * Fifteen named entries added in this fixed order, named from the Messages strings.
     */
    public static final List<ColorDefinition> fgColors = new ArrayList<ColorDefinition>(15);
    
    static {
        fgColors.add(new ColorDefinition(new RGB(0, 0, 0), Messages.ColorDefinitions_BLACK));
        fgColors.add(new ColorDefinition(new RGB(145, 145, 145), Messages.ColorDefinitions_GRAY));
        fgColors.add(new ColorDefinition(new RGB(120, 106, 102), Messages.ColorDefinitions_WARM_GRAY));
        fgColors.add(new ColorDefinition(new RGB(69, 79, 95), Messages.ColorDefinitions_PANES_GRAY));
        fgColors.add(new ColorDefinition(new RGB(20, 70, 135), Messages.ColorDefinitions_NAVY_BLUE));
        fgColors.add(new ColorDefinition(new RGB(10, 100, 191), Messages.ColorDefinitions_BLUE));
        fgColors.add(new ColorDefinition(new RGB(16, 146, 158), Messages.ColorDefinitions_TEAL_GREEN));
        fgColors.add(new ColorDefinition(new RGB(0, 158, 98), Messages.ColorDefinitions_SEA_GREEN));
        fgColors.add(new ColorDefinition(new RGB(110, 153, 49), Messages.ColorDefinitions_GRASS_GREEN));
        fgColors.add(new ColorDefinition(new RGB(186, 145, 0), Messages.ColorDefinitions_OCHRE_GREEN));
        fgColors.add(new ColorDefinition(new RGB(218, 129, 3), Messages.ColorDefinitions_ORANGE));
        fgColors.add(new ColorDefinition(new RGB(225, 86, 19), Messages.ColorDefinitions_FIRE_ORANGE));
        fgColors.add(new ColorDefinition(new RGB(199, 80, 80), Messages.ColorDefinitions_SOFT_RED));
        fgColors.add(new ColorDefinition(new RGB(178, 50, 143), Messages.ColorDefinitions_VIOLET));
        fgColors.add(new ColorDefinition(new RGB(92, 50, 132), Messages.ColorDefinitions_INDIGO));
    }
    
    public static RGB convertToRGB(int value) {
        if (value < 0) {
            // Inverse of convertToInt. For example, RGB(10,100,191) packs to -12542986, and
            // negating and unpacking gives red 10, green 100 and blue 191.
            value *= -1;
            return new RGB(value&0xFF, (value>>8)&0xFF, (value>>16)&0XFF);
        }
        // Zero and unknown codes fall to black. This also covers black from convertToInt, which
        // packs to -0, that is 0.
        switch (value) {
          case 15: return new RGB(192, 192, 192);
          case 7: return new RGB(255, 255, 0);
          case 11: return new RGB(255, 0, 255);
          case 6: return new RGB(0, 128, 0);
          case 9: return new RGB(0, 0, 255);
          case 12: return new RGB(128, 0, 128);
          case 3: return new RGB(255, 0, 0);
          case 16: return new RGB(128, 128, 128);
          case 10: return new RGB(0, 0, 128);
          case 8: return new RGB(128, 128, 0);
          case 5: return new RGB(0, 255, 0);
          default: return new RGB(0, 0, 0);
        }
      }

    public static int convertToInt(RGB rgb) {
        // Blue goes in bits 16 to 23, green in 8 to 15 and red in 0 to 7, and the sum is negated
        // so the result never collides with a positive table code.
        return -((rgb.blue << 16) | (rgb.green << 8) | rgb.red);
    }
    
    public static class ColorDefinition {
        private final RGB fRGB;
        /**
         * Stays null when built through the int or RGB constructors.
         */
        private String fName;
        
        public ColorDefinition(int val) {
            this(convertToRGB(val));
        }

        public ColorDefinition(RGB rgb) {
            this(rgb, null);
        }        
        
        public ColorDefinition(RGB rgb, String name) {
            this.fRGB = rgb;
            this.fName = name;
        }
        
        public String getName() {
            return fName;
        }
        
        public RGB getRGB() {
            return fRGB;
        }
        
        public int toInt() {
            return convertToInt(fRGB);
        }
    }   
    
}
