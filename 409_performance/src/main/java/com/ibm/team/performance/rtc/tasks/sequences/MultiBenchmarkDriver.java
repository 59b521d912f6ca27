/*
 * Runs BenchmarkSequence repeatedly within a fixed overall time, starting one benchmark at the
 * start of each period. main removes its own two arguments, periodicity and overallruntime (both
 * in minutes), and passes the rest to driver. It uses two LoopControl timers: an outer one for the
 * whole run and a new inner one for each period. After each period it calls
 * BenchmarkSequence.updateDateSuffix and TimingUtil.resetTimingUtil before the next period begins.
 */
package com.ibm.team.performance.rtc.tasks.sequences;

import com.ibm.team.performance.rpp.base.utils.LoopControl;
import com.ibm.team.performance.rpp.base.utils.SharedLogWriter;
import com.ibm.team.performance.rpp.base.utils.TimingUtil;

public class MultiBenchmarkDriver extends RTCSequence {

   private static long periodicityInMin = 0;
   private static long overallRunTimeInMin = 0;
   
   private static void sleepSeconds(long sleepSeconds) {
      try {Thread.sleep(sleepSeconds*1000);} catch (InterruptedException e) {};
   }

   protected void runSequence() throws Exception {
      throw new Exception(this.getClass().getSimpleName() + " run shouldn't be called directly");              
   }
   
   public static void main(String[] args)  {

      // The array is sized for exactly two driver arguments. Every argument must have the form
      // name=value, because tokens[1] is read without a check.
      String[] argsPassThrough = new String[args.length - 2];
      int argsCounter = 0;

      // Filter out the driver's own arguments, pass the rest through
      for (int i=0; i < args.length; i++) {
         String[] tokens = args[i].split("=",2);
         // Names are compared in lower case, so they match regardless of case. Splitting with a
         // limit of 2 keeps any further '=' inside the value.
         String name = tokens[0].toLowerCase();
         String value = tokens[1];
         if (name.equals("periodicity")) {
            periodicityInMin = Long.parseLong(value); 
         } else if (name.equals("overallruntime")) {
            overallRunTimeInMin = Long.parseLong(value);  
         } else {
            argsPassThrough[argsCounter] = args[i];
            argsCounter++;
         }
      }

      try {
         // Both values must be nonzero. An argument that is not given stays 0 from the static
         // initializer, and the driver then exits with status 1.
         if (periodicityInMin == 0 || overallRunTimeInMin == 0) {
            throw new Exception("FATAL ERROR: Required argument Perodicity or OverallRunTime is unset.");
         }
      } catch (Exception e) {SharedLogWriter.output("EXCEPTION: "+ e.getMessage()); System.exit(1);}
          
      LoopControl periodicInterval = null;
      LoopControl overallRunLength = new LoopControl(overallRunTimeInMin + "m");
      
      while (!overallRunLength.loopCompleted()) {

         // Set benchmark delay periodicity
         periodicInterval = new LoopControl(periodicityInMin + "m");
                  
         boolean runOnceFlag = true;
         // The benchmark starts only on the first pass of each period, and the rest of the period
         // passes in one-second sleeps. A failed run is logged and does not stop the driver.
         while (!periodicInterval.loopCompleted()) {
            
            if (runOnceFlag) {
               runOnceFlag = false;
               try {
                  driver(new Class[]{BenchmarkSequence.class},argsPassThrough);
               } catch (Exception e) {SharedLogWriter.output("EXCEPTION: "+ e.getMessage());}
            }
            
            sleepSeconds(1);

         }
               
         try {
            BenchmarkSequence.updateDateSuffix();
            TimingUtil.resetTimingUtil();
         } catch (Exception e) {SharedLogWriter.output("EXCEPTION: "+ e.getMessage());}
      
      }
   
   }
   
}
