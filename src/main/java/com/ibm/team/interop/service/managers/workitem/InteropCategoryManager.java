/*
 * Maps work item categories to and from the generic property maps used by interop synchronization,
 * exposing only a Name and a Description property. The static blocks build the public-to-model
 * name table first, then derive the single type descriptor from its keys. A typical pass locates
 * an existing category with findItem or gets a placeholder from createItem, reads values through
 * getState and writes them back through saveState. Within saveState, names are handled apart from
 * other properties because a category is renamed through a dedicated service call rather than by
 * setting a field.
 */
package com.ibm.team.interop.service.managers.workitem;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.interop.common.InteropFactory;
import com.ibm.team.interop.common.dto.IPropertyInfoDTO;
import com.ibm.team.interop.common.dto.ITypeInfoDTO;
import com.ibm.team.interop.service.AbstractInteropItemManager;
import com.ibm.team.interop.service.IInteropItemManager;
import com.ibm.team.interop.service.managers.workitem.internal.Messages;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InteropCategoryManager extends AbstractInteropItemManager implements IInteropItemManager {
	
	public static final String NAME_PROPERTY = "Name"; //$NON-NLS-1$
	
	public static final String DESCRIPTION_PROPERTY = "Description";  //$NON-NLS-1$
	
	/**
	 * Public property name to ICategory model property name; it drives both the advertised type
	 * info and the validation in getItemPropertyNames.
	 */
	private static final Map<String, String> fgPropertyNameMap = new HashMap<String, String>();
	static {
		fgPropertyNameMap.put(NAME_PROPERTY, ICategory.NAME_PROPERTY);
		fgPropertyNameMap.put(DESCRIPTION_PROPERTY, ICategory.DESCRIPTION_PROPERTY);
	}
	
	/**
	 * Filled once at class load; this block must follow the map initializer because it iterates
	 * the map's keys.
	 */
	private static final ITypeInfoDTO[] TYPE_INFO;
	static {
		TYPE_INFO = new ITypeInfoDTO[1];
		TYPE_INFO[0] = InteropFactory.INSTANCE.createTypeInfoDTO();
		// The type name is the namespace URI, a dot, then the item type name.
		TYPE_INFO[0].setName(new StringBuilder(String.valueOf(ICategory.ITEM_TYPE.getNamespaceURI())).append('.').append(ICategory.ITEM_TYPE.getName()).toString());
		
		List<IPropertyInfoDTO> propertyInfo = TYPE_INFO[0].getProperties();
		// HashMap iteration order is unspecified, so the order of the two property descriptors is
		// not fixed.
		for (String name : fgPropertyNameMap.keySet()) {
			IPropertyInfoDTO info = InteropFactory.INSTANCE.createPropertyInfoDTO();
			info.setName(name);
			// Name is the only property flagged as the identifier, matching findItem's lookup by
			// name.
			info.setIdentifier(name.equals(NAME_PROPERTY));

			propertyInfo.add(info);
		}
	}
	
	/**
	 * Returns the same shared array whatever process area is passed.
	 */
	static ITypeInfoDTO[] getTypeInfo(IProcessArea processArea) {
		return TYPE_INFO;
	}
	
	public ITypeInfoDTO[] getSupportedTypeInfo(IProcessArea processArea) {
		return getTypeInfo(processArea);
	}
	
	/**
	 * Resolves the owning process area in order: the category's default team area, else its only
	 * associated team area when exactly one exists, else its project area; null when none of these
	 * is set.
	 */
	public IProcessArea getProcessArea(IItemHandle itemHandle) throws TeamRepositoryException {
		ICategory category = (ICategory) itemService().fetchItem(itemHandle, IRepositoryItemService.COMPLETE);
		// get a team area
		Object defaultTeamArea = category.getDefaultTeamArea();
		if (defaultTeamArea == null) {
			List<ITeamAreaHandle> teamAreaHandles = category.getAssociatedTeamAreas();
			if (teamAreaHandles != null && teamAreaHandles.size() == 1) {
				defaultTeamArea = (IProcessAreaHandle)teamAreaHandles.get(0);
			}
		}
		if (defaultTeamArea == null) {
			defaultTeamArea = category.getProjectArea();
		}
		if (defaultTeamArea == null) {
			return null;
		}
		return (IProcessArea)itemService().fetchItem((IItemHandle)defaultTeamArea, IRepositoryItemService.COMPLETE);
	}

	/**
	 * Only checks that the area is a project area and returns an unsaved category; saveState later
	 * replaces it with one built by CategoryHelper.
	 */
	public IItem createItem(Map<String, ?> itemState, IProcessArea processArea, @SuppressWarnings("unused") Map<String, ?> preferences) {
		if (!(processArea instanceof IProjectArea))
			throw new IllegalArgumentException("A project area is required for creating a category."); //$NON-NLS-1$
		
		return ICategory.ITEM_TYPE.createItem();
	}

	public IItemHandle findItem(Map<String, ?> itemState, IProcessArea processArea, @SuppressWarnings("unused") Map<String, ?> preferences) throws TeamRepositoryException {
		String name = (String)itemState.get(NAME_PROPERTY);
		// A missing or empty name means no lookup is possible, so the caller is told nothing was
		// found.
		if (name == null || name.length() == 0) {
			return null;
		}
		
		return CategoryHelper.findCategory(workItemService(), processArea.getProjectArea(), name);
	}

	/**
	 * Translates public names to model names in input order; any name outside the table aborts the
	 * whole call.
	 */
	public List<String> getItemPropertyNames(List<String> propertyNames) {
		List<String> actualNames = new ArrayList<String>(propertyNames.size());
		for (String propName : propertyNames) {
			String actualName = fgPropertyNameMap.get(propName);
			if (actualName == null) {
				throw new IllegalArgumentException(NLS.bind(Messages.getClientString("InteropCategoryManager.ERROR_INVALID_CATEGORY_PROPERTY"), propName)); //$NON-NLS-1$
			}
			
			actualNames.add(actualName);
		}
		
		return actualNames;
	}

	public Map<String, ?> getState(IItem item, List<String> propertyNames, @SuppressWarnings("unused") Map<String, ?> preferences) throws TeamRepositoryException {
		ICategory category = (ICategory) item;
		Map<String, Object> state = new HashMap<String, Object>();
		
		for (String propName : propertyNames) {
			state.put(propName, getProperty(propName, category));
		}
		
		return state;
	}

	public IItem saveState(IItem workingItem, Map<String, ?> newState, IProcessArea processArea, @SuppressWarnings("unused") Map<String, ?> preferences) throws TeamRepositoryException {
		ICategory workingCategory = (ICategory) workingItem;
		
		// A new category is first built from its name under the area's project area, so the Name
		// entry must be present in the new state.
		if (workingCategory.isNewItem()) {
			if (processArea == null) {
				throw new IllegalArgumentException("A process area is required for creating a category."); //$NON-NLS-1$
			}
			
			String name = newState.get(NAME_PROPERTY).toString();			
			workingCategory = CategoryHelper.createCategory(workItemService(), processArea.getProjectArea(), name);
			
			for (Map.Entry<String, ?> entry : newState.entrySet()) {
				String propName = entry.getKey().toString();
				// setProperty skips Name here because the name was already used to create the
				// category.
				setProperty(propName, entry.getValue(), workingCategory);
			}
			return workItemService().saveCategory(workingCategory, null);
		} else {
			boolean nameChanged = false;
			boolean otherChanged = false;
			
			// Flags track whether a save, a rename, or both are needed, so unchanged parts cost no
			// service call.
			for (Map.Entry<String, ?> entry : newState.entrySet()) {
				String propName = entry.getKey().toString();				
				if (propName.equals(NAME_PROPERTY)) {
					nameChanged = true;
				} else {
					otherChanged = true;
				}
				setProperty(propName, entry.getValue(), workingCategory);
			}
			
			ICategory category = workingCategory;
			// Other properties are saved before the rename so the rename acts on the saved
			// category.
			if (otherChanged) {
				category = workItemService().saveCategory(workingCategory, null);			
			}
			
			if (nameChanged) {
				String name = newState.get(NAME_PROPERTY).toString();
				// The stored name is a hierarchical path from getProperty, but rename takes only
				// the leaf, so "Parent/Child" becomes "Child".
				if (name.contains("/")) { //$NON-NLS-1$
					String[] segments = name.split("/"); //$NON-NLS-1$
					name = segments[segments.length - 1];
				}
				workItemService().renameCategory(category, name, null);					
				// re-fetch so the returned item reflects the rename
				category = (ICategory)itemService().fetchItem(category, IRepositoryItemService.COMPLETE);
			}
			return category;
		}
	}

	/**
	 * Returns false only for "Name"; every other property name counts as having history.
	 */
	public boolean propertyHasHistory(String propertyName) {
		// The only property that is not tracked by history is the name.
		return !propertyName.equals(NAME_PROPERTY);
	}
	
	private void setProperty(String propName, Object value, ICategory category) {
		if (propName.equals(NAME_PROPERTY)) {
			// do nothing, this will be handled by save state
		}
		else if (propName.equals(DESCRIPTION_PROPERTY)) {
			// Incoming descriptions are plain text and are stored as HTML built from that text.
			category.setHTMLDescription(XMLString.createFromPlainText(value.toString()));
		}
		else
			throw new IllegalArgumentException(NLS.bind(Messages.getClientString("InteropCategoryManager.ERROR_INVALID_CATEGORY_PROPERTY"), propName)); //$NON-NLS-1$
	}
	
	private Object getProperty(String propName, ICategory category) throws TeamRepositoryException {
		// The name is returned as the full hierarchical path, which saveState later reduces to its
		// last segment on rename.
		if (propName.equals(NAME_PROPERTY)) {
			String hierName = workItemService().resolveHierarchicalName(category, null);
			return hierName;
		}
		else if (propName.equals(DESCRIPTION_PROPERTY)) {
			return category.getHTMLDescription().getPlainText();
		}
		else if (propName.equals(ICategory.CATEGORY_ID)) {
			return category.getCategoryId();
		}
		
		throw new IllegalArgumentException(NLS.bind(Messages.getClientString("InteropCategoryManager.ERROR_INVALID_CATEGORY_PROPERTY"), propName)); //$NON-NLS-1$
	}
	
	private IWorkItemServer workItemService() {
		return (IWorkItemServer) getService(IWorkItemServer.class);
	}
	
	private IRepositoryItemService itemService() {
		return (IRepositoryItemService) getService(IRepositoryItemService.class);
	}
	
}
