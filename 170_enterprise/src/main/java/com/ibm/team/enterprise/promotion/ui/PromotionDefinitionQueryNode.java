/*
 * Builds the context menu and icon for a promotion definition node in the build tree. The base
 * class contributes its menu items first. This class then collects the selected query nodes and
 * their definition handles. Unless more than one node is selected, it inserts a work-item promote
 * action and, for a by-definition query, relabels or removes items based on two boolean
 * configuration properties of the definition. The move-to-folder item is dropped in every case.
 * getImage overlays the node's status on the promotion icon whenever a status exists.
 */
package com.ibm.team.enterprise.promotion.ui;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord;
import com.ibm.team.build.internal.ui.BuildCompositeImageRegistry;
import com.ibm.team.build.internal.ui.domain.BuildDomainQueryNode;
import com.ibm.team.build.internal.ui.query.BuildQuery;
import com.ibm.team.build.internal.ui.query.BuildQueryByDefinition;
import com.ibm.team.enterprise.automation.ui.AutomationDefinitionQueryNode;
import com.ibm.team.enterprise.build.common.promotion.build.PromotionBuildPropertyFactory;
import com.ibm.team.enterprise.build.common.promotion.util.PromotionBuildUtil;
import com.ibm.team.enterprise.internal.promotion.ui.PromotionUIPlugin;
import com.ibm.team.enterprise.internal.promotion.ui.nls.Messages;
import com.ibm.team.enterprise.promotion.ui.actions.PromoteWIAction;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;

/**
 * The query node.
 *
 */
public class PromotionDefinitionQueryNode extends AutomationDefinitionQueryNode {

    /**
     * Create a new PromotionDefinitionQueryNode.
     *
     * @param teamRepository
     *            The team repository
     * @param record
     *            The build definition status record
     */
	public PromotionDefinitionQueryNode(final ITeamRepository teamRepository, IBuildDefinitionStatusRecord record) {
        super(teamRepository, record);
    }

	/**
	 * Adjusts the menu the base class has filled, so the base items must already be present when
	 * the relabel loop runs.
	 */
	@Override
	public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {
		// This call must come first because the loop below finds the request, open and query items
		// by id and relabels them; without it there would be nothing to rename or remove.
		super.contributeContextMenuActions(manager, selection);
		
		// Non-query-node objects in the selection are dropped, so the size check below counts only
		// query nodes.
		List<BuildDomainQueryNode> queryNodes = getQueryNodesFromSelection(selection);
		List<IBuildDefinitionHandle> buildDefinitionHandles = getBuildDefinitionsFromQueryNodes(queryNodes);
		
		// The promotion actions are only contributed when a single item is selected.
		if( queryNodes.size() > 1 )
			return;
		
		// The promote action is anchored after the request-build item and is inserted before the
		// items are snapshotted, so the loop can still remove it for component-only definitions.
		manager.insertAfter("request.build.type", new PromoteWIAction(getViewer().getControl().getShell(), selection)); //$NON-NLS-1$
		BuildDomainQueryNode queryNode = queryNodes.get(0);
		BuildQuery query = (BuildQuery) queryNode.getQuery();
		
		if (query instanceof BuildQueryByDefinition) {
		    // Relabel or remove the build actions according to the promotion type of the definition.
		    IContributionItem[] items = manager.getItems(); 
		    // Handle 0 comes from the first by-definition node and is used as a full definition,
		    // which the property lookups below need.
		    IBuildDefinition promotionDefinition = (IBuildDefinition)buildDefinitionHandles.get(0);
		    String elementID = null;
		    // The element id picks the configuration element that the two type properties are read
		    // from; IBM i promotion builds use their own element.
		    if (PromotionBuildUtil.isIBMiPromotionBuild(promotionDefinition)) {
		    	elementID = "com.ibm.team.enterprise.ibmi.promotion.build"; //$NON-NLS-1$
		    } else {
		    	elementID = "com.ibm.team.enterprise.promotion.build"; //$NON-NLS-1$
		    }
		    boolean isPromotionTypeWIOnly = false;
		    boolean isPromotionTypeCompOnly = false;
		    // A missing property means false, and parseBoolean is true only for "true" in any
		    // case, so "TRUE" gives true and "yes" gives false.
		    String propertyTypeWI = PromotionBuildPropertyFactory.getInstance().getConfigurationPropertyValue("com.ibm.team.enterprise.promotion.type.wi", elementID, promotionDefinition); //$NON-NLS-1$
		    if (propertyTypeWI == null) {
		    	isPromotionTypeWIOnly = false;
		    } else {
		    	isPromotionTypeWIOnly = Boolean.parseBoolean(propertyTypeWI);
		    }
		    String propertyTypeComp = PromotionBuildPropertyFactory.getInstance().getConfigurationPropertyValue("com.ibm.team.enterprise.promotion.type.comp", elementID, promotionDefinition); //$NON-NLS-1$
		    if (propertyTypeComp == null) {
		    	isPromotionTypeCompOnly = false;
		    } else {
		    	isPromotionTypeCompOnly = Boolean.parseBoolean(propertyTypeComp);
		    }

		    // Iterates a snapshot array taken before any removal, so removing items from the
		    // manager does not disturb this loop.
		    for (IContributionItem item : items) {
		    	if (item instanceof ActionContributionItem) {
		    		IAction action = ((ActionContributionItem) item).getAction();
		    		// When a definition is component-only, the work-item promote action is
		    		// removed.
		    		if (action instanceof PromoteWIAction && isPromotionTypeCompOnly ) {
		    			manager.remove(item);
		    		}
		    		// The promote action's id is "promote.wi.action", which matches none of the
		    		// branches below, so it is never relabelled.
		    		String actionId = action.getId();
		    		
		    		// The request-build item is renamed to the component promotion label, and it
		    		// is dropped entirely for work-item-only definitions.
		    		if (actionId.equals("request.build.type")) { //$NON-NLS-1$
			    		action.setText(Messages.PromotionAction_Component);
			    		if (isPromotionTypeWIOnly) {
			    			manager.remove(item);
			    		}
		    		    
		    		} else if (actionId.equals("open.build.definition")) { //$NON-NLS-1$
		    			action.setText(Messages.PromotionDefinitionActionHelper_OPEN);
		    		} else if (actionId.equals("open.latest.build")) { //$NON-NLS-1$
		    			action.setText(Messages.PromotionDefinitionActionHelper_OPEN_LATEST_BUILD);
		    		} else if (actionId.equals("show.builds.tag.and.definition")) { //$NON-NLS-1$
		    			action.setText(Messages.PromotionDefinitionActionHelper_TAG_QUERY);
		    		} else if (actionId.equals("jazz.open")) { //$NON-NLS-1$
		    			action.setText(Messages.PromotionDefinitionActionHelper_SHOW_RESULTS);
		    		}
		    	}
		    }
		}
		// Runs for every single-node selection, whether or not the query is by definition.
		manager.remove("move.build.items.to.folder"); //$NON-NLS-1$
	}
	
