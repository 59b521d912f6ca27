/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.ibm.team.performance.rpp.base.base;

public class BaseSetupTask {

}
