/*
 * Reads and changes a single category addressed by its item id under a given project area. GET
 * resolves the category and answers 404 when it belongs to another project area. PATCH merges the
 * request object with ids from the URL and the stored category, converts it, and checks it against
 * the category tree. It then applies archive, rename and move through a CategoriesManager, saves,
 * and returns the category as re-read by GET. getChild is not overridden, so a path that continues
 * past a category id fails with the inherited 400.
 */
package com.ibm.team.qp.server.internal.config.categories;

import com.ibm.team.json.IJSONSerializable;
import com.ibm.team.json.JSONObject;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.HttpException;
import com.ibm.team.qp.server.internal.config.AbstractConfigurationResource;
import com.ibm.team.qp.server.internal.config.IConfigurationResource;
import com.ibm.team.qp.server.internal.dto.CategoryConverter;
import com.ibm.team.qp.server.internal.dto.ConversionException;
import com.ibm.team.qp.server.util.RequestUtil;
import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.internal.model.Category;
import com.ibm.team.workitem.common.internal.util.CategoriesManager;
import com.ibm.team.workitem.common.internal.util.CategoryTreeNode;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.service.IAuditableServer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("restriction")
public class CategoryConfigurationResource extends AbstractConfigurationResource implements IConfigurationResource {

	private IProjectAreaHandle fProjectArea;
	private ICategoryHandle fCategory;

	public CategoryConfigurationResource(IProjectAreaHandle projectArea, ICategoryHandle category) {
		fProjectArea = projectArea;
		fCategory = category;
	}

	@Override
	public IJSONSerializable get(HttpServletRequest request, IServiceProvider serviceProvider) throws HttpException {
		IAuditableServer server = (IAuditableServer) serviceProvider.getService(IAuditableServer.class);
		try {
			ICategory category = (ICategory) server.resolveAuditable(fCategory, ICategory.FULL_PROFILE, null);
			// Keeps the project area in the URL consistent with the category's own project area.
			if (!category.getProjectArea().sameItemId(fProjectArea)) {
				throw new HttpException(HttpServletResponse.SC_NOT_FOUND, Messages.getString("CategoryConfigurationResource.NOT_FOUND_CATEGORY")); //$NON-NLS-1$
			}
			return new CategoryConverter().toJSON(category);
		} catch (TeamRepositoryException e) {
			throw RequestUtil.toHttpException(e);
		}
	}

	@Override
	public IJSONSerializable patch(HttpServletRequest request, Object payload, IServiceProvider serviceProvider) throws HttpException {
		JSONObject data = RequestUtil.getPayload(payload, JSONObject.class);
		Category current;
		try {
			IAuditableServer server = (IAuditableServer) serviceProvider.getService(IAuditableServer.class);
			// Resolving first makes the request fail through toHttpException when the category in
			// the URL cannot be loaded, and it supplies the categoryId used as a default below.
			current = (Category) server.resolveAuditable(fCategory, ICategory.FULL_PROFILE, null);
		} catch (TeamRepositoryException e) {
			throw RequestUtil.toHttpException(e);
		}
		// Missing ids are filled in so a client may send only the fields it changes; for example
		// {"name":"Tests"} gets this URL's itemId and the stored categoryId before conversion.
		if (data.get("itemId") == null) { //$NON-NLS-1$
			data.put("itemId", fCategory.getItemId().getUuidValue()); //$NON-NLS-1$
		}
		if (data.get("categoryId") == null) { //$NON-NLS-1$
			data.put("categoryId", current.getCategoryId().getInternalRepresentation()); //$NON-NLS-1$
		}
		Category updated;
		try {
			updated = (Category) new CategoryConverter().fromJSON(data);
		} catch (ConversionException e) {
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
		}
		// A body itemId that differs from the URL's is rejected.
		if (!fCategory.sameItemId(updated)) {
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, "Can only modify the category for this url"); //$NON-NLS-1$
		}
		try {
			// The unassigned category is refused twice: once as decoded from the payload and once
			// as found in the tree.
			if (updated.isUnassigned()) {
				throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, Messages.getString("CategoryConfigurationResource.BAD_REQUEST_CANNOT_MODIFY_UNASSIGNED")); //$NON-NLS-1$
			}
			CategoriesManager manager = CategoriesManager.createInstance((IAuditableCommon) serviceProvider.getService(IAuditableServer.class), fProjectArea, null);
			CategoryTreeNode node = (CategoryTreeNode) manager.findNode(updated);

			if (node == null) {
				throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, Messages.getString("CategoryConfigurationResource.BAD_REQUEST_CANNOT_MODIFY_CATEGORY_WHICH_DOES_NOT_EXIST")); //$NON-NLS-1$
			}
			if (node.isUnassigned()) {
				throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, Messages.getString("CategoryConfigurationResource.BAD_REQUEST_CANNOT_MODIFY_UNASSIGNED")); //$NON-NLS-1$
			}
			// The parent comes from the decoded object's getParentId2, so it is checked even when
			// the body names no parent, and the node is always moved to it.
			CategoryTreeNode parent = (CategoryTreeNode) manager.findNodeByCategoryId(updated.getParentId2());
			if (parent == null) {
				throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, Messages.getString("CategoryConfigurationResource.BAD_REQUEST_PARENT_DOES_NOT_EXIST")); //$NON-NLS-1$
			}
			// Archive state and name change only when the payload set them; save writes all three
			// steps together, and the final get reflects the saved state.
			if (updated.isSetArchived()) {
				node.archiveTree(updated.isArchived());
			}
			if (updated.isSetName()) {
				node.renameTo(updated.getName());
			}
			node.moveTo(parent);
			manager.save(null);

			return get(request, serviceProvider);

		} catch (TeamRepositoryException e) {
			throw RequestUtil.toHttpException(e);
		}
	}
}
