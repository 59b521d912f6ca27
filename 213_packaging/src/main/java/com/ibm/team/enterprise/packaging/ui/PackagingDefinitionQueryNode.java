/*
 * Contributes the context menu and icon for a packaging build definition node in the build domain
 * tree. When the menu opens, the inherited actions are added first. Then, for a single selected
 * node, their labels are reworded and a create-package action is inserted after the request-build
 * entry, plus a show-all-packages action for some templates. Finally the request-build and
 * move-to-folder entries are taken out. The two private helpers turn the selection into query
 * nodes and then into their definition handles. The icon is the package image, overlaid with the
 * node's status when it has one.
 */
package com.ibm.team.enterprise.packaging.ui;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord;
import com.ibm.team.build.internal.ui.BuildCompositeImageRegistry;
import com.ibm.team.build.internal.ui.domain.BuildDomainQueryNode;
import com.ibm.team.build.internal.ui.query.BuildQuery;
import com.ibm.team.build.internal.ui.query.BuildQueryByDefinition;
import com.ibm.team.enterprise.automation.ui.AutomationDefinitionQueryNode;
import com.ibm.team.enterprise.packaging.internal.ui.nls.Messages;
import com.ibm.team.enterprise.packaging.ui.actions.CreatePackageAction;
import com.ibm.team.enterprise.packaging.ui.actions.ShowAllPackagesAction;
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

/**
 * This is a domain node representing a packaging build definition
 */
public class PackagingDefinitionQueryNode extends AutomationDefinitionQueryNode {

	/**
	 * Build property whose value is the id of the template a definition was made from; read below
	 * to decide whether the show-all-packages action is added.
	 */
	private static final String templateDefPropertyId = "com.ibm.team.build.internal.template.id"; //$NON-NLS-1$

	public PackagingDefinitionQueryNode(ITeamRepository repo, IBuildDefinitionStatusRecord buildDefStatusRecord) {
		super(repo, buildDefStatusRecord);
	}

	/**
	 * We override here so we can plug in our package creation menu item
	 */
	@Override
	@SuppressWarnings("restriction")
	public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {
		super.contributeContextMenuActions(manager, selection);

		// Only BuildDomainQueryNode elements of the selection are kept, so any other selected
		// objects play no part in the checks below.
		List<BuildDomainQueryNode> queryNodes = getQueryNodesFromSelection(selection);
		List<IBuildDefinitionHandle> buildDefinitionHandles = getBuildDefinitionsFromQueryNodes(queryNodes);

		// The packaging actions are only contributed for a single selected query node
		if ((queryNodes.size() > 1 && queryNodes.size() == buildDefinitionHandles.size()) || queryNodes.size() > 1) {
			return;
		}

		BuildDomainQueryNode queryNode = queryNodes.get(0);
		BuildQueryByDefinition queryByType = (BuildQueryByDefinition)queryNode.getQuery();
		// The repository is taken from the origin of the first definition handle in the node's
		// query and is used for the full fetch below.
		ITeamRepository teamRepository = (ITeamRepository) ((IBuildDefinitionHandle) queryByType.getBuildDefinitionHandles().get(0)).getOrigin();

		// Change these labels so they aren't specific to the IBM Build Definition
		IContributionItem[] items = manager.getItems();
		// Items are matched by action id; actions with any other id keep their inherited labels.
		for (IContributionItem item : items) {
			if (item instanceof ActionContributionItem) {
				IAction action = ((ActionContributionItem) item).getAction();
				String actionId = action.getId();
				if (actionId.equals("open.build.definition")) { //$NON-NLS-1$
					action.setText(Messages.PackageDefinitionActionHelper_OPEN);
				} else if (actionId.equals("open.latest.build")) { //$NON-NLS-1$
					action.setText(Messages.PackageDefinitionActionHelper_OPEN_LATEST_BUILD);
				} else if (actionId.equals("show.builds.tag.and.definition")) { //$NON-NLS-1$
					action.setText(Messages.PackageDefinitionActionHelper_TAG_QUERY);
				} else if (actionId.equals("jazz.open")) { //$NON-NLS-1$
					action.setText(Messages.PackageDefinitionActionHelper_SHOW_RESULTS);
				}
			}
		}

		// Both packaging actions are anchored on the request-build entry, which is removed only at
		// the end, after the inserts that need it. The show-all action is inserted later at the
		// same spot, so it lands directly after the anchor and ahead of the create-package action.
		manager.insertAfter("request.build.type",
				 new CreatePackageAction(selection, getViewer().getControl().getShell(), false));

		try {

			// Fetches the complete definition to read its template property. Any exception here is
			// swallowed, so the removals below still run and the menu simply lacks the show-all
			// entry.
			IBuildDefinition buildDef = (IBuildDefinition)  teamRepository.itemManager()
					.fetchCompleteItem((IItemHandle) queryByType.getBuildDefinitionHandles().get(0),
									   0, null);
			if (buildDef != null) {
				IBuildProperty property = buildDef.getProperty(templateDefPropertyId);
				if (property != null) {
					String templateId = property.getValue();
					// A substring test, so any template id containing "nonseq" qualifies.
					if (templateId.contains("nonseq")) { //$NON-NLS-1$
						manager.insertAfter("request.build.type", //$NON-NLS-1$
										 new ShowAllPackagesAction(selection, getViewer().getControl().getShell() ));
					}
				}
			}
		} catch (Exception e) {

		}
		manager.remove("request.build.type"); //$NON-NLS-1$
		manager.remove("move.build.items.to.folder"); //$NON-NLS-1$
	}


	private List<BuildDomainQueryNode> getQueryNodesFromSelection(IStructuredSelection selection) {
		List<BuildDomainQueryNode> queryNodes = new ArrayList<BuildDomainQueryNode>();

		@SuppressWarnings("rawtypes")
		List list = selection.toList();
		for (Object object : list) {
			if (object instanceof BuildDomainQueryNode) {
				queryNodes.add((BuildDomainQueryNode)object);
			}
		}

		return queryNodes;
	}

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
	 * Override so we can define our own appropriate icon
	 */
	@Override
	public Image getImage() {
		Image undecoratedImage = PackagingUIPlugin.getImage("icons/obj16/package_obj.gif"); //$NON-NLS-1$
		// Without a status there is nothing to overlay, so the plain package image is returned.
		if (getStatus() == null) {
			return undecoratedImage;
		}
		return BuildCompositeImageRegistry.getImage(
				undecoratedImage,
				getStatus()
		);
	}
}
