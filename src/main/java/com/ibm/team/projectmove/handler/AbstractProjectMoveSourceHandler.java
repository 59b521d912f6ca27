package com.ibm.team.projectmove.handler;

import com.ibm.team.links.internal.links.AuditableLink;
import com.ibm.team.projectmove.analysisreport.IReportItem;
import com.ibm.team.projectmove.internal.handler.IProjectMoveSourceHandler;
import com.ibm.team.projectmove.internal.handler.ItemHandleDTO;
import com.ibm.team.projectmove.internal.handler.RepositoryIterator;
import com.ibm.team.projectmove.internal.projectmovedto.ItemCopyStatus;
import com.ibm.team.projectmove.internal.projectmovedto.LinkCopyStatus;
import com.ibm.team.projectmove.internal.projectmovedto.LinkCopyStatusCode;
import com.ibm.team.projectmove.internal.projectmovedto.ProjectmovedtoFactory;
import com.ibm.team.projectmove.service.IProjectMoveHelperService;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.internal.blackboard.BlackboardFactory;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;

/**
 * Base class for source handlers applied to a given namespace. It implements the lifecycle methods that so far need no further
 * processing.
 */

public abstract class AbstractProjectMoveSourceHandler extends AbstractProjectMoveHandler implements IProjectMoveSourceHandler {

	private String namespaceURI;

	protected static class ComponentAnalysisReportIterator<T extends IReportItem> implements RepositoryIterator<T> {

		public ComponentAnalysisReportIterator(List<IReportItem> reportItems) {
			if (reportItems == null) {
				// A null list becomes an empty one, so hasNext returns false instead of throwing.
				reportItems = new ArrayList<IReportItem>(1);
			}
			reportItemIterator = reportItems.iterator();
		}
		public Iterator<IReportItem> reportItemIterator;

		@Override
		public boolean hasNext() throws TeamRepositoryException {
			return reportItemIterator.hasNext();
		}

		@SuppressWarnings("unchecked")
		@Override
		public T next() throws TeamRepositoryException {
			// The cast is unchecked. If an element is not a T, the ClassCastException appears
			// where the caller uses it, not here.
			return (T) reportItemIterator.next();
		}

	}

	@Override
	public final void setNamespaceURI(String componentId) {
		this.namespaceURI = componentId;
	}

	@Override
	public final String getNamespaceURI() {
		return namespaceURI;
	}

	/**
	 * Lifecycle method called before a ProjectMove begins. Returns an OK status by default.
	 */
	@Override
	public IStatus preProjectMove(List<IItemHandle> projectAreasToBeMoved, String targetRepositoryURL)
			throws TeamRepositoryException {
		return createOKStatus();
	}

	@Override
	public RepositoryIterator<ItemHandleDTO> getItemsToCopy(List<IItemHandle> projectAreasMoved)
			throws TeamRepositoryException {
		// Returns null rather than an empty iterator; handlers that copy items override this.
		return null;
	}

	@Override
	public RepositoryIterator<IItemHandle> getItemsToDelete(List<IItemHandle> projectAreasMoved)
			throws TeamRepositoryException {
		// Returns null rather than an empty iterator; handlers that delete items override this.
		return null;
	}

	/**
	 * Analyzes the items in the project areas to be moved. Returns an empty iterator by default.
	 */
	@Override
	public RepositoryIterator<IReportItem> analyzeItemsInProjects(List<IItemHandle> projectAreasToBeMoved, String targetRepositoryURL)
			throws TeamRepositoryException {
		// A null list yields an iterator with no elements.
		return new ComponentAnalysisReportIterator<IReportItem>(null);
	}

	/**
	 * Override in <code>sub-class</code> to implement item specific processing. There is no need to call <code>super()</code>.
	 * Returns the item unchanged by default.
	 */
	@Override
	public IItem preCopyItemToTarget(IItem item, boolean isCurrent, Object context, List<IItemHandle> projectAreasMoved,
			String targetRepositoryURL) throws TeamRepositoryException {
		return item;
	}

	/**
	 * Override in sub-class to implement item specific processing. There is no need to call super.
	 */
	@Override
	public void sendAdditionalContentToTarget(IItem item, boolean isCurrent, Object context, List<IItemHandle> projectAreasMoved,
			OutputStream additionalContent) throws TeamRepositoryException {
		// does nothing by default
	}

	/**
	 * Lifecycle method called after an item was copied to the target. Does nothing by default.
	 */
	@Override
	public void postCopyItemToTarget(IItem sourceItem, ItemCopyStatus copyStatus, boolean isCurrent, Object context, String targetRepositoryURL)
			throws TeamRepositoryException {
	}

