/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.ibm.team.jrs.service.internal.util;

public class Content {

}
