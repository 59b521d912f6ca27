package com.ibm.team.repository.common;

/**
 * An item that was asked for is not in the repository (or the caller may not see it).
 */
public class ItemNotFoundException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public ItemNotFoundException() {
		super();
	}

	public ItemNotFoundException(String message) {
		super(message);
	}

	public ItemNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public ItemNotFoundException(Throwable cause) {
		super(cause);
	}

	/**
	 * The item of the handle was not found; the handle is the data of the exception.
	 */
	public ItemNotFoundException(IItemHandle handle) {
		super(describe(handle));
		setData(handle);
	}

	public ItemNotFoundException(String message, IItemHandle handle) {
		super(message);
		setData(handle);
	}

	public ItemNotFoundException(Object origin, String message) {
		super(origin, message);
	}

	public ItemNotFoundException(Object origin, String message, Throwable cause) {
		super(origin, message, cause);
	}

	static String describe(IItemHandle handle) {
		if (handle == null) {
			return "Item not found"; //$NON-NLS-1$
		}
		IItemType type = handle.getItemType();
		String typeName = type == null ? "Item" : type.getName(); //$NON-NLS-1$
		return "Item not found: " + typeName + " " + handle.getItemId(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
