package com.ibm.team.apt.ide.ui.quickquery;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;

/**
 * The registry creates one shared instance per class and hands factories to a definition sorted by
 * descending priority.
 */
public interface IQuickQueryAttributeFactory {
	
	/**
	 * Will return non-null if this factory can provide information about this
	 * attribute. Takes as input the context in which to search and the keyword.
	 * 
	 * @param context
	 * @param keyword
	 * @return null if this implementation can't handle this keyword, else a
	 *         non-null instance.
	 */
	public abstract IQuickQueryAttribute findAttribute(IQuickQueryContext context, String keyword) throws TeamRepositoryException;

	public abstract Collection<IQuickQueryAttribute> findAllAttributes(IQuickQueryContext context) throws TeamRepositoryException;
}
