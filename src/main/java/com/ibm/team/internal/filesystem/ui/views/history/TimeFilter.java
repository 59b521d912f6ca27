/*
 * Mutable holder for how many history entries to show. copy returns a separate filter with the
 * same count, so changing one leaves the other unchanged.
 */
package com.ibm.team.internal.filesystem.ui.views.history;

public class TimeFilter {
       
       /**
        * The only constructor always overwrites this initial 100.
        */
       private int showLastCount = 100;

       public TimeFilter(int count) {
           showLastCount = count;
       }
       
       public TimeFilter copy() {
           return new TimeFilter(showLastCount);
       }

       public int getEntryCount() {
           return showLastCount;
       }

       public void setEntryCount(int count) {
           showLastCount = count;
       }
   }
