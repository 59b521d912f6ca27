package com.ibm.team.interop.service.internal;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.advice.ProjectOperation;
import com.ibm.team.repository.common.IItem;

/**
 * Abstract base class for Interop Service operations performed in a project area.
 */
public abstract class InteropProjectOperation<T extends IItem> extends ProjectOperation {

	/**
	 * The action id for create actions.
	 */
	public static final String CREATE_ACTION = "create"; //$NON-NLS-1$

	/**
	 * The action id for delete actions.
	 */
	public static final String DELETE_ACTION = "delete"; //$NON-NLS-1$

	/**
	 * The action id for modify actions.
	 */
	public static final String MODIFY_ACTION = "modify"; //$NON-NLS-1$

	/**
	 * The item on which the operation is being performed.
	 */
	protected final T			 fOperationItem;

	/**
	 * The saved item.
	 */
	protected T				 	 fSavedItem;

	/**
	 * This is the service the operation runs against, and subclasses use it to carry the operation
	 * out.
	 */
	protected final InteropService fInteropService;
	
	/**
	 * Constructs an InteropProjectOperation.
	 * 
	 * @param operationId
	 *            the operation id
	 */
	public InteropProjectOperation(String operationId, T item, IProjectArea projectArea, InteropService interopService) {
		// The project area is passed through to ProjectOperation, which decides the process
		// context for the advice checks.
		super(operationId, null, projectArea);
		fOperationItem = item;
		fInteropService = interopService;
	}

	/**
	 * Returns the saved item. This may be a different instance of the passed item on {@link #InteropProjectOperation(String, IItem, IProjectArea, InteropService)} if the operation modifies the underlying item.
	 * @return The saved item. Will be null if the operation has not been performed yet.
	 */
	public T getSavedItem() {
		// This class never assigns fSavedItem, so the value stays null unless a subclass sets it
		// when the operation runs.
		return fSavedItem;
	}
}
