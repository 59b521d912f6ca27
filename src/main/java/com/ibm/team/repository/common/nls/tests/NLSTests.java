/*
 * Checks NLS.bind, which replaces each {n} placeholder in a pattern with argument n. The cases
 * cover one to four arguments passed separately or as an Object or String array, reuse of a
 * placeholder, placeholders out of order, and a placeholder with no matching argument.
 */
package com.ibm.team.repository.common.nls.tests;

import com.ibm.team.repository.common.util.NLS;

import junit.framework.Assert;
import junit.framework.TestCase;

//@SMALL {@link NLS} Tests the functionality that supports inline argument substitutions such as "one argument: {0}."

//@TESTS {NLS}
//@TESTS {NLS.bind}

public class NLSTests extends TestCase
{
  public void testBindArgumentMultipleTimes()
  {
    // {0} appears twice and is filled with the same argument both times.
    String actual = NLS.bind("Testing {0}, {1}, {0} arguments", "one", "two");
    Assert.assertEquals("Testing one, two, one arguments", actual); //$NON-NLS-N$
  }

  public void testBindFourArguments()
  {
    String actual = NLS.bind("Testing {0}, {1}, {2}, {3} arguments", "one",
      "two", "three", "four");
    Assert.assertEquals("Testing one, two, three, four arguments", actual); //$NON-NLS-N$
  }

  public void testBindOneArgument()
  {
    String actual = NLS.bind("Testing {0} argument", "one");
    Assert.assertEquals("Testing one argument", actual); //$NON-NLS-N$
  }

  public void testBindOutOfOrderArguments()
  {
    // Placeholders are matched by index, not by position: {1} takes the second argument, one, and
    // {0} takes the first, two.
    String actual = NLS.bind("Testing {1}, {0} arguments", "two", "one");
    Assert.assertEquals("Testing one, two arguments", actual); //$NON-NLS-N$
  }

  public void testBindTwoArguments()
  {
    String actual = NLS.bind("Testing {0}, {1} arguments", "one", "two");
    Assert.assertEquals("Testing one, two arguments", actual); //$NON-NLS-N$
  }

  public void testBindUnexpectedArgument()
  {
    // With only one argument, {1} has nothing to bind and is replaced by the literal text <missing
    // argument> rather than causing an exception.
    String actual = NLS.bind("Testing {0}, {1} arguments", "one");
    Assert.assertEquals("Testing one, <missing argument> arguments", actual); //$NON-NLS-N$
  }

  public void testObjectArray()
  {
    Object[] values = new Object[]
    { "one", "two", "three", "four" };

    String actual = NLS.bind("Testing {0}, {1}, {2}, {3} arguments", values);
    Assert.assertEquals("Testing one, two, three, four arguments", actual); //$NON-NLS-N$
  }

  public void testStringArray()
  {
    String[] values = new String[]
    { "one", "two", "three", "four" };

    // A String[] is accepted as the argument array just like an Object[].
    String actual = NLS.bind("Testing {0}, {1}, {2}, {3} arguments", values);
    Assert.assertEquals("Testing one, two, three, four arguments", actual); //$NON-NLS-N$
  }
}
