/*
 * Lists the three quick-query modes, each with a menu label, an icon and a delay value exposed
 * through getDelay.
 */
package com.ibm.team.apt.internal.ide.ui.common.quickquery;

import com.ibm.team.apt.internal.ide.ui.ImagePool;

import org.eclipse.jface.resource.ImageDescriptor;

public enum QuickQueryMode {
   
   Find(Messages.QuickQueryMode_FIND, ImagePool.QUICKFILTER_FIND, 0),
   Filter(Messages.QuickQueryMode_FILTER, ImagePool.QUICKFILTER_FILTER, 500),
   Colorize(Messages.QuickQueryMode_COLORIZE, ImagePool.QUICKFILTER_COLORIZE, 100);
   
   private final String fLabel;
   private final ImageDescriptor fImage;
   /**
    * Find has 0, Colorize 100 and Filter 500; how the value is used depends on the callers of
    * getDelay.
    */
   private final long fDelay;
   
   QuickQueryMode(String label,
         ImageDescriptor image,
         long delay) {
      fLabel = label;
      fImage = image;
      fDelay = delay;
   }
   
   public String getLabel() {
      return fLabel;
   }
   
   public ImageDescriptor getImage() {
      return fImage;
   }
   
   public long getDelay() {
      return fDelay;
   }
}
