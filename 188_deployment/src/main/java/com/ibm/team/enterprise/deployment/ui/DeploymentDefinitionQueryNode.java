/*
 * Adapts a build-definition tree node for deployment definitions by reworking the context menu it
 * inherits and by choosing the deployment icon. contributeContextMenuActions first lets the
 * superclass fill the menu. It then collects the selected query nodes, and the definition handles
 * they query, through the two private helpers. When at most one node is selected, the
 * build-request item is swapped for a deploy request and several labels are renamed. A
 * deployed-packages query is added when the definition's template id contains "nonseq", and the
 * move-to-folder item is removed.
 */
package com.ibm.team.enterprise.deployment.ui;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord;
import com.ibm.team.build.internal.ui.BuildCompositeImageRegistry;
import com.ibm.team.build.internal.ui.domain.BuildDomainQueryNode;
import com.ibm.team.build.internal.ui.query.BuildQuery;
import com.ibm.team.build.internal.ui.query.BuildQueryByDefinition;
import com.ibm.team.enterprise.automation.ui.AutomationDefinitionQueryNode;
import com.ibm.team.enterprise.deployment.internal.ui.nls.Messages;
import com.ibm.team.enterprise.deployment.ui.actions.QueryDeployedPackagesAction;
import com.ibm.team.enterprise.deployment.ui.actions.RequestDeployAction;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;

public class DeploymentDefinitionQueryNode extends AutomationDefinitionQueryNode {
	/**
	 * Key of the definition property whose value is checked for the "nonseq" marker.
	 */
	private static final String templateDefPropertyId = "com.ibm.team.build.internal.template.id"; //$NON-NLS-1$
	
	public DeploymentDefinitionQueryNode(ITeamRepository repository,
			IBuildDefinitionStatusRecord record) {
		super(repository, record);
	}

