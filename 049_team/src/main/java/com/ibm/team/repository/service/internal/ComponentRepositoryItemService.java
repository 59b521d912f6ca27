package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.eclipse.emf.ecore.EClass;

/**
 * <p>
 * This is a component specific wrapper around another repository item service.
 * Saves and deletes are only allowed for item types that belong to this component.
 * </p>
 * <p>
 * Note that this implementation does not provide any caching of data entering or exiting
 * this service.
 * </p>
 */
public class ComponentRepositoryItemService implements IRepositoryItemService {

	/**
	 * The item handle type; we consult this model class frequently.
	 */
	private static final EClass ITEM_HANDLE = RepositoryPackage.eINSTANCE.getItemHandle();
	
	/**
	 * The item type; we consult this model class frequently.
	 */
	private static final EClass ITEM = RepositoryPackage.eINSTANCE.getItem();

	/**
	 * The unmanaged item type; we consult this model class frequently.
	 */
	private static final EClass UNMANAGED_ITEM = RepositoryPackage.eINSTANCE.getUnmanagedItem();

	/**
	 * The repository item service to which we delegate.
	 */
	private final IRepositoryItemService delegate;
	
	/**
	 * Our component id
	 */
	private final String componentId;
	
	/**
	 * Cache of item types and whether or not the item of that type can be saved by this component.
	 * A blank message (i.e., ""), indicates that the item may be saved.
	 */
	private final ConcurrentMap<IItemType, String> okToSave = new ConcurrentHashMap<IItemType, String>();

	/**
	 * Constructor
	 * @param delegate The repository item service to which we delegate, must not be null.
	 * @param componentId The component's id, must not be null.
	 * @throws IllegalArgumentException if any parameter is null.
	 */
	public ComponentRepositoryItemService(IRepositoryItemService delegate, String componentId) {
		if (delegate == null) {
			throw new IllegalArgumentException("Failed to initialize repository item service - check server logs"); //$NON-NLS-1$
		}
		if (componentId == null) {
			throw new IllegalArgumentException("Component id must not be null"); //$NON-NLS-1$
		}
		this.delegate = delegate;
		this.componentId = componentId;
	}

	/**
	 * Checks if the item type belongs to this component.  Throws an unchecked exception if it does not.
	 * @param itemType the item type in question.
	 * @throws InternalRepositoryException if the item type does not belong to this component.
	 * @throws IllegalStateException if the item type is unknown.
	 */
	private void checkComponentPermission(IItemType itemType) throws TeamRepositoryException {
		// Each item type is checked against the component registry only once per instance. No
		// entry means not yet checked, "" means allowed, and any other text is the violation
		// message that gets thrown again on every later call.
		String msg = okToSave.get(itemType);
		if (msg == null) {


			// Unmanaged types are judged by their topmost subtype under UnmanagedItem, not by
			// their own registration.
			String componentIdForType = getEffectiveComponentId(itemType);
			if (componentIdForType == null) {
				StringBuffer buf = new StringBuffer("Unknown component id for the item type: "); //$NON-NLS-1$
				buf.append(itemType.getNamespaceURI());
				buf.append('#');
				buf.append(itemType.getName());
				// Unknown types are never cached, so every call for such a type repeats the
				// registry lookup and throws again.
				throw new IllegalStateException(buf.toString());
			}
			if (!componentIdForType.equals(componentId)) {
				StringBuffer buf = new StringBuffer("Access violation in component item service.  Service component: "); //$NON-NLS-1$
				buf.append(componentId);
				buf.append(", Model component: "); //$NON-NLS-1$
				buf.append(componentIdForType);
				buf.append(", Item type: "); //$NON-NLS-1$
				buf.append(itemType.getNamespaceURI());
				buf.append('#');
				buf.append(itemType.getName());
				msg = buf.toString();
			} else {
				msg = ""; //$NON-NLS-1$
			}
			// if another thread cached a value for this itemType first, use that one
			String msg2 = okToSave.putIfAbsent(itemType, msg);
			if (msg2 != null) {
				msg = msg2;
			}
		} 
		if (msg.length() > 0) {
			throw new InternalRepositoryException(msg);
		}
	}

	
	/**
	 * Get the 'effective' component id for the item type.
	 * In particular, if the <code>itemType</code> is for an <em>unmanaged</em> item,
	 * then the effective item type is the first one in the super-type chain after IUnmanagedItem.
	 * @param itemType The item type
	 * @return the component id for the item type
	 */
	private static String getEffectiveComponentId(IItemType itemType) throws InternalRepositoryException
	{
		String result;
		
		if (itemType.isUnmanaged())
		{
			IItemType effectiveItemType = getFirstSubTypeOfUnmanagedItem(itemType);
			result = ComponentRegistry.INSTANCE.getComponentId(effectiveItemType);
		}
		else
		{
			result = ComponentRegistry.INSTANCE.getComponentId(itemType);
		}
			
		return result;
	}
	
