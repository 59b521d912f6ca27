package com.ibm.team.repository.service.internal.health;

/**
 * Interface for TeamServer health tests.
 * <p>A health test returns a status object that shows the result and 
 * contains a human-readable long and short status description.
 * <p>A health test has to expose a unique id, human-readable long and 
 * short report descriptions, which are made available via a test registry.
 * This is done by declaring the test via the healthTest extension point.
 */
public interface IHealthTest {
   /**
    * Runs the test and returns a result
    * 
    * @return a {@link HealthTestResult} object describing the status of the test.
    */
   public HealthTestResult runTest();

   /**
    * @return whether the test is still valid. This is intended to allow the test to flag whether a new test instance has to be requested or not.
    */
   public boolean isValid();
}
