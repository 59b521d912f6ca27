/*
 * Zero-argument SPARQL extension function that reads the clock on each call, wraps the Calendar in
 * Jena's XSDDateTime and returns its lexical form as a dateTime value.
 */
package com.ibm.team.jis.lqe.history.functions;

import com.hp.hpl.jena.datatypes.xsd.XSDDateTime;
import com.hp.hpl.jena.sparql.expr.NodeValue;
import com.hp.hpl.jena.sparql.function.FunctionBase0;

import java.util.Calendar;

public class UtcNow extends FunctionBase0 {

  /*
   * Return current time as a literal of type http://www.w3.org/2001/XMLSchema#dateTime
   */
  public NodeValue exec() {
    // Taken on every call and never cached.
    Calendar cal = Calendar.getInstance();
    XSDDateTime xsd = new XSDDateTime(cal);
    return NodeValue.makeDateTime(xsd.toString());
  }

}
