/*
 * Represents one data set definition in a reference-integrity search result tree, supplying its
 * icons for the active and archived states and opening it in the system definition editor. It
 * reads the systemDefinition field inherited from SystemDefinitionTreeNode.
 */
package com.ibm.team.enterprise.zos.ref.integrity.query.dsd.internal;

import com.ibm.team.enterprise.ref.integrity.internal.search.SystemDefinitionTreeNode;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.actions.EditSystemDefinitionActionDelegate;
import com.ibm.team.enterprise.zos.ref.integrity.internal.Images;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchSite;

public class DataSetDefinitionTreeNode extends SystemDefinitionTreeNode {

  public DataSetDefinitionTreeNode(Object value) {
    super(value);
  }

  @Override
  public Image getActiveImage() {
    return Images.getDataSetDefinitionImage();
  }

  @Override
  public Image getArchivedImage() {
    return Images.getDataSetDefinitionArchivedImage();
  }

  @Override
  protected void open(IWorkbenchSite site) {
    // The definition's origin is cast to ITeamRepository, so a definition whose origin is not a
    // repository would throw ClassCastException here.
    EditSystemDefinitionActionDelegate.run(
        systemDefinition, 
        systemDefinition.getProjectArea(), 
        (ITeamRepository)systemDefinition.getOrigin(), 
        site.getPage());
  }

} // end class DataSetDefinitionTreeNode
