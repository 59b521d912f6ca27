/*
 * Returns a relative date string through the jazz date formatDif helper, picking one of two call
 * forms by how recent the date is.
 */
package com.ibm.team.workitem.web.internal.util;

import com.ibm.jdojo.jazz.util.date;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSDate;

public class DateUtil extends DojoObject {
	
	public static final long MILLISECONDS_PER_DAY = 1000L * 60L * 60L * 24L;
	
  public static String getContextualDateString(JSDate dateObject) 
  {
    JSDate currentDate = new JSDate();
    long diff = currentDate.getTime() - dateObject.getTime();
    
    // Both tests matter: a time 23 hours ago can fall on yesterday's weekday, and the weekday test
    // alone would also match a date exactly seven days back.
    if (diff < MILLISECONDS_PER_DAY && currentDate.getDay() == dateObject.getDay()) 
    {
      return date.formatDif(dateObject, new date.FormatDifParameters().approximate(false));
    }
    else 
    {
      return date.formatDif(dateObject, true, false);
    }
  }
}
