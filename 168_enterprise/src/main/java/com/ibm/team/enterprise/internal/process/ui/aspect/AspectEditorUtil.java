package com.ibm.team.enterprise.internal.process.ui.aspect;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.query.IBaseBuildDefinitionQueryModel;
import com.ibm.team.build.internal.common.model.query.BaseBuildDefinitionQueryModel;
import com.ibm.team.enterprise.internal.common.common.process.CategoryElement;
import com.ibm.team.enterprise.internal.common.common.process.StateElement;
import com.ibm.team.enterprise.internal.common.common.process.TypeElement;
import com.ibm.team.enterprise.internal.process.ui.nls.Messages;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessAttachmentHandle;
import com.ibm.team.process.common.IProcessContainerHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.workitem.client.internal.util.RemoteImages;
import com.ibm.team.workitem.common.internal.ResourceLocation;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IconResolver;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

@SuppressWarnings("restriction")
public class AspectEditorUtil {

	public static final String WORKFLOWS_CONFIGURATION_POINT = "com.ibm.team.workitem.configuration.workflow"; //$NON-NLS-1$

	/**
	 * Get a display name list of Type categories.
	 * 
	 * @param category
	 *            A category element.
	 * @return The display String, or null if the category has no types.
	 */
	public static String getTypeCategoryDisplayName(CategoryElement category) {
		// Returns null for a null category as well as for one with no types; callers must handle
		// null either way.
		if (category != null && category.getTypes() != null
				&& !category.getTypes().isEmpty()) {
			Iterator<TypeElement> iter = category.getTypes().iterator();
			// The emptiness check above guarantees this first next() succeeds. Each further name
			// is folded in with the list pattern, so types A, B, C become bind(bind(A, B), C).
			String list = iter.next().getName();
			while (iter.hasNext())
				list = NLS.bind(Messages.AspectEditorUtil_LIST_OF_TYPES, list, iter
						.next().getName());
			return NLS.bind(Messages.AspectEditorUtil_CATEGORYID_LIST, list, category.getIdentifier());
		}
		return null;
	}

	/**
	 * Fills in the available and non-filtered states of category elements.
	 * 
	 * @param workItemTypesElement
	 * @param workFlowBindings
	 * @param workFlowElement
	 * @return
	 */
	public static List<CategoryElement> readTypeCategories(
			ModelElement workItemTypesElement,
			Map<String, String> workFlowBindings, ModelElement workFlowElement) {
		List<CategoryElement> typeCategories = new ArrayList<CategoryElement>();
		if (workItemTypesElement != null) {
			for (ModelElement element : workItemTypesElement
					.getChildElements()) {
				if ("type".equals(element.getName())) { //$NON-NLS-1$
					// Types are grouped by their category attribute, and categories are created in
					// the order they are first seen.
					readType(element, typeCategories);
				}
			}
		}
		for (CategoryElement cat : typeCategories) {
			// workFlowBindings must be non-null even when there are no types. Categories with no
			// binding get no available states.
			String workFlowId = workFlowBindings.get(cat.getIdentifier());
			if (workFlowId != null) {
				// workFlowElement is dereferenced here, so it must be non-null whenever any
				// category has a binding.
				cat.addAllAvailableStates(readAllStates(workFlowElement,
						workFlowId));
			}
		}
		return typeCategories;
	}

	/**
	 * Fills in only the type elements. No available states filled in.
	 * 
	 * @param workItemTypesElement
	 * @return
	 */
	public static List<TypeElement> readTypeElements(
			ModelElement workItemTypesElement) {
		// This category list is discarded. It exists only so that readType can share one
		// CategoryElement among types of the same category.
		List<CategoryElement> typeCategories = new ArrayList<CategoryElement>();
		List<TypeElement> typeElements = new ArrayList<TypeElement>();
		if (workItemTypesElement != null) {
			for (ModelElement element : workItemTypesElement.getChildElements()) {
				if ("type".equals(element.getName())) { //$NON-NLS-1$
					typeElements.add(readType(element, typeCategories));
				}
			}
		} else {
			return typeElements;
		}
		return typeElements;
	}

	private static TypeElement readType(ModelElement element,
			List<CategoryElement> categories) {
		CategoryElement category = null;
		// Categories are matched by identifier. The first type naming a category creates it, and
		// later types join it.
		String cat = element.getAttribute("category"); //$NON-NLS-1$
		for (CategoryElement tc : categories) {
			if (tc.getIdentifier().equals(cat)) {
				category = tc;
				break;
			}
		}
		if (category == null) {
			category = new CategoryElement(cat);
			categories.add(category);
		}
		TypeElement type = readTypeElement(element, category);
		category.addType(type);
		return type;
	}

