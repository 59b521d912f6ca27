/*
 * Turns an SQL string into a general shape for grouping similar statements. It uppercases the
 * text, replaces each string literal with '...', collapses an "(?, ?, ...)" list to "(?,...)", and
 * replaces the digits after a ".TEMP_" name with X. A single pass uses a small state machine, so
 * every character is examined once.
 */
package com.ibm.team.repository.service.internal.db.util;

public class SqlUtils {
    
    public static String toGeneralSql(String sql) {
    	final int S1=1;
    	final int S2=2;
    	final int S3=3;
    	final int S4=4;
    	final int S5=5;
    	final int S6=6;
        StringBuilder sb = new StringBuilder(sql.length());
        char c;
        // The states are: S1 copies normally, S2 is inside a quoted literal, S3 follows "(", S4
        // follows "(?", S5 skips list items up to ")", and S6 skips digits after ".TEMP_". A
        // literal left unclosed drops everything after its opening quote.
        int state=S1;
        for(int i=0; i<sql.length(); i++) {
            c=Character.toUpperCase(sql.charAt(i));
        	if(state==S1){
        		if (c=='\'') {                        // String literal detected
        			state=S2;
        		} else if (c=='(') {                  // Possible IN literal detected 'IN ('
        			state=S3;
        			sb.append(c);
        		} else if (c=='_' && endsWith(sb, ".TEMP")) {
        			state=S6;
        			sb.append(c);
        		} else {
        			sb.append(c);
        		}
        	} else if(state==S2) {
        		if(c=='\'') {     // String literal goes until closing quote
        	      // For 'it''s', the doubled quote is skipped by advancing i, so the whole literal
        	      // is still emitted as a single '...'.
        	      char c2 = sql.length()>i+1?sql.charAt(i+1):0;
        	      if(c2!='\'') {
        	        sb.append("'...'");
        	        state=S1;
        	      } else {
        	        // String literal has '' representing a ' character.  Skip 2nd quote
        	        i++;
        	      }
        		}    
        	} else if(state==S3) {
        		if (c=='?') {
        			state=S4;
        		} else {
        			sb.append(c);
        			state=S1;
        		}
        	} else if(state==S4) {
        		// For "IN (?, ?, ?)", the comma after the first ? moves to S5, the rest is
        		// skipped, and ")" writes "?,...)". For "(? )", the space is not a comma, so "? "
        		// is copied and the list is left as it is.
        		if (c==',') {
        			state=S5;
        		} else {
        			sb.append('?');
        			sb.append(c);
        			state=S1;
        		}
        	} else if(state==S5) {
        		if (c==')') {
        			sb.append("?,...").append(')');
        			state=S1;
        		}
        	} else if (state==S6) {   // Check for _NNN after a TEMP table name
            if (!Character.isDigit(c)) {
              sb.append('X').append(c);
              state=S1;
            }
          }
            
        }
        // Handles a temp name that ends the string, such as "...TEMP_7", by adding the X that no
        // following character triggered.
        if (state==S6) {
          sb.append('X');
        }
        return sb.toString();
    }
    
    private static final boolean endsWith(CharSequence sb, String s) {
      if (sb.length() < s.length()) return false;
      int start = sb.length() - s.length();
      for (int i=0; i<s.length(); i++) {
        if (sb.charAt(start+i) != s.charAt(i)) return false;
      }
      return true;
    }

}
