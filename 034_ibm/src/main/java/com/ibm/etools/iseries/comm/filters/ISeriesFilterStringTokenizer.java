package com.ibm.etools.iseries.comm.filters;

import com.ibm.etools.iseries.util.NlsUtil;

/**
 * This string tokenizer is unique to filter strings.
 */
public class ISeriesFilterStringTokenizer
{
  public static final String Copyright = "(C) Copyright IBM Corp. 2002, 2009.  All Rights Reserved.";
  private char[] chars;
  private int pos, len;
  private static final char QUOTE = '\"';


  /**
   * Constructor with input param.
   */
  public ISeriesFilterStringTokenizer(String input)
  {
    chars = input.toCharArray();
    len = input.length();
    pos = 0;
  }


  /**
   * Splits on spaces, and each '(', ')' and '/' is a token by itself. A quoted value is one token,
   * quotes and inner spaces included. Example: USER(JOE) gives "USER", "(", "JOE", ")". Returns
   * null once the input is used up.
   */
  public String nextToken()
  {
    int start = pos;
    
    while (true)
    {
      if (pos >= len)
      {
        // End of the string.
        if (pos != start)
        {
          return String.copyValueOf(chars, start, pos - start);
        }
        else
        { 
          return null;
        }
      }
      
      if (' ' == chars[pos])
      {
        if (pos == start)
        {
          // Starting to look for next token.
          pos++; start++;
        }
        else
        {
          return String.copyValueOf(chars, start, pos - start);
        }
      }
      else if ('(' == chars[pos] || ')' == chars[pos] || '/' == chars[pos])
      {
        // Parameter identifier.
        if (start == pos)
        {
          // Return this parameter as the next token.
          pos++;
          return String.copyValueOf(chars, start, 1);
        }
        else
        {
          return String.copyValueOf(chars, start, pos - start);
        }
      }
      else if (QUOTE == chars[pos])
      {
        // Quoted value.
        if (pos != start)
        {
          // A quote ends the word before it, and the quoted part comes back on the next call.
          return String.copyValueOf(chars, start, pos - start);
        }
        else
        {
          pos++;          
          while (pos < len)
          {
		 if (QUOTE != chars[pos])
		     pos++;
		 else
		 {
       	            break;  // This is the closing quote.  We're done.
		 }		             	    
          }
          // Step past the closing quote, if there is one.
          if (pos < len)
            pos++;
          // An unterminated quote takes the rest of the input.
          return String.copyValueOf(chars, start, pos - start);
        } 
      }
       else
       {
         pos++;
       }
    }
  }


  /**
   * A value starting with a quote keeps its case, and null or empty values come back unchanged.
   */
  public static String upperCase_UnquotedValue(String value)
  {
    if (value != null && value.length()>0 && value.charAt(0) != '\"')
      value = NlsUtil.toUpperCase(value);
    return value;
  }

  public String getParameterValue_UpperCase()
  {
    String value = getParameterValue();
    if (value != null && value.length()>0 && value.charAt(0) != '\"')
      value = NlsUtil.toUpperCase(value);
    return value;
  }

  /**
   * Returns the first token inside the parentheses that follow, or null.
   */ 
  public String getParameterValue()
  {
    String value = null;
    
    String tok;
    // The next token is consumed even when it is not "(", and null is then returned.
    if ((tok = nextToken()) != null && "(".equals(tok))
    {
      int paramIndex = 0;
      while ((tok = nextToken()) != null)
      {
        if (!")".equals(tok))
        {
          if (paramIndex == 0)
            value = tok;
        }
        else
        {
          break;
        }
        
        paramIndex++;
      }    
    }
    
    return value;
  }

}
