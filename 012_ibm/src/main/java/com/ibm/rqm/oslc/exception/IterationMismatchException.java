/*
 * Unchecked exception that carries a Testphase.Testplan; getTestPlan returns the same object given
 * to the constructor, which may be null.
 */
package com.ibm.rqm.oslc.exception;

import com.ibm.rqm.common.exception.RqmRuntimeException;
import com.ibm.rqm.xml.bind.Testphase;

/**
 * An exception which contains a testPlan object.
 */
public class IterationMismatchException extends RqmRuntimeException
{
    private final Testphase.Testplan testPlan;

    public IterationMismatchException(Testphase.Testplan testPlan)
    {
        this.testPlan = testPlan;
    }
    
    public Testphase.Testplan getTestPlan()
    {
        return testPlan;
    }
}
