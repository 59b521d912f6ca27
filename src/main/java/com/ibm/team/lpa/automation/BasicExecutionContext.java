package com.ibm.team.lpa.automation;

import java.util.HashMap;
import java.util.Map;

/**
 * Lookups missing locally fall through to the parent chain. Writes and removals affect only this
 * level.
 */
public class BasicExecutionContext implements IExecutionContext {
	private final IExecutionContext fParentContext;

	private Map<String, Object> fBackingMap = new HashMap<String, Object>(17);

	public BasicExecutionContext() {
		this.fParentContext = null;
	}

	public BasicExecutionContext(IExecutionContext parentContext) {
		assertNotNull(parentContext);
		this.fParentContext = parentContext;
	}

	public Object getAttribute(String id) {
		assertNotNull(id);

		Object result = this.fBackingMap.get(id);

		if (result == null) {
			// if the task from which this context came (if any) has a context
			// of its own, maybe it has an attribute cached under this id
			if (this.fParentContext != null) {
				result = this.fParentContext.getAttribute(id);
			}
		}

		return result;
	}

	/**
	 * Removing a local entry can expose the parent's value under the same id.
	 */
	public Object removeAttribute(String id) {
		assertNotNull(id);

		return this.fBackingMap.remove(id);
	}

	/**
	 * Nulls are rejected, so a null from getAttribute means the id is absent at every level.
	 */
	public void setAttribute(String id, Object obj) {
		assertNotNull(id);
		assertNotNull(obj);

		this.fBackingMap.put(id, obj);
	}

	private void assertNotNull(Object o) {
		if (o == null) {
			throw new NullPointerException();
		}
	}
}