	/**
	 * Controls whether an item id mapping should be added for the combination of <code>IItem</code> and
	 * <code>ItemCopyStatus</code>. By default no mapping is added for public and internal items; for all other items
	 * the decision is left to {@link #shouldAddItemIdMappingForNonPublicItemTypes(IItem, ItemCopyStatus, boolean, Object)}.
	 */
	@Override
	public boolean shouldAddItemIdMapping(IItem sourceItem, ItemCopyStatus copyStatus, boolean isCurrent, Object context)
			throws TeamRepositoryException {

		// ignore all public and internal items
		IItemType itemType = sourceItem.getItemType();
		// Public and internal items are rejected before the hook, so
		// shouldAddItemIdMappingForNonPublicItemTypes never sees them.
		if (itemType.isPublic()) {
			return false;
		}

		if (itemType.isInternal()) {
			return false;
		}

		// give handler the opportunity to do it in its own way
		return shouldAddItemIdMappingForNonPublicItemTypes(sourceItem, copyStatus, isCurrent, context);
	}

	/**
	 * For handlers that want to do their own mapping. Default behaviour is to add all remaining item types
	 * @throws TeamRepositoryException 
	 */
	protected boolean shouldAddItemIdMappingForNonPublicItemTypes(IItem sourceItem, ItemCopyStatus copyStatus, boolean isCurrent, Object context) throws TeamRepositoryException {
		return true;
	}

	/**
	 * Lifecycle method called before items are deleted in the source repository. Does nothing by default.
	 */
	@Override
	public void preDeleteItemsInSource(List<IItemHandle> projectAreasMoved, String targetRepositoryURL)
			throws TeamRepositoryException {
		// does nothing
	}

	/**
	 * By default the link is ignored. Override this method to return a status object that copies the link
	 * or that carries an error message in order to cancel the copy.
	 * There is no need to call <code>super()</code>.
	 */
	@Override
	public LinkCopyStatus preCopyLinkToTarget(AuditableLink link, List<IItemHandle> projectAreasMoved,
			String targetRepositoryURL) throws TeamRepositoryException {
		// Links are ignored by default, so nothing is copied unless a sub-class overrides this.
		return createIgnoreLinkCopyStatus();
	}

	/**
	 * Creates the <code>LinkCopyStatus</code> object when the link should be ignored.
	 * 
	 * @return The <code>LinkCopyStatus</code> object indicating that the link should be ignored.
	 */
	protected LinkCopyStatus createIgnoreLinkCopyStatus() {
		LinkCopyStatus status = ProjectmovedtoFactory.eINSTANCE.createLinkCopyStatus();
		status.setStatusCode(LinkCopyStatusCode.IGNORE_LINK_LITERAL);
		return status;
	}

	/**
	 * Creates a <code>LinkCopyStatus</code> object.
	 * @param link the link to be processed.
	 * @param statusCode a LinkCopyStatusCode value
	 * @return a LinkCopyStatus
	 */
	protected LinkCopyStatus createLinkStatus(AuditableLink link, LinkCopyStatusCode statusCode) {
		LinkCopyStatus status = ProjectmovedtoFactory.eINSTANCE.createLinkCopyStatus();
		status.setStatusCode(statusCode);
		status.setLinkToCopy(link);
		return status;
	}

	/**
	 * Requires setNamespaceURI with a registered package id; otherwise getEPackage yields null and
	 * computeItemTypes fails. Types are computed first and then passed through the sortItemTypes
	 * hook.
	 */
	protected List<IItemType> getItemTypesToCopy() throws TeamRepositoryException {
		EPackage ePackage = getEPackage(this.namespaceURI);
		List<IItemType> allItemTypes = computeItemTypes(ePackage);
		return sortItemTypes(allItemTypes);
	}

	/**
	 * 
	 * @param allItemTypes The unordered array of item types
	 * @return the item types sorted in processing order
	 */
	protected List<IItemType> sortItemTypes(List<IItemType> allItemTypes) {
		// Keeps the discovery order of computeItemTypes; override when one type must be processed
		// before another.
		return allItemTypes;
	}

