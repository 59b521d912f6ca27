/*
 * A working copy whose dirty flag can be set from outside.
 */
package com.ibm.team.process.internal.client.workingcopies;

import com.ibm.team.process.client.workingcopies.IWorkingCopy;

public interface IPropertyWorkingCopy extends IWorkingCopy {
  
  void setDirty(boolean isDirty);
  
}
