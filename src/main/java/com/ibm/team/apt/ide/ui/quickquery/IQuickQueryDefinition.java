/*
 * Per-type entry point that the registry returns: proposes free words and turns them into
 * expressions, and looks up one attribute by keyword or lists them all. The registry's fallback
 * instance answers every method with null or an empty collection.
 */
package com.ibm.team.apt.ide.ui.quickquery;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.Expression;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IQuickQueryDefinition {

	public abstract Collection<String> getWordProposals(IQuickQueryContext context, IProgressMonitor monitor) throws TeamRepositoryException;

	public abstract Expression buildWordExpression(IQuickQueryContext context, String word, IProgressMonitor monitor) throws TeamRepositoryException;

	public abstract IQuickQueryAttribute findAttribute(IQuickQueryContext context, String keyword) throws TeamRepositoryException;

	public abstract Collection<IQuickQueryAttribute> findAllAttributes(IQuickQueryContext context) throws TeamRepositoryException;

}
