package com.ibm.team.apt.ide.ui.quickquery;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.Expression;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Handles plain query words. The registry orders consumers by descending priority and also builds
 * the definition's defaultWordConsumer, which is passed alongside them.
 */
public interface IQuickQueryWordConsumer {

	/**
	 * Returns whether this word consumer will consume the word. The word can be looked
	 * at, but *cannot* be changed.
	 * @param word The word to be consumed, which can be read but not changed.
	 * @return a value indicating whether this consumer will consume this word.
	 */
	boolean isWordHandled(IQuickQueryContext context, String word) throws TeamRepositoryException;

	/**
	 * @return the words this consumer proposes.
	 */
	Collection<String> getWordProposals(IQuickQueryContext context, IProgressMonitor monitor) throws TeamRepositoryException;

	Expression buildExpression(IQuickQueryContext context, String word, IProgressMonitor monitor) throws TeamRepositoryException;

}