	private static TypeElement readTypeElement(ModelElement typeElement,
			CategoryElement category) {
		String id = typeElement.getAttribute("id"); //$NON-NLS-1$
		String name = typeElement.getAttribute("name"); //$NON-NLS-1$
		String icon = typeElement.getAttribute("icon"); //$NON-NLS-1$
		// An empty icon attribute is turned into null, so consumers only have to test for null.
		if ("".equals(icon)) { //$NON-NLS-1$
			icon = null;
		}
		String dimmedIcon = typeElement.getAttribute("dimmedicon"); //$NON-NLS-1$
		if ("".equals(dimmedIcon)) { //$NON-NLS-1$
			dimmedIcon = null;
		}
		List<String> aliases = new ArrayList<String>();
		if (typeElement.getChildElements() != null) {
			for (ModelElement e : typeElement.getChildElements()) {
				if ("alias".equals(e.getName())) { //$NON-NLS-1$
					String alName = e.getAttribute("name"); //$NON-NLS-1$
					// Aliases without a name attribute are skipped.
					if (alName != null) {
						aliases.add(alName);
					}
				}
			}
		}
		return new TypeElement(category, id, name, icon, dimmedIcon, aliases);
	}

	/**
	 * Get the workflow to category binds
	 * 
	 * @param configuration
	 *            the workFlow configuration model element.
	 * @return map with a key of categoryId and value of workFlowId
	 */
	public static Map<String, String> getWorkFlowBindings(
			ModelElement configuration) {
		Map<String, String> map = new HashMap<String, String>();
		if (configuration != null) {
			for (ModelElement element : configuration.getChildElements()) {
				// A binding missing either id is ignored. If a categoryId repeats, the later
				// binding replaces the earlier one.
				if ("workItemCategoryBinding".equals(element.getName())) { //$NON-NLS-1$
					String categoryId = element
							.getAttribute("workItemCategoryId"); //$NON-NLS-1$
					if (categoryId != null) {
						String workFlowId = element
								.getAttribute("workflowId"); //$NON-NLS-1$
						if (workFlowId != null) {
							map.put(categoryId, workFlowId);
						}
					}
				}
			}
		} else {
			return map;
		}
		return map;
	}

	private static StateElement readState(ModelElement stateElement) {
		String id = stateElement.getAttribute("id"); //$NON-NLS-1$
		String name = stateElement.getAttribute("name"); //$NON-NLS-1$
		String group = stateElement.getAttribute("group"); //$NON-NLS-1$
		String icon = stateElement.getAttribute("icon"); //$NON-NLS-1$
		if ("".equals(icon)) { //$NON-NLS-1$
			icon = null;
		}

		return new StateElement(id, name, group, icon);
	}

	/**
	 * Read all of the state elements of the first workflow definition with the
	 * given id. Can be used as available states or the non filter states.
	 * 
	 * @param configuration
	 *            the workFlow configuration
	 * @param workFlowId
	 *            to search for.
	 * @return unordered list of StateElements.
	 */
	private static List<StateElement> readAllStates(
			ModelElement configuration, String workFlowId) {
		List<StateElement> states = new ArrayList<StateElement>();
		for (ModelElement workFlowDefinitionElement : configuration
				.getChildElements()) {
			// Only the first workflowDefinition with a matching id is read, because of the break
			// below. Its states are taken from one level down, under each child of the definition,
			// not from the definition itself.
			if ("workflowDefinition".equals(workFlowDefinitionElement.getName()) //$NON-NLS-1$
					&& workFlowId.equals(workFlowDefinitionElement
							.getAttribute("id"))) { //$NON-NLS-1$
				for (ModelElement workFlowElement : workFlowDefinitionElement
						.getChildElements()) {
					for (ModelElement childElement : workFlowElement
							.getChildElements()) {
						if ("state".equals(childElement.getName())) { //$NON-NLS-1$
							states.add(readState(childElement));
						}
					}
				}
				break;
			}
		}
		return states;
	}

	/**
	 * Obtain an image descriptor based on the URL parameter. Convenience method
	 * for obtaining images from a remote repository, a common operation.
	 * 
	 * @param workingCopy
	 *            the process container working copy.
	 * @param iconUrl
	 *            the URL to the icon.
	 * @param resourceManager
	 *            the JFACE resource manager to use. Must remember to destroy
	 *            it.
	 * @param handler
	 *            the handler to run once image taken care of.
	 * @return and image for the Iconurl.
	 */
	public static Image getImage(IProcessContainerWorkingCopy workingCopy,
			String iconUrl, ResourceManager resourceManager, Runnable handler) {
		// Null means the icon could not be resolved at all. A remote icon not yet cached comes
		// back as the empty placeholder, not null.
		ImageDescriptor image = getImageDescriptor(workingCopy, iconUrl,
				handler);
		if (image == null) {
			return null;
		}
		return JazzResources.getImage(resourceManager, image, null);
	}

