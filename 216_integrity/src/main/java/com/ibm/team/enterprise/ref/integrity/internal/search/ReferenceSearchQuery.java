package com.ibm.team.enterprise.ref.integrity.internal.search;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.ref.integrity.internal.Activator;
import com.ibm.team.enterprise.ref.integrity.internal.Utils;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.search.ui.SearchResultEvent;

/**
 * Abstract implementation of a reference query
 */
public abstract class ReferenceSearchQuery implements IReferenceSearchQuery
{
	/**
	 * The keys read here are "limit_to", "target", "OptionalBuildDefinition" and "repository". The
	 * re-target dialog also reads "wrapper".
	 */
	protected HashMap<String, Object> fParameters = new HashMap<String, Object>();
	protected ResolversRegistry registry = ResolversRegistry.singleton;
	protected boolean referenceFound = false;

	/**
	 * The search result
	 */
	protected IReferenceSearchResults fSearchResult = null;


	/**
	 * Returns the search parameters of this query
	 *
	 * @return the search parameters of this query.
	 */
	public HashMap<String, Object> getSearchParameters()
	{
		return fParameters;
	}

	/**
	 * Tests if references were found
	 *
	 * @return true if references were found
	 */
	public boolean isReferenceFound()
	{
		return referenceFound;
	}

	/**
	 * Sets the search parameters.
	 *
	 * @param parameters
	 *            Search parameters for this query.
	 */
	public void setSearchParameters(HashMap<String, Object> parameters)
	{
		// The given map itself is stored, so later changes the caller makes to it affect this
		// query.
		fParameters = parameters;
	}

	public boolean canRerun()
	{
		return true;
	}

	public boolean canRunInBackground()
	{
		return true;
	}

	/**
	 * Extract all ISystemDefinition currently defined in this repository
	 *
	 * @param targetRepo
	 *            repository to search
	 * @return the system definitions of all project areas
	 * @throws TeamRepositoryException
	 */
	public List<ISystemDefinition> getAllSystemDefinitionsInRepository(ITeamRepository targetRepo) throws TeamRepositoryException
	{
		List<ISystemDefinition> systemDefinitions = new ArrayList<ISystemDefinition>();

		List<IProjectArea> projectAreas = Utils.getProjectAreas(targetRepo);
		for (Iterator<IProjectArea> iterator = projectAreas.iterator(); iterator.hasNext();)
		{
			IProjectArea iProjectArea = iterator.next();
			// Null project areas are skipped.
			if (iProjectArea != null)
			{
				systemDefinitions.addAll(getTypedSystemDefinitions(iProjectArea, targetRepo));
			}
		}

		return systemDefinitions;
	}

	public abstract List<ISystemDefinition> getTypedSystemDefinitions(IProjectArea projectArea, ITeamRepository repository);


