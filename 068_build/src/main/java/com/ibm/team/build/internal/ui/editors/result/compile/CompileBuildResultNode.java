package com.ibm.team.build.internal.ui.editors.result.compile;

import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.ICompileContribution;
import com.ibm.team.build.common.model.ICompileContributionHandle;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;

/**
 * Class to represent the build result contributions to a build result node.
 *
 * 
 */
public class CompileBuildResultNode extends AbstractCompileTreeNode {

	// list of compile contribution properties to fetch
	private static final List PARTIAL_COMPILE_CONTRIBUTION_PROPERTIES = new LinkedList();
	static {
		// The partial fetch loads only these properties. addCompileContribution reads the error
		// and warning counts, so both must stay in this list.
		PARTIAL_COMPILE_CONTRIBUTION_PROPERTIES.add(ICompileContribution.PROPERTY_ERRORS);
		PARTIAL_COMPILE_CONTRIBUTION_PROPERTIES.add(ICompileContribution.PROPERTY_WARNINGS);
		PARTIAL_COMPILE_CONTRIBUTION_PROPERTIES.add(ICompileContribution.PROPERTY_ERROR_COUNT);
		PARTIAL_COMPILE_CONTRIBUTION_PROPERTIES.add(ICompileContribution.PROPERTY_WARNING_COUNT);
		PARTIAL_COMPILE_CONTRIBUTION_PROPERTIES.add(ICompileContribution.PROPERTY_CLASS_COUNT);
	}

	/**
	 * Never null, because the constructor checks it. It may be empty, and then doFetchChildren
	 * returns null.
	 */
	private IBuildResultContribution[] fBuildResultContributions;
	/**
	 * Map of component names to their nodes
	 */
	private Hashtable<String, CompileComponentNode> fComponentNodeMap = new Hashtable<String, CompileComponentNode>();

	/**
	 * Create a CompileBuildResultNode to represent ALL build result contributions to
	 * a build result node.
	 * 
	 * @param buildResultContributions
	 *            the build result contributions. If it represents an
	 *            aggregated build result set, then contains all the aggregate
	 *            result set
	 */
	public CompileBuildResultNode(IBuildResultContribution[] buildResultContributions) {
		// This is the root of the compile tree, so it has no parent.
		super(null); // no parent node
		ValidationHelper.validateNotNull("buildResultContributions", buildResultContributions);//$NON-NLS-1$
		this.fBuildResultContributions = buildResultContributions;
	}
	
	/**
	 * Always reports children, even with no contributions; the fetch then returns null.
	 */
	public boolean hasChildren() {
		return true;
	}

