/*
 * Parses a spool file filter string made of keyword(value) clauses into separate fields, and
 * rebuilds a string from those fields in toString. The constructor reads tokens from
 * ISeriesFilterStringTokenizer and, for each recognized keyword, takes the first token inside the
 * parentheses that follow. OUTQ and JOB values go through a second tokenizer that looks for
 * slash-separated parts. Setters and parsing both uppercase values unless they begin with a double
 * quote, except that JOB and USERDATA values are kept as parsed.
 */
package com.ibm.etools.iseries.comm.filters;

import com.ibm.etools.iseries.util.NlsUtil;

/**
 * Internal utility class that represents an AS/400 filter string.
 */
public class ISeriesSplfFilterString extends ISeriesAbstractFilterString
{
  public static final String copyright = "(c) Copyright IBM Corporation 2009.";
  /**
   * Stored as the queue name when an OUTQ value has a library and a slash but no queue name after
   * it.
   */
  public static final String ALL = "*";

  /**
   * Each field stays null until it is parsed or set, and toString leaves out the clause for any
   * null field.
   */
  private String user = null;
  private String filename = null;
  private String outqName = null;
  private String outqLibrary = null;
  private String form = null;
  private String userData = null;
  
  /**
   * Filled in the order name, user, number; jobToString prints the user only when a name is set,
   * and the number only when a user is set.
   */
  private String jobname, jobuser, jobnumber;


  /**
   * Constructor.
   */
  public ISeriesSplfFilterString()
  {
    super();
  }


  /**
   * Public constructor overload that takes a string.
   * @param input string representation of a spool file filter
   * <p>Example string: USER(JOE) OUTQ(MYLIB/MYQ)</p> 
   */
  public ISeriesSplfFilterString(String input)
  {
    ISeriesFilterStringTokenizer tz = new ISeriesFilterStringTokenizer(input);

    String tok;
    // The loop ends when nextToken returns null at the end of input; tokens that match no keyword
    // are skipped and the next token is tried.
    while ((tok = tz.nextToken()) != null)
    {
      if ("USER".equals(tok) )
      {
        // Handle USER param.
        String value;
        // If the token after the keyword is not "(", getParameterValue_UpperCase returns null
        // after consuming that token, so the field keeps its earlier value.
        if ((value = tz.getParameterValue_UpperCase()) != null)
        {
          user = value;
        }
      }
      else if ("FILE".equals(tok))
      {
        String value;
        if ((value = tz.getParameterValue_UpperCase()) != null)
        {
          filename = value;
        }
      }
      else if ("JOB".equals(tok))
      {
        // Take the entire string inside the parenthesis.
        String value;
        // No uppercasing here, so job parts keep their parsed case.
        if ((value = tz.getParameterValue()) != null)
        {
          parseJobString(value);
        }
      }
      else if ("OUTQ".equals(tok))
      {
        String value;
        if ((value = tz.getParameterValue()) != null)
        {
          // Take entire string inside parenthesis.
          ISeriesFilterStringTokenizer parmTz = new ISeriesFilterStringTokenizer(value);

          // Parse it.
          String pTok;
          if ((pTok = parmTz.nextToken()) != null)
          {
            outqName = ISeriesFilterStringTokenizer.upperCase_UnquotedValue(pTok);
            
            // Traced on a value of "LIB/": the tokens are "LIB", "/", then null, so the library
            // becomes LIB and the queue name stays ALL.
            if ((pTok = parmTz.nextToken()) != null && "/".equals(pTok) )
            {
              // The OUTQ name was actually the library name.
              // Parse the real queue name.
              outqLibrary = outqName;
              outqName = ALL;

              if ((pTok = parmTz.nextToken()) != null)
              {
                outqName = ISeriesFilterStringTokenizer.upperCase_UnquotedValue(pTok);
              }
            }
          }
        }
      }
      else if ("FORM".equals(tok))
      {
        String value;
        if ((value = tz.getParameterValue_UpperCase()) != null)
        {
          form = value;
        }
      }
      else if ("USERDATA".equals(tok))
      {
        // case-sensitive
        String value;
        if ((value = tz.getParameterValue()) != null)
        {
          userData = value;
        }
      }
    }
  }