	// //////////////////////////////////////////////////////////////////////
	//
	// SEARCH
	//
	// //////////////////////////////////////////////////////////////////////
	/**
	 * The job representing the search
	 */
	public IStatus run(IProgressMonitor monitor) throws OperationCanceledException
	{
		try
		{
			monitor.beginTask(getLabel(), IProgressMonitor.UNKNOWN);

			// the array that will hold the data
			List<TreeNode> result = new ArrayList<TreeNode>();

			List<ISystemDefinition> searchTargets = new ArrayList<ISystemDefinition>();
			String limitTo = (String) fParameters.get("limit_to"); //$NON-NLS-1$
			Object genericTarget = fParameters.get("target"); //$NON-NLS-1$
			IBuildDefinition buildDefinitionOrNull =
				(IBuildDefinition) fParameters.get("OptionalBuildDefinition"); //$NON-NLS-1$
			ITeamRepository targetRepo =
				(ITeamRepository) fParameters.get("repository"); //$NON-NLS-1$

			// The target is either a system definition accepted by typeCheck, or a String pattern
			// matched against every system definition of every project area and narrowed by
			// "limit_to". Any other value leaves searchTargets empty.
			if (typeCheck(genericTarget))
			{
				searchTargets.add((ISystemDefinition)genericTarget);
			}
			else if (genericTarget instanceof String)
			{
				searchTargets.addAll(Utils.getPatternMatchedSystemDefinitons(getAllSystemDefinitionsInRepository(targetRepo), (String)genericTarget, limitTo));
			}

			// One node per search target is added before any resolver runs. Resolver results for
			// the same target are then merged into that node through TreeNode.equals instead of
			// being added twice.
			buildNodeList(result, searchTargets);

			/*
			 * Get the resolvers from the extension point and ask for the references
			 */
			List<IConfigurationElement> resolvers = getResolvers();

			for (Iterator<IConfigurationElement> iterator = resolvers.iterator(); iterator.hasNext();)
			{
				IConfigurationElement element = iterator.next();
				Object resolver = registry.getResolver(element);

				List<ReferenceTreeNode> references;
				// Resolvers implementing IReferenceResolver2 also receive the build definition,
				// which may be null.
				if (resolver instanceof IReferenceResolver2)
				{
					references = ((IReferenceResolver2) resolver).extendedReferencesTo(searchTargets, targetRepo, buildDefinitionOrNull);
				}
				else
				{
					references = ((IReferenceResolver) resolver).referencesTo(searchTargets, targetRepo);
				}

				// Nodes already present in the result get the children returned
				// by this resolver appended; other nodes are added to the result.
				for (Iterator<ReferenceTreeNode> iterator2 = references.iterator(); iterator2.hasNext();)
				{
					TreeNode parent = iterator2.next();

					if (result.contains(parent))
					{
						// A resolver has already returned results for this
						// parent (reference point) so we modify the results by
						// forming a new array of children with each set of
						// children from each resolver.
						TreeNode parent2 = result.get(result.indexOf(parent));
						TreeNode[] children1 = parent.getChildren();
						TreeNode[] children2 = parent2.getChildren();

						// Children already present come first, then this resolver's. For example,
						// 2 existing and 3 new children give an array of 5 with the existing ones
						// at indexes 0 and 1. When the node has no children, its old array is
						// never read.
						if (parent2.hasChildren())
						{
							TreeNode[] totalChildren = new TreeNode[children2.length + children1.length];
							System.arraycopy(children2, 0, totalChildren, 0, children2.length);
							System.arraycopy(children1, 0, totalChildren, children2.length, children1.length);
							parent2.setChildren(totalChildren);
							// referenceFound is set only when children are merged into a node
							// already in the result. Adding a new parent never sets it.
							referenceFound = true;
						}
						else
						{
							TreeNode[] totalChildren = new TreeNode[children1.length];
							System.arraycopy(children1, 0, totalChildren, 0, children1.length);
							parent2.setChildren(totalChildren);
							referenceFound = true;
						}
					}
					else
					{
						// first results for this parent (reference point)
						result.add(parent);
					}
				}
			}

			// If the operation was canceled, it is reported to the user.
			if (monitor.isCanceled())
			{
				return Status.CANCEL_STATUS;
			}

			// SearchResultEvent has a protected constructor, which is why an empty anonymous
			// subclass is used to fire the event.
			fSearchResult.setResults(result);

			// The search is done, create a new SeachResultEvent.
			SearchResultEvent event = new SearchResultEvent(fSearchResult)
			{};

			// Inform the search result listeners about the update.
			fSearchResult.fireSearchResultsChanged(event);

		}
		catch (Exception e)
		{
			// Only failures caused by AssertionFailedException publish an empty result and report
			// OK. Every other exception returns an ERROR status without publishing, so listeners
			// keep the previous results.
			if (e.getCause() instanceof AssertionFailedException)
			{
				// log the failure and publish an empty result
				Activator.log(new Status(IStatus.ERROR, "com.ibm.team.enterprise.ref.integrity", e.getMessage(), e)); //$NON-NLS-1$

				fSearchResult.setResults(new ArrayList<TreeNode>());

				// The search is done, create a new SeachResultEvent.
				SearchResultEvent event = new SearchResultEvent(fSearchResult)
				{};

				// Inform the search result listeners about the update.
				fSearchResult.fireSearchResultsChanged(event);
				return Status.OK_STATUS;
			}
			else
			{
				return new Status(IStatus.ERROR, "com.ibm.team.enterprise.ref.integrity", e.getMessage(), e); //$NON-NLS-1$
			}
		}
		finally
		{
			// The monitor is finished on every path, including early returns and errors.
			monitor.done();
		}

		return Status.OK_STATUS;
	}

	protected abstract boolean typeCheck(Object target);

	/**
	 * @param result
	 *            list receiving one node per search target
	 * @param searchTargets
	 *            the system definitions searched for
	 */
	protected void buildNodeList(List<TreeNode> result, List<ISystemDefinition> searchTargets)
	{
		// Initialize the result list, all resolvers must append their result to it
		// to avoid duplication
		for (Iterator<ISystemDefinition> iterator = searchTargets.iterator(); iterator.hasNext();)
		{
			ISystemDefinition systemDefinition = iterator.next();
			TreeNode node = generateTreeNode(systemDefinition);
			result.add(node);
		}

	}

	protected abstract TreeNode generateTreeNode(ISystemDefinition systemDefinition);

}
