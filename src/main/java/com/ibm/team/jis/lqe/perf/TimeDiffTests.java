/*
 * Checks that TimeDiff.computeDiff renders a millisecond gap as minutes, seconds and milliseconds.
 */
package com.ibm.team.jis.lqe.perf;

import org.junit.Assert;
import org.junit.Test;

public class TimeDiffTests {

  @Test
  public void test1() { 
    // The gap is 102301 ms, which splits into 1 min, 42 secs and 301 ms; the zero days and hours
    // are left out.
    Assert.assertEquals("1 mins, 42 secs, 301 ms", 
        TimeDiff.computeDiff(1329333100241L,1329333202542L));
  }
}
