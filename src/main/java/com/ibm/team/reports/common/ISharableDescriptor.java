/*
 * Extends a core descriptor with an owner, a process area, a project area and a shared flag. The
 * three handles have no separate setters here; they are supplied together through setup. One setup
 * overload also takes the shared flag, and the other leaves it out.
 */
package com.ibm.team.reports.common;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;

public interface ISharableDescriptor extends ISharableDescriptorHandle, ICoreDescriptor {

    public IContributorHandle getOwner();
    
  public IProcessAreaHandle getProcessArea();

    public IProjectAreaHandle getProjectArea();

  public boolean isShared();
  
    public void setup(
    		IProjectAreaHandle projectArea, IProcessAreaHandle processArea, IContributorHandle owner);

    public void setup(
    		IProjectAreaHandle projectArea, IProcessAreaHandle processArea, IContributorHandle owner, boolean shared);

}
