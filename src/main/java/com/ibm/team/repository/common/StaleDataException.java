package com.ibm.team.repository.common;

/**
 * A change was made on a state of an item that is no longer its current state.
 */
public class StaleDataException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public StaleDataException() {
		super();
	}

	public StaleDataException(String message) {
		super(message);
	}

	public StaleDataException(String message, Throwable cause) {
		super(message, cause);
	}

	public StaleDataException(Throwable cause) {
		super(cause);
	}

	/**
	 * @param handle the item whose state is stale; it becomes the data of the exception
	 */
	public StaleDataException(String message, IItemHandle handle) {
		super(message);
		setData(handle);
	}

	/**
	 * @param staleState the state the change was made on; it becomes the data of the exception
	 * @param currentState the current state of the item
	 */
	public StaleDataException(IItemHandle staleState, IItemHandle currentState) {
		super(describe(staleState, currentState));
		setData(staleState);
	}

	public StaleDataException(Object origin, String message) {
		super(origin, message);
	}

	public StaleDataException(Object origin, String message, Throwable cause) {
		super(origin, message, cause);
	}

	private static String describe(IItemHandle staleState, IItemHandle currentState) {
		StringBuilder b = new StringBuilder("Stale data: "); //$NON-NLS-1$
		if (staleState != null) {
			IItemType type = staleState.getItemType();
			if (type != null) {
				b.append(type.getName()).append(' ');
			}
			b.append(staleState.getItemId()).append(" state ").append(staleState.getStateId()); //$NON-NLS-1$
		}
		if (currentState != null) {
			b.append(", current state ").append(currentState.getStateId()); //$NON-NLS-1$
		}
		return b.toString();
	}
}
