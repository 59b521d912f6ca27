/*
 * Lists and bulk-updates the categories of one project area through the work item services. GET
 * converts every category found for the project area into a JSON array. PATCH converts a JSON
 * array back into categories, applies them one by one to a CategoriesManager built over the
 * project area's category tree, saves the manager once, and returns the full list again. Changes
 * reach the repository only at that single save, so a request rejected while the changes are being
 * applied stores nothing.
 */
package com.ibm.team.qp.server.internal.config.categories;

import com.ibm.team.json.IJSONSerializable;
import com.ibm.team.json.JSONArray;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.qp.server.HttpException;
import com.ibm.team.qp.server.internal.config.AbstractConfigurationResource;
import com.ibm.team.qp.server.internal.config.IConfigurationResource;
import com.ibm.team.qp.server.internal.dto.CategoryConverter;
import com.ibm.team.qp.server.internal.dto.ConversionException;
import com.ibm.team.qp.server.internal.dto.ListConverter;
import com.ibm.team.qp.server.util.RequestUtil;
import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.internal.WorkItemCommon;
import com.ibm.team.workitem.common.internal.model.Category;
import com.ibm.team.workitem.common.internal.util.CategoriesManager;
import com.ibm.team.workitem.common.internal.util.CategoryTreeNode;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("restriction")
public class CategoryConfigurationCollection extends AbstractConfigurationResource implements IConfigurationResource {

	private IProjectAreaHandle fProjectAreaHandle;

	public CategoryConfigurationCollection(IProjectAreaHandle projectAreaHandle) {
		fProjectAreaHandle = projectAreaHandle;
	}

	@Override
	public IJSONSerializable get(HttpServletRequest request, IServiceProvider serviceProvider) throws HttpException {
		// getInternal supplies the WorkItemCommon that offers findAllCategories; repository errors
		// become HttpExceptions through RequestUtil.
		WorkItemCommon server = ((IWorkItemServer) serviceProvider.getService(IWorkItemServer.class)).getInternal();
		try {
			List<ICategory> categories = server.findAllCategories(fProjectAreaHandle, ICategory.FULL_PROFILE, null);
			return new ListConverter<ICategory>(new CategoryConverter()).toJSON(categories);
		} catch (TeamRepositoryException e) {
			throw RequestUtil.toHttpException(e);
		}
	}

	@Override
	public IJSONSerializable patch(HttpServletRequest request, Object payload, IServiceProvider serviceProvider) throws HttpException {
		// Only a JSON array is accepted here, while the single-category resource takes one object.
		if(!(payload instanceof JSONArray)) {
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, Messages.getString("CategoryConfigurationCollection.BAD_REQUEST_JSON_ARRAY_PAYLOAD")); //$NON-NLS-1$
		}
		
		JSONArray json = (JSONArray) payload;
		ListConverter<ICategory> converter = new ListConverter<ICategory>(new CategoryConverter());
		List<ICategory> newCategories;
		try {
			newCategories = converter.fromJSON(json);
		} catch (ConversionException e) {
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, NLS.bind(Messages.getString("CategoryConfigurationCollection.BAD_REQUEST_PROCESS_JSON_PAYLOAD"), e.getMessage()), e); //$NON-NLS-1$
		}
		
		try {
			// update changes the manager's tree in memory and only save writes it; save must come
			// before get so the response includes the changes.
			CategoriesManager manager = CategoriesManager.createInstance((IAuditableCommon) serviceProvider.getService(IAuditableServer.class), fProjectAreaHandle, null);
			update(manager, newCategories, (IWorkItemServer) serviceProvider.getService(IWorkItemServer.class));
			manager.save(null);
			
			return get(request, serviceProvider);
			
		} catch (TeamRepositoryException e) {
			throw RequestUtil.toHttpException(e);
		}
	}

	/*
	 * Iterate the categories in proper dependency order highest to lowest.
	 * In case any categories are new, this ensures things are added in the
	 * correct order making dependencies work properly.
	 * @param manager The manager
	 * @param clientCategories The categories to update or create
	 * @param workItemServer The work item service
	 * @return An empty list; the changes are applied to the manager
	 */
	private List<ICategory> update(CategoriesManager manager, List<ICategory> clientCategories, IWorkItemServer workItemServer) throws HttpException {		
		List<ICategory> categoriesToSave = new ArrayList<ICategory>();
		// Sorts the caller's list in place by the string form of each category id in natural
		// String order, where a string sorts before any longer string that begins with it, so for
		// ids built that way a parent is visited before its children.
		Collections.sort(clientCategories, new Comparator<ICategory>() {
			@Override
			public int compare(ICategory left, ICategory right) {
				return left.getCategoryId().getInternalRepresentation().compareTo(right.getCategoryId().getInternalRepresentation());
			}});
		
		for (ICategory c : clientCategories) {
			// Categories flagged as unassigned in the payload are skipped without error.
			if (c.isUnassigned()) {
				continue;
			}
			CategoryTreeNode node = (CategoryTreeNode) manager.findNode(c);
			// A new category (no node yet) or an existing regular one is applied; an existing
			// unassigned node is left alone silently.
			if (node == null || !node.isUnassigned()) {
				CategoryTreeNode parent = (CategoryTreeNode) manager.findNodeByCategoryId(c.getParentId2());
				// A missing parent rejects the whole request with 400, and since patch never
				// reaches manager.save, nothing is stored.
				if (parent == null) {
					throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, Messages.getString("CategoryConfigurationCollection.BAD_REQUEST_NO_PARENT")); //$NON-NLS-1$
				}
				if (node == null) {
					node = parent.createChild(c.getName());
				}
				// These casts require the converter to produce Category instances. Archived state
				// and name change only when the payload set them, while the move to the parent
				// named by getParentId2 always happens, for new nodes too.
				if (((Category) c).isSetArchived()) {
					node.archiveTree(c.isArchived());
				}
				if (((Category) c).isSetName()) {
					node.renameTo(c.getName());
				}
				node.moveTo(parent);
			}
		}
		
		return categoriesToSave;
	}

	@Override
	public IConfigurationResource getChild(String id) throws HttpException {
		UUID uuid;
		try {
			uuid = UUID.valueOf(id);
		} catch (IllegalArgumentException e) {
			throw new HttpException(HttpServletResponse.SC_NOT_FOUND, e.getMessage());
		}
		return new CategoryConfigurationResource(fProjectAreaHandle, (ICategoryHandle) ICategory.ITEM_TYPE.createItemHandle(uuid, null));
	}

}
