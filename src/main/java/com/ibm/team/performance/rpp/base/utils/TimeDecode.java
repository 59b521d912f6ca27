/*
 * Interactive loop that turns epoch-millisecond lines from standard input into readable local
 * timestamps until an empty line is entered.
 */
package com.ibm.team.performance.rpp.base.utils;

import java.util.Scanner;

public class TimeDecode {
  
  public static StringUtils su = StringUtils.factory();
  
  public static void main(String[] args) throws Exception {
    Scanner reader = new Scanner(System.in);  // Reading from System.in
    while (true) {
      System.out.println("Enter timestamp or nothing to quit: ");
      String data = reader.nextLine();
      if (data.length()==0) {
        System.out.println("Done");
        break;
      }
      // Non-numeric input throws NumberFormatException and ends the program.
      System.out.println(su.timestamp(new Long(data).longValue()));
    }
  }

}
