/*
 * A reported problem: a text region with message, severity flags and line number.
 */
package com.ibm.team.process.internal.client.workingcopies;

import org.eclipse.jface.text.IRegion;

public interface IProblem extends IRegion {
  String getMessage();
  
  String getUnmodifiedMessage();
  
  boolean isError();
  
  boolean isWarning();

  int getLineNumber();
  
}
