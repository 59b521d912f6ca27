/*
 * Supplies the data set definition details to the generic reference search. It fetches the project
 * area's data set definitions from the repository and accepts only IDataSetDefinition targets.
 * Each definition found is wrapped in a DataSetDefinitionTreeNode, and results are reported
 * through a DataSetDefinitionSearchResults that is created on first request. Resolvers are looked
 * up under this class's fully qualified name.
 */
package com.ibm.team.enterprise.zos.ref.integrity.query.dsd.internal;

import com.ibm.team.enterprise.ref.integrity.internal.search.ReferenceSearchQuery;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.zos.ref.integrity.internal.Activator;
import com.ibm.team.enterprise.zos.ref.integrity.internal.nls.Messages;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.search.ui.ISearchResult;

/* Ui independent search by references to target system definition
 * 
 *
 */
public class DataSetDefinitionSearchQuery extends ReferenceSearchQuery {

  /**
   * Constructor for this query.
   */
  public DataSetDefinitionSearchQuery() {
    super();
  }

  @Override
  public String getLabel() {
    return Messages.data_set_definitions_label;
  }

  /**
   * @see org.eclipse.search.ui.ISearchQuery#getSearchResult()
   */
  public ISearchResult getSearchResult() {
    // The result object is created lazily and kept in the inherited field, so every call on the
    // same query returns the same instance.
    if (fSearchResult == null) {
      fSearchResult = new DataSetDefinitionSearchResults(this);
    }
    return fSearchResult;
  }

  public List<ISystemDefinition> getTypedSystemDefinitions(IProjectArea projectArea, ITeamRepository repository) {
    try {
      ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(repository);
      List<ISystemDefinition> sysDefs = client.findSystemDefinitions(
          IDataSetDefinition.ITEM_TYPE, 
          projectArea, 
          -1, true, null, new NullProgressMonitor());
      return sysDefs;
    }
    catch (TeamRepositoryException e) {
      // On a repository failure the error is logged and printed, and an empty list is returned, so
      // the search goes on as if the project area had no data set definitions.
      Activator.log(Messages.DataSetDefinitionSearchQuery_0, e);
      e.printStackTrace();
      return Collections.emptyList();
    }
  }

  public List<IConfigurationElement> getResolvers() {
    // This key must stay equal to this class's fully qualified name, because contributions
    // registered under any other string are not found.
    return registry.getContributionsFor(
        "com.ibm.team.enterprise.zos.ref.integrity.query.dsd.internal.DataSetDefinitionSearchQuery");
  }

  @Override
  protected boolean typeCheck(Object target) {
    return target instanceof IDataSetDefinition;
  }

  @Override
  protected TreeNode generateTreeNode(ISystemDefinition systemDefinition) {
    return new DataSetDefinitionTreeNode(systemDefinition);
  }

} // end class DataSetDefinitionSearchQuery