	/**
	 * Locate the uppermost type that is a subtype of UnmanagedItem.
	 * @param itemType  The item type, must not be null
	 * @return  the uppermost subtype of UnmanagedItem, never null
	 * @throws InternalRepositoryException  if the given <code>itemType</code> is not
	 * for an item that is an unmanaged item, or if no item type is found for that subtype.
	 */
	private static IItemType getFirstSubTypeOfUnmanagedItem(IItemType itemType) throws InternalRepositoryException
	{
		EClass eClass = (EClass) itemType.getAdapter(EClass.class);
		EClass ePrevClass = null;

		// Walk up the logical supertypes until UnmanagedItem is reached or the chain ends.
		// ePrevClass trails one step behind. If C extends B and B extends UnmanagedItem, the loop
		// stops with ePrevClass = B.
		while (eClass != null && eClass != UNMANAGED_ITEM)
		{
			ePrevClass = eClass;
			eClass = getLogicalSupertype(eClass);
		}

		// If, at this point, we have not yet encountered UNMANAGED_ITEM then this item type
		// is _not_ for an unmanaged item .
		if (eClass == null)
		{
			throw new MappingException(NLS.bind("Unable to find UnmanagedItem in the superclasses of {0}", //$NON-NLS-1$
					new Object[] { itemType.getName() })); 
		}

		IItemType type = ItemUtil.itemTypeFor(ePrevClass);
		if (type == null)
		{
			throw new InternalRepositoryException(NLS.bind("Unable to find the IItemType for {0}", //$NON-NLS-1$
					new Object[] { ePrevClass.getName() })); 
		}

		return type;
	}

	/**
	 * Returns the logical supertype.
	 * <p>
	 * It ignores the handle and <em>interface</em> super types.
	 * </p>
	 * @param eClass the EClass for which a logical supertype is required.
	 * @return the logical supertype.
	 * @throws MappingException if an invalid logical supertype is found.
	 */
	private static EClass getLogicalSupertype(EClass eClass) throws MappingException
	{
		EClass supertype = null;

		// At most one supertype may remain once handle and interface supertypes are skipped. Two
		// such supertypes raise MappingException. None returns null, which ends the caller's walk.
		List<EClass> supertypes = eClass.getESuperTypes();
		for (int i = 0; i < supertypes.size(); i++)
		{
			EClass possibleSupertype = supertypes.get(i);
			
			// Ignore the handle types...
			//
			if (isHandle(possibleSupertype))
			{
				continue;
			}

			// Skip interfaces.
			//
			if (possibleSupertype.isInterface())
			{
				continue;
			}
			
			// Are we seeing a possible *logical* supertype that we've not yet seen?
			//
			if (supertype != null)
			{
				// This is not good.
				//
				throw new MappingException(NLS.bind(
						"The class ''{0}'' has more than one supertype: ({1}) and ({2})", //$NON-NLS-1$
						new Object[] { eClass.getName(), supertype.getName(), possibleSupertype.getName() })); 
			}
			
			// Supertype is what we're looking for.
			//
			supertype = possibleSupertype;
		}

		return supertype;
	}

