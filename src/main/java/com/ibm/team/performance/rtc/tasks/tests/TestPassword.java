/*
 * Round-trip tests for the configuration's password handling: each case is encoded with
 * encodePasswordHandler, decoded with decodePasswordHandler and compared with the original. Inputs
 * cover chosen strings, every code point from 0 to 127 after a fixed prefix, and strings growing
 * from empty to 127 characters. One test also decodes unencoded text and expects it back
 * unchanged. failures counts mismatches and is reset by initTest.
 */
package com.ibm.team.performance.rtc.tasks.tests;

import com.ibm.team.performance.rpp.base.config.BaseConfiguration;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.base.RTCLocalConfiguration;

import junit.framework.Assert;

import org.junit.Test;

public class TestPassword 
{
  /**
   * Static, so the global configuration is initialized once for all tests of this class in the
   * JVM.
   */
  private static RTCConfiguration config = null;

  private int failures = 0;
  private void initTest()
  {
    if (config == null)
    {
      BaseConfiguration.initialize(RTCLocalConfiguration.class,true);
      config = (RTCConfiguration)BaseConfiguration.globalConfig;
    }
    failures = 0;
  }

  @Test
  public void testSpecificCases()
  {
      initTest();
    String[] testCases = new String[]
    {"abc",
     "A123BcdeF123Ghij#",
     "A123BcdeF123Ghij@",
     "A123BcdeF123Ghij\u00a7",
     "longTestWithManyChars",
     "reallyLongTestWithManyWordsAndStuffToBeLongerThanAnybodyInTheirRightMindWouldUseAsAPassword!!",
     };

    for (int i=0;i<testCases.length;i++)
    {
        if ( ! testPassword(testCases[i],true)) failures++;
    }

    Assert.assertEquals(failures,0);
  }
  
  @Test
  public void testSpecialChars()
  {
      initTest();
    for (int i=0;i<128;i++)
    {
      char c = (char)i;
      // For example, i=10 tests SpecialChar followed by a line feed.
      if ( ! testPassword("SpecialChar"+c,true)) failures++;
    }
    Assert.assertEquals(failures,0);
  }
  
  @Test  
  public void testLength()
  {
      initTest();
    StringBuffer longTest = new StringBuffer("");
    for (int i=0;i<128;i++)
    {
      char c = (char)i;
      // The string is tested before appending, so lengths run from 0 (the empty string) to 127,
      // with the string holding chars 0 through i-1.
      if ( ! testPassword(longTest.toString(),true)) failures++;
      longTest.append(c);
    }
  }
  
  @Test
  public void testUnencoded()
  {
      initTest();
    StringBuffer longTest = new StringBuffer("");
    for (int i=0;i<128;i++)
    {
      char c = (char)i;
      if ( ! testPassword(longTest.toString(),false)) failures++;
      longTest.append(c);
    }
  }

  private Boolean testPassword(String testCase, Boolean encode)
  {
    System.out.println("Testing: "+testCase);
    try 
    {
        String encoded = config.encodePasswordHandler(testCase);
        // With encode false the raw text is decoded, so decodePasswordHandler must return text it
        // did not encode unchanged; the encode call still runs and can fail the case by throwing.
        String decoded = config.decodePasswordHandler(encode ? encoded : testCase);
      if ( ! testCase.equals(decoded))
      {
        System.out.println("ERROR: testcase("+testCase+") decoded as ("+decoded+")");
        return false;
      }
    }
    catch (Exception e)
    {
      // An exception counts as a failed case rather than a test error, so one bad input does not
      // stop the loop.
      System.out.println("EXCEPTION: testcase("+testCase+") Exception: "+e.getMessage());
      return false;
    }
    return true;
  }

}
