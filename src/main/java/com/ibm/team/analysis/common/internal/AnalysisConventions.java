/*
 * Validates a method argument against a bit set of checks: non-null, non-empty, and no null
 * elements. Each failed check throws IllegalArgumentException naming the parameter. The checks run
 * in that order, so the first failing one decides the message.
 */
package com.ibm.team.analysis.common.internal;

import java.util.Collection;
import java.util.Iterator;

/**
 * Convention checks for the Analysis API.
 */
public class AnalysisConventions {
	
	/**
	 * The flags are distinct powers of two, so callers combine them with |; for example 1 | 4 = 5
	 * selects the null check and the null-element check.
	 */
	public static final int CHECK_NON_NULL = 1;
	public static final int CHECK_NON_EMPTY = 2;
	public static final int CHECK_NON_NULL_ELEMENTS = 4;

	/**
	 * Validates a parameter value against the checks selected by the given flags.
	 * 
	 * @throws IllegalArgumentException if a selected check fails
	 */
	public static void validate(String parameterName, Object parameterValue, int flags) throws IllegalArgumentException {
		
		// ==== null check ====
      if((flags & CHECK_NON_NULL) != 0 && parameterValue == null) {
         throw new IllegalArgumentException(parameterName + " cannot be null");
      }
      
		// ==== empty check ====
      if((flags & CHECK_NON_EMPTY) != 0) {
         // Only String, Object[] and Collection values are tested for emptiness. Any other type,
         // and null when CHECK_NON_NULL is not set, passes this check.
         if(parameterValue instanceof String) {
            if("".equals(parameterValue)) {
                throw new IllegalArgumentException(parameterName + " cannot be empty");  
            }
         }
         else if(parameterValue instanceof Object[]) {
            Object[] array = (Object[]) parameterValue;
            if(array.length == 0) {
               throw new IllegalArgumentException(parameterName + " cannot be empty");                
            }
         }
         else if(parameterValue instanceof Collection) {
            Collection col = (Collection) parameterValue;
            if(col.size() == 0) {
               throw new IllegalArgumentException(parameterName + " cannot be empty");                
            }
            
         }
      }
      
      // ==== non-null elements check ====
      if((flags & CHECK_NON_NULL_ELEMENTS) != 0) {
         // Primitive arrays are not Object[], so they skip this check. The index in the message is
         // the zero-based position of the first null.
         if(parameterValue instanceof Object[]) {
            Object[] array = (Object[]) parameterValue;
            for(int i = 0; i < array.length; i++) {
               if(array[i] == null) {
                  throw new IllegalArgumentException(parameterName + "[" + i + "] cannot be null");
               }
            }
         }
         else if(parameterValue instanceof Collection) {
            Collection col = (Collection) parameterValue;
            int i = 0;
            // i counts iterator positions, so for a list [a, null] the message reads
            // name.elementAt(1).
            for(Iterator it = col.iterator(); it.hasNext(); i++) {
               Object obj = it.next();
               if(obj == null) {
                  throw new IllegalArgumentException(parameterName + ".elementAt(" + i + ") cannot be null");                
               }
            }
            
         }
      }
		
	}
	
	
}