	/**
	 * Returns whether the specified EClass is a handle type.
	 * @param eClass The EClass to test.
	 * @return <code>true</code> if <code>eClass</code> extends the item handle type
	 * but not the item type; otherwise <code>false</code>.
	 */
	private static boolean isHandle(EClass eClass) {
		// A type counts as a handle only if it extends the item handle type without also extending
		// the item type.
		if (ITEM_HANDLE.isSuperTypeOf(eClass) && !ITEM.isSuperTypeOf(eClass)) {	
			return true;
		}
		return false;
	}

	public IRepositoryRoot getRepositoryRoot() throws TeamRepositoryException {
		return delegate.getRepositoryRoot();
	}

	/**
	 * Only saves and deletes check component ownership. All fetch, existence and transaction-query
	 * methods pass straight to the delegate.
	 */
	public void deleteItem(IItemHandle itemHandle) throws TeamRepositoryException {
		if (itemHandle == null)	{
			throw new IllegalArgumentException("Item handle must not be null"); //$NON-NLS-1$
		}
		// The check runs before delegating, so an item of another component's type never reaches
		// the delegate.
		checkComponentPermission(itemHandle.getItemType());
		delegate.deleteItem(itemHandle);
	}

	public IAuditableHandle[] fetchAllStates(IAuditableHandle itemHandle) throws TeamRepositoryException {
		return delegate.fetchAllStates(itemHandle);	
	}

	public IItem fetchItem(IItemHandle itemHandle, String[] properties) throws TeamRepositoryException {
		return delegate.fetchItem(itemHandle, properties);
	}

	public IItem[] fetchItems(IItemHandle[] itemHandles, String[] properties) throws TeamRepositoryException {
		return delegate.fetchItems(itemHandles, properties);
	}

	public IAuditable fetchState(IAuditableHandle itemStateHandle, String[] properties) throws TeamRepositoryException {
		return delegate.fetchState(itemStateHandle, properties);
	}

	public IAuditable[] fetchStates(IAuditableHandle[] itemStateHandles, String[] properties) throws TeamRepositoryException {
		return delegate.fetchStates(itemStateHandles, properties);
	}
	
	@Deprecated
	public IItem[] fetchStates2(IItemHandle[] itemStateHandles, String[] properties) throws TeamRepositoryException {
		return delegate.fetchStates2(itemStateHandles, properties);
	}

	public boolean itemExists(IItemHandle itemHandle) throws TeamRepositoryException {
		return delegate.itemExists(itemHandle);
	}

	public IManagedItem saveItem(IManagedItem itemWorkingCopy) throws TeamRepositoryException {
		if (itemWorkingCopy == null) {
			throw new IllegalArgumentException("Working copy must not be null"); //$NON-NLS-1$
		}
		checkComponentPermission(itemWorkingCopy.getItemType());
		return delegate.saveItem(itemWorkingCopy);
	}
	
	public IItemHandle saveItemInTxn(IItem workingCopy)	throws TeamRepositoryException {
		if (workingCopy == null) {
			throw new IllegalArgumentException("Working copy must not be null"); //$NON-NLS-1$
		}
		checkComponentPermission(workingCopy.getItemType());
		return delegate.saveItemInTxn(workingCopy);
	}

	public void deleteItemInTxn(IItemHandle itemHandle) throws TeamRepositoryException {
		if (itemHandle == null) {
			throw new IllegalArgumentException("Item handle must not be null"); //$NON-NLS-1$
		}
		checkComponentPermission(itemHandle.getItemType());
		delegate.deleteItemInTxn(itemHandle);
	}

	public void abortTxnIfModified(IManagedItemHandle requiredItemState) throws TeamRepositoryException {
		delegate.abortTxnIfModified(requiredItemState);
	}

	public void itemsModifiedInTxn(Object filter, List<IItemHandle> itemsSaved, List<IItemHandle> itemsDeleted)
			throws TeamRepositoryException {
		delegate.itemsModifiedInTxn(filter, itemsSaved, itemsDeleted);
	}
	
	public List<IItemHandle> statesSavedInTxn() throws TeamRepositoryException {
		return delegate.statesSavedInTxn();
	}
}