	/**
	 * Method called to fetch compile node's children.
	 * 
	 * @return an array of the component nodes, or of the default component's
	 *          children if only the default component exists, or null if there
	 *          are no contributions
	 * @throws TeamRepositoryException
	 * 			  if there is a team repository error.
	 */
	protected Object[] doFetchChildren(final IProgressMonitor monitor) throws TeamRepositoryException {

		// Stays null when there are no contributions, and that null is what the caller receives.
		ICompileTreeNode[] children = null;

		// Only build children when there are contributions
		if (fBuildResultContributions.length > 0) {

			// Fetch the compile contributions
			List<ICompileContribution> compileContributions = fetchCompileContributions(fBuildResultContributions, monitor);

			// Create child nodes
			createComponentNodeChildren(fBuildResultContributions, compileContributions);

			// Decide whether to show a single component node or multiple
			if (fComponentNodeMap.size() == 1) {
				// The map holds exactly one entry here, so the first key is the only key.
				Enumeration componentNames = fComponentNodeMap.keys();
				String name = (String) componentNames.nextElement();
				// The empty name groups contributions that have no component name. A single
				// unnamed component is flattened, so its package and file nodes become this node's
				// children. A single named component still gets its own node.
				if (name.length() == 0) {
					// If no name (default component), show package/file nodes directly (no component node)
					children = (ICompileTreeNode[])fComponentNodeMap.get(name).fetchChildren(monitor);
				}
			}
			// Otherwise, show multiple component nodes
			if (children == null) {
				// Hashtable iteration order is unspecified, so component nodes may appear in any
				// order.
				children = fComponentNodeMap.values().toArray(new ICompileTreeNode[fComponentNodeMap.size()]);
			}

		}

		return (Object[])children;

	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.internal.ui.editors.result.AbstractBuildTreeNode#logException(com.ibm.team.repository.common.TeamRepositoryException)
	 */
	protected void logException(TeamRepositoryException exception) {
		BuildUIPlugin.log(exception);
	}

	/**
	 * Create and add child nodes for the compile component nodes contained in this build result node.
	 * 
	 * @param compileContributions, the compile contributions relating to the build result contributions beneath this node
	 */
	private void createComponentNodeChildren(IBuildResultContribution[] buildResultContributions, List<ICompileContribution> compileContributions) {

		// compileContributions.get(i) is paired with buildResultContributions[i]. The fetched list
		// must therefore have the same length and order as the array.
		for (int i=0; i<buildResultContributions.length; i++) {

			// get the component name
			String componentName = buildResultContributions[i].getComponentName();
			// A null component name is grouped under the empty key, together with names that are
			// already empty.
			if (componentName == null) {
				componentName = "";
			}

			// does this component have a node yet
			CompileComponentNode node = (CompileComponentNode)fComponentNodeMap.get(componentName);
			// Contributions sharing a component name share one node, which sums their error and
			// warning counts.
			if (node == null)
			{
				// Compile component node doesn't exist yet -> create a new node and store it in the map so it is reused per component
				node = new CompileComponentNode(this, componentName);
				fComponentNodeMap.put(componentName, node);
			}

			// add the contributions to the component node now
			node.addCompileContribution(buildResultContributions[i], compileContributions.get(i));
		}
	}

	/**
	 * Fetches the compile contributions associated with the parent build result node or aggregated set. Will be a single contribution if
	 * the parent node represents a real build result, and  potentially many contributions if the parent node represents
	 * an aggregated set of build result nodes.
	 * 
	 * @param buildResultContributions, the build result contributions to fetch related compile contributions
	 * @param monitor, the progress monitor
	 * @return List, the list containing the corresponding compile contributions
	 * @throws TeamRepositoryException
	 */
	private List<ICompileContribution> fetchCompileContributions(IBuildResultContribution[] buildResultContributions, IProgressMonitor monitor) throws TeamRepositoryException {

		List<ICompileContribution> compileContributions = new ArrayList<ICompileContribution>();

		// Gather the handles for the compile contributions in the build result contributions
		List<ICompileContributionHandle> compileContributionHandles = new ArrayList<ICompileContributionHandle>();

		for (IBuildResultContribution contribution : buildResultContributions) {
			// Each extended contribution must be a compile contribution handle; any other type
			// throws ClassCastException.
			compileContributionHandles.add((ICompileContributionHandle) contribution.getExtendedContribution());
		}

		// Get a handle to the repository so we can perform data item fetches
		ITeamRepository teamRepository = (ITeamRepository)buildResultContributions[0].getExtendedContribution().getOrigin();

		// Fetch the specified data items from the repository
		compileContributions.addAll(teamRepository.itemManager().fetchPartialItems(compileContributionHandles, 0, PARTIAL_COMPILE_CONTRIBUTION_PROPERTIES, monitor));

		return compileContributions;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.internal.ui.editors.result.compile.ICompileTreeNode#getColumnImage(int)
	 */
	public Image getColumnImage(int columnIndex) {
		// The root supplies no image, text or counts; all of its column and status accessors
		// return empty defaults.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.internal.ui.editors.result.compile.ICompileTreeNode#getColumnText(int)
	 */
	public String getColumnText(int columnIndex) {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.internal.ui.editors.result.compile.ICompileTreeNode#getColumnAsInt(int)
	 */
	public int getColumnAsInt(int columnIndex) {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.internal.ui.editors.result.compile.ICompileTreeNode#hasProblems()
	 */
	public boolean hasProblems() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.internal.ui.editors.result.compile.ICompileTreeNode#getNodeName()
	 */
	public String getNodeName() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.internal.ui.editors.result.compile.ICompileTreeNode#hasWarnings()
	 */
	public boolean hasWarnings() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.internal.ui.editors.result.compile.ICompileTreeNode#hasErrors()
	 */
	public boolean hasErrors() {
		return false;
	}

}