	/**
	 * Create a list of query nodes from a selection.
	 * 
	 * @param selection Selection from where to create query node list from
	 * @return List of query nodes
	 */
	private List<BuildDomainQueryNode> getQueryNodesFromSelection(IStructuredSelection selection) {
		// Keeps the selection order and skips any element that is not a BuildDomainQueryNode, so
		// the result can be empty.
		List<BuildDomainQueryNode> queryNodes = new ArrayList<BuildDomainQueryNode>();
		
		List list = selection.toList();
		for(Object object : list ) {
			if( object instanceof BuildDomainQueryNode ) {
				queryNodes.add((BuildDomainQueryNode)object);
			}
		}
		
		return queryNodes;
	}
	
	/**
	 * Create a list of build definition handles from a list of query nodes
	 * 
	 * @param queryNodes List of build query nodes to gather build definitions from
	 * @return List of build definitions in the query nodes
	 */
	private List<IBuildDefinitionHandle> getBuildDefinitionsFromQueryNodes(List<BuildDomainQueryNode> queryNodes)
	{
		// Only by-definition queries contribute handles, and one node may add several, so index 0
		// belongs to the first such node.
		List<IBuildDefinitionHandle> buildDefinitionHandles = new ArrayList<IBuildDefinitionHandle>();
		for( BuildDomainQueryNode node : queryNodes )
		{
			BuildQuery query = node.getQuery();
			if (query instanceof BuildQueryByDefinition) 
			{
				BuildQueryByDefinition queryByType = (BuildQueryByDefinition) query;
				buildDefinitionHandles.addAll(queryByType.getBuildDefinitionHandles());
			}
		}
		
		return buildDefinitionHandles;
	}

    /**
     * Without a status the plain promotion icon is returned; otherwise the registry composes the
     * icon with a status overlay.
     */
    public Image getImage() {
        Image undecoratedImage = PromotionUIPlugin.getImage(PromotionUIPlugin.getImageDescriptor("icons/obj16/promotion_obj.gif")); //$NON-NLS-1$
        if (getStatus() == null)
        	return undecoratedImage;
        return BuildCompositeImageRegistry.getImage(undecoratedImage, getStatus());
    }
}