	/**
	 * Get the image descriptor (sometimes costly), return an empty icon if
	 * the final image is still being resolved.
	 * 
	 * @param workingCopy
	 *            the process container working copy.
	 * @param iconUrl
	 *            the URL of the icon.
	 * @param handler
	 *            the handler to run once image taken care of.
	 */
	private static ImageDescriptor getImageDescriptor(
			IProcessContainerWorkingCopy workingCopy, String iconUrl,
			Runnable handler) {
		// Process attachment URLs are first matched against the working copy's attachments by
		// path. If no attachment matches, or the match has no local file, resolution falls through
		// to the repository URL below.
		if (iconUrl.startsWith("processattachment")) { //$NON-NLS-1$
			for (IProcessAttachmentHandle handle : workingCopy
					.getProcessAttachments().getAttachments()) {
				if (extractPath(iconUrl).equals(
						workingCopy.getProcessAttachments().getPath(handle))) {
					File localFile = workingCopy.getProcessAttachments()
							.getLocalFile(handle);
					if (localFile != null) {
						return ImageDescriptor.createFromFile(null,
								localFile.getAbsolutePath());
					}
					// Stops at the first path match even when it has no local file.
					break;
				}
			}
		}
		try {
			ITeamRepository repository = (ITeamRepository) workingCopy
					.getUnderlyingProcessItem().getOrigin();
			URL url = ResourceLocation.getResourceURL(
					(IProcessContainerHandle) workingCopy.getUnderlyingProcessItem(),
					new URI(iconUrl), repository.getRepositoryURI());
			if (ResourceLocation.isImageContentServiceURL(url)) {
				URL cached = RemoteImages
						.getCachedImageContentServiceURL(url.toURI());
				// On a cache miss, the image is fetched in the background and an empty icon is
				// returned now. The caller relies on the handler to redraw once the real image
				// arrives.
				if (cached == null) {
					// fetch remote image asynchronously
					new IconResolver(repository, url, handler).schedule();
					return ImagePool.EMPTY_ICON;
				} else {
					return WorkItemUI.getImageDescriptor(cached);
				}
			} else {
				return WorkItemUI.getImageDescriptor(url);
			}
		} catch (Exception e) {
			return null;
		}
	}

	private static String extractPath(String relativeIconUrl) {
		int index = relativeIconUrl.indexOf("://") + 2; //$NON-NLS-1$
		if (index == 1) {
			index = relativeIconUrl.indexOf(":/") + 1; //$NON-NLS-1$
		}
		if (index > 0) {
			return relativeIconUrl.substring(index);
		}
		return relativeIconUrl;
	}
	
	/**
	 * Gets an array of IBuildDefinition in the project areas related to the input project area whose
	 * templates are among the IDs in templateIds.
	 * 
	 * Prefetches the IBuildDefinition items.
	 * 
	 * A query selects the build definitions of the selected process areas and the
	 * project area; their template IDs are then matched against templateIds.
	 * 
	 * @param templateIds
	 *            build definition template IDs as strings to search for.
	 * @param projectAreaHandle
	 *            the handle for the project area in which to find the build definitions.
	 * @return the build definitions.
	 * @throws TeamRepositoryException
	 */
	public static IBuildDefinition[] getBuildDefinitions(String[] templateIds, IProjectAreaHandle projectAreaHandle, IProgressMonitor monitor)
			throws TeamRepositoryException {
		ITeamRepository repository = (ITeamRepository) projectAreaHandle.getOrigin();
		IQueryService queryService = ((TeamRepository) repository).getQueryService();
		IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel queryModel = IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		// The project area is added after the selected process areas, so its own definitions are
		// always included.
		List<IProcessAreaHandle> processAreaHandles = ConnectedProjectAreaRegistry.getDefault().getSelectedProcessAreas(projectAreaHandle, false);
		processAreaHandles.add(projectAreaHandle);
		// One handle placeholder is needed per area. The placeholders are bound positionally to
		// processAreaHandles.toArray() in queryItems, so both must have the same size.
		IItemHandleInputArg[] itemHandleArgs = new IItemHandleInputArg[processAreaHandles.size()];
		for(int i =0; i < processAreaHandles.size(); i++) {
			itemHandleArgs[i] = query.newItemHandleArg();
		}
		IPredicate filter = ((BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel)queryModel).processArea()._in(itemHandleArgs);
		query.filter(filter);
		// A page size of Integer.MAX_VALUE returns every match in a single page, so no paging is
		// done.
		IItemQueryPage queryPage = queryService.queryItems(query, processAreaHandles.toArray(), Integer.MAX_VALUE);
		
		IItemHandle[] itemHandles = queryPage.handlesAsArray();
		List<IBuildDefinition> buildDefinitions = repository.itemManager().fetchCompleteItems(Arrays.asList(itemHandles),
				0, monitor);
		List<IBuildDefinition> foundBuildDefinitions = new ArrayList<IBuildDefinition>();
		for (IBuildDefinition buildDefinition : buildDefinitions) {
			// The "" default keeps id non-null, so equals cannot throw.
			String id = buildDefinition.getPropertyValue("com.ibm.team.build.internal.template.id", ""); //$NON-NLS-1$ //$NON-NLS-2$
			for(String templateId : templateIds) {
				if (id.equals(templateId)) {
					foundBuildDefinitions.add(buildDefinition);
					// The break ensures a definition is added once even if templateIds contains
					// duplicates.
					break;
				}
			}
			
		}
		IBuildDefinition[] bds = foundBuildDefinitions.toArray(new IBuildDefinition[foundBuildDefinitions.size()]);
		return bds;
	}

}