	@Override
	public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {
		// The superclass must fill the menu first, because the code below finds items by id and
		// inserts new entries relative to them.
		super.contributeContextMenuActions(manager, selection);
		
		List<BuildDomainQueryNode> queryNodes = getQueryNodesFromSelection(selection);
		// There can be more handles than nodes, because one definition query may carry several
		// handles; the size comparison below relies on this.
		List<IBuildDefinitionHandle> buildDefinitionHandles = getBuildDefinitionsFromQueryNodes(queryNodes);
		// Update IContributionItems only if only one build def is selected and it is by itself
		if (queryNodes.size() <= 1 || 
				(queryNodes.size() == buildDefinitionHandles.size())) {
			// Update IContributionItems only if only one build def is selected and it is by itself
			if (queryNodes.size() <= 1) {
				BuildDomainQueryNode queryNode = queryNodes.get(0);
				
				// Update the menu items
				if (queryNode.getQuery() instanceof BuildQueryByDefinition) {					
					BuildQueryByDefinition queryByType = (BuildQueryByDefinition) queryNode.getQuery();
					// The repository comes from the first handle's origin and is used below to
					// fetch the complete definition.
					ITeamRepository teamRepository = (ITeamRepository) ((IBuildDefinitionHandle) queryByType.getBuildDefinitionHandles().get(0)).getOrigin();

					// Items are copied into an array first, so inserting and removing menu entries
					// during the loop does not change what is being iterated.
					IContributionItem[] items = manager.getItems();
					
					// For each menu item
					for (IContributionItem item : items) {
						// Only action-backed items have an id to match; other kinds of
						// contribution items are left as they are.
						if (item instanceof ActionContributionItem) {
							IAction action = ((ActionContributionItem) item).getAction();
							String actionId = action.getId();
							
							if (actionId.equals("request.build.type")) { //$NON-NLS-1$
								// Replace it with the deploy request action
								action.setText(Messages.DeploymentDefinitionActionHelper_LOAD_AND_DEPLOY);
								// The deploy action is inserted after the old item's id before
								// that item is removed, so it takes the same place in the menu.
								manager.insertAfter("request.build.type", //$NON-NLS-1$
										new RequestDeployAction(getViewer(), getViewer().getControl().getShell(), false));
								manager.remove(item);
							}
							
							// change menu labels (Open definition -> Open, Open latest build -> Open latest deployment, show builds with tag and definition ->
							// show deployments with tag and definition
							else if (actionId.equals("open.build.definition")) { //$NON-NLS-1$
								// Change the name
								action.setText(Messages.DeploymentDefinitionActionHelper_OPEN);
							}
							else if (actionId.equals("open.latest.build")) { //$NON-NLS-1$
								// Change the name
								action.setText(Messages.DeploymentDefinitionActionHelper_OPEN_LATEST_BUILD);
							}
							else if (actionId.equals("show.builds.tag.and.definition")) { //$NON-NLS-1$
								// Change the name
								action.setText(Messages.DeploymentDefinitionActionHelper_TAG_QUERY);
							}
							else if (actionId.equals("jazz.open")) { //$NON-NLS-1$
								action.setText(Messages.DeploymentDefinitionActionHelper_SHOW_RESULTS);
							}
						}					
					}
					try {
							// Fetches the full definition with no flags and no progress monitor so
							// its properties can be read; any exception is caught, and then only
							// the extra query entry is skipped.
							IBuildDefinition buildDef = (IBuildDefinition) teamRepository.itemManager().fetchCompleteItem(
									(IItemHandle) queryByType.getBuildDefinitionHandles().get(0), 0, null);
							if (buildDef != null) {
								IBuildProperty property = buildDef.getProperty(templateDefPropertyId);
								if (property != null) {
									String templateId = property.getValue();
									// For example, a template id containing "nonseq" adds the
									// deployed-packages query right after the tag-and-definition
									// item; other ids leave the menu unchanged.
									if(templateId.contains("nonseq")) { //$NON-NLS-1$
									   // add the Query Deployed Packages
									   manager.insertAfter("show.builds.tag.and.definition", //$NON-NLS-1$
											new QueryDeployedPackagesAction(selection,getViewer().getControl().getShell())); 
									}
								}
								// otherwise this is a plain historic deployment definition template, so leave the default menu item
							  }
							
						
					} catch (Exception e) {
						
					}
					
				}
		      //No movement allowed in Deployment.
		        manager.remove("move.build.items.to.folder"); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Keeps only BuildDomainQueryNode elements, in selection order, and drops all others, so the
	 * list can be empty.
	 */
	private List<BuildDomainQueryNode> getQueryNodesFromSelection(IStructuredSelection selection) {
		List<BuildDomainQueryNode> queryNodes = new ArrayList<BuildDomainQueryNode>();
		
		List list = selection.toList();
		for (Object object : list) {
			if (object instanceof BuildDomainQueryNode) {
				queryNodes.add((BuildDomainQueryNode) object);
			}
		}
		
		return queryNodes;
	}
	
	/**
	 * Collects every handle from nodes whose query is by definition; nodes with other query kinds
	 * add nothing.
	 */
	private List<IBuildDefinitionHandle> getBuildDefinitionsFromQueryNodes(List<BuildDomainQueryNode> queryNodes) {
		List<IBuildDefinitionHandle> buildDefinitionHandles = new ArrayList<IBuildDefinitionHandle>();
		
		for (BuildDomainQueryNode node : queryNodes) {
			BuildQuery query = node.getQuery();
			
			if (query instanceof BuildQueryByDefinition) {
				BuildQueryByDefinition queryByType = (BuildQueryByDefinition) query;
				buildDefinitionHandles.addAll(queryByType.getBuildDefinitionHandles());
			}
		}
		
		return buildDefinitionHandles;
	}
	
	/**
	 * Without a status, the plain deployment icon is returned; otherwise the registry combines it
	 * with a status decoration.
	 */
	public Image getImage() {
		Image undecoratedImage = DeploymentUIPlugin.getImage("icons/obj16/deployment_obj.gif"); //$NON-NLS-1$
		if (getStatus() == null) {
			return undecoratedImage;
		}
		else {
			return BuildCompositeImageRegistry.getImage(undecoratedImage, getStatus());
		}
	}
}