	/**
	 * Collects the concrete EClasses of the package and its sub-packages that extend auditable,
	 * unmanaged or simple item. The three base classes themselves are excluded.
	 */
	private List<IItemType> computeItemTypes(EPackage ePackage) {
		// 30 is only the initial capacity; the list grows as needed.
		List<IItemType> allItemTypes = new ArrayList<IItemType>(30);
		EClass auditableEClass = RepositoryPackage.eINSTANCE.getAuditable();
		EClass versionableEClass = RepositoryPackage.eINSTANCE.getUnmanagedItem();
		EClass simpleItemEClass = RepositoryPackage.eINSTANCE.getSimpleItem();
		TreeIterator allContents = ePackage.eAllContents();
		while (allContents.hasNext()) {
			EObject eObject = (EObject) allContents.next();
			if (eObject instanceof EClass) {
				EClass clazz = (EClass) eObject;
				if (!clazz.isAbstract() && clazz != auditableEClass && clazz != versionableEClass && clazz != simpleItemEClass) {
					if (auditableEClass.isSuperTypeOf(clazz)) {
						allItemTypes.add(ItemUtil.itemTypeFor(clazz));
					} else if (versionableEClass.isSuperTypeOf(clazz)) {
						allItemTypes.add(ItemUtil.itemTypeFor(clazz));
					} else if (simpleItemEClass.isSuperTypeOf(clazz)) {
						allItemTypes.add(ItemUtil.itemTypeFor(clazz));
					}
				}
			}

			// Pruning stops descent into classes and other non-package objects. Sub-packages are
			// still walked, so their classes are included.
			if (!(eObject instanceof EPackage)) {
				// do not walk down contained classes
				allContents.prune();
			}
		}
		return allItemTypes;
	}

	@Override
	public boolean isItemAssociatedWithProjectAreas(IItem item, List<IItemHandle> projectAreasMoved) throws TeamRepositoryException {
		// A null item is rejected up front rather than failing on getItemType().
		if (item == null) {
			throw new IllegalArgumentException("Item must not be null");
		}
		IItemType itemType = item.getItemType();
		// public type
		if (itemType.isPublic()) {
			return isPublicItemAssociatedWithProjectAreas(item, projectAreasMoved);
		}

		// protected type
		if (itemType.isProtected()) {
			return isProtectedItemAssociatedWithProjectAreas(item, projectAreasMoved);
		}

		// application managed type
		if (itemType.isApplicationManaged()) {
			return isAppManagedItemAssociatedWithProjectAreas(item, projectAreasMoved);
		}

		// internal type
		if (itemType.isInternal()) {
			return isInternalItemAssociatedWithProjectAreas(item, projectAreasMoved);
		}

		// A type with none of the four flags set is treated as not associated.
		return false;
	}

	protected boolean isPublicItemAssociatedWithProjectAreas(IItem item, List<IItemHandle> projectAreasMoved) throws TeamRepositoryException {
		// by default all public items are considered associated with the moved project area
		return true;
	}

	protected boolean isProtectedItemAssociatedWithProjectAreas(IItem item, List<IItemHandle> projectAreasMoved) throws TeamRepositoryException {
		// items in the public context, and items with a context id equal to the id of one of the moved project areas,
		// are to be moved. The other protected items stay behind
		UUID contextId = item.getContextId();
		// getContextId() must not return null here, or equals throws.
		if (contextId.equals(IContext.PUBLIC)) {
			return true;
		}

		// With an empty list of moved areas, only items in the public context qualify.
		for (IItemHandle itemHandle : projectAreasMoved) {
			if (itemHandle.getItemId().equals(contextId)) {
				return true;
			}
		}

		return false;
	}

	protected boolean isAppManagedItemAssociatedWithProjectAreas(IItem item, List<IItemHandle> projectAreasMoved) throws TeamRepositoryException {
		// by default this item will be left behind
		return false;
	}

	protected boolean isInternalItemAssociatedWithProjectAreas(IItem item, List<IItemHandle> projectAreasMoved) throws TeamRepositoryException {
		// by default this item will be left behind
		return false;
	}

	/**
	 * Adds a URL mapping from the source repository to the target repository.
	 * 
	 * @param sourceLocation
	 *            The source location URI.
	 * @param targetLocation
	 *            The target location URI.
	 * @throws TeamRepositoryException
	 */
	protected void addURLMapping(String sourceLocation, String targetLocation) throws TeamRepositoryException {
		getProjectMoveHelperService().addURLMapping(sourceLocation, targetLocation);
	}

	/**
	 * Returns a <code>DynamicItemHandle</code> built from the original item handle.
	 * 
	 * @param itemHandle
	 * @return the <code>DynamicItemHandle</code> built from the parameter.
	 */
	protected IDynamicItemHandle createDynamicItemHandle(IItemHandle itemHandle) {
		// Built from the handle's namespace, type name, item id and state id, so the handle must
		// carry a state id.
		IDynamicItemHandle dynamicItemHandle = BlackboardFactory.eINSTANCE.createDynamicItemHandle(itemHandle.getItemType()
				.getNamespaceURI(), itemHandle.getItemType().getName(), itemHandle.getItemId().getUuidValue(), itemHandle.getStateId().getUuidValue());
		return dynamicItemHandle;
	}

	/**
	 * The service is looked up on every call.
	 */
	private IProjectMoveHelperService getProjectMoveHelperService() {
		return getService(IProjectMoveHelperService.class);
	}

}