  /**
   * Splits "J/U/N" into jobname J, jobuser U and jobnumber N; for "J U" only jobname is set,
   * because the second token is not a slash.
   */
  private void parseJobString(String input)
  {
    ISeriesFilterStringTokenizer tz = new ISeriesFilterStringTokenizer(input);

	String tok;

    if ((tok = tz.nextToken()) != null)
    {
	  jobname = tok;

      if ((tok = tz.nextToken()) != null && "/".equals(tok) )
      {
        if ((tok = tz.nextToken()) != null)
        {
  	      jobuser = tok;

  	      if ((tok = tz.nextToken()) != null && "/".equals(tok) )
  	      {
  	        if ((tok = tz.nextToken()) != null)
  	        {
  	          jobnumber = tok;
          }
        }
      }
    }
    }
  }


  public String getUser()
  {
    return user;
  }


  public String getFileName()
  {
    return filename;
  }


  public String getJobName()
  {
    return jobname;
  }


  public String getJobUser()
  {
    return jobuser;
  }


  public String getJobNumber()
  {
    return jobnumber;
  }


  public String getOutqName()
  {
    return outqName;
  }


  public String getOutqLibrary()
  {
    return outqLibrary;
  }


  public String getForm()
  {
    return form;
  }


  public String getUserData()
  {
    return userData;
  }


  /**
   * The value must be non-null, because length() is called on it; "abc" becomes "ABC", while a
   * value starting with a double quote keeps its case.
   */
  private static String toUpperCase(String name)
  {
    // Only uppercase if the name is not quoted.
    if (name.length()>0 && name.charAt(0) != '\"')
      name = NlsUtil.toUpperCase(name);
    return name;
  }


  public void setUser(String value)
  {
    user = toUpperCase(value);
  }


  public void setOutqName(String value)
  {
    outqName = toUpperCase(value);
  }


  public void setOutqLibrary(String value)
  {
    outqLibrary = toUpperCase(value);
  }


  public void setFile(String value)
  {
    filename = toUpperCase(value);
  }


  public void setJobName(String value)
  {
    jobname = toUpperCase(value);
  }


  public void setJobUser(String value)
  {
    jobuser = toUpperCase(value);
  }


  public void setJobNumber(String value)
  {
    jobnumber = toUpperCase(value);
  }


  /**
   * Returns the string representation of this object.
   */
  public String toString()
  {
    // Only the USER clause lacks a leading space, so a filter with only form F prints " FORM(F)".
    String result = "";

    if (user != null)
    {
      result = new StringBuffer("USER(").append(user).append(")").toString();
    }

    if (filename != null)
    {
      result = new StringBuffer(result).append(" FILE(").append(filename).append(")").toString();
    }

    // An empty or null library falls through to the else branch, which prints the queue name alone
    // when it is set.
    if (outqLibrary != null && outqLibrary.length() > 0)
    {
      result = new StringBuffer(result).append(" OUTQ(").append(outqLibrary).append("/").append(outqName).append(")").toString();
    }
    else if (outqName != null)
    {
      result = new StringBuffer(result).append(" OUTQ(").append(outqName).append(")").toString();
    }

    if (form != null)
    {
      result = new StringBuffer(result).append(" FORM(").append(form).append(")").toString();
    }

    if (userData != null)
    {
      result = new StringBuffer(result).append(" USERDATA(").append(userData).append(")").toString();
    }

    // The JOB clause is always written last, whatever order the input used.
    result = new StringBuffer(result).append(jobToString()).toString();

    return result;
  }


  private String jobToString()
  {
    if (jobname == null)
    {
      return "";
    }
    else
    {
      // With name J, no user and number N, this yields " JOB(J)", because the number is appended
      // only inside the user branch.
      String result = new StringBuffer(" JOB(").append(jobname).toString();

      if (jobuser != null)
      {
        result = new StringBuffer(result).append("/").append(jobuser).toString();

        if (jobnumber != null)
        {
          result = new StringBuffer(result).append("/").append(jobnumber).toString();
        }
      }
      return new StringBuffer(result).append(")").toString();
    }
  }


  /**
   *  Returns true if this is a generic filter.  
   */
  public boolean isGeneric()
  {
    // Returns true for every instance, whatever its fields hold.
    return true;
  }


  /**
   * Returns true if this filter string contains more than one generic level.
   */
  public boolean isMultiGeneric()
  {
    // Returns false for every instance, whatever its fields hold.
    return false;
  }

}
