/*
 * Root of the JUnit result tree. It fetches the test suites behind the build result's JUnit
 * contributions in one partial repository call and then groups them. If any contribution has a
 * non-empty component name, the children are one node per component name, each given its
 * contributions and suites; otherwise there is one suite node per contribution. Contributions and
 * fetched suites are paired by index, which relies on the fetched list keeping the order of the
 * handles. The root itself shows nothing in any column.
 */
package com.ibm.team.build.internal.java.ui.editors.result.junit;

import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IJUnitTestSuiteContribution;
import com.ibm.team.build.common.model.IJUnitTestSuiteContributionHandle;
import com.ibm.team.build.internal.ui.editors.result.AbstractBuildTreeNode;
import com.ibm.team.build.internal.ui.editors.result.IDeferredBuildTreeNode;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;

/**
 *
 * Provides the tree node for the Build Result Editor
 * 
 */
public class JUnitBuildResultNode extends AbstractBuildTreeNode {
	
	/**
	 * Properties requested for each suite in the partial fetch: the error data, the three counts
	 * and the suite class name.
	 */
	private static final List PARTIAL_TEST_SUITE_PROPERTIES = new LinkedList();
	static {
		PARTIAL_TEST_SUITE_PROPERTIES.add(IJUnitTestSuiteContribution.PROPERTY_ERROR_DATA);
		PARTIAL_TEST_SUITE_PROPERTIES.add(IJUnitTestSuiteContribution.PROPERTY_ERROR_COUNT);
		PARTIAL_TEST_SUITE_PROPERTIES.add(IJUnitTestSuiteContribution.PROPERTY_FAILURE_COUNT);
		PARTIAL_TEST_SUITE_PROPERTIES.add(IJUnitTestSuiteContribution.PROPERTY_TEST_COUNT);
		PARTIAL_TEST_SUITE_PROPERTIES.add(IJUnitTestSuiteContribution.PROPERTY_TEST_SUITE_CLASS_NAME);
	}
	
	private IBuildResultContribution[] fBuildResultContributions;
	/**
	 * Named component nodes, keyed by component name; the map is cleared and refilled on each
	 * getComponentNodes call.
	 */
	private Map<String, JUnitComponentNode> fComponentNodeMap = new HashMap<String, JUnitComponentNode>();
	/**
	 * Node for contributions with a null component name; it is created lazily on first need and
	 * then reused.
	 */
	private JUnitComponentNode fUnnamedComponentNode;

	public JUnitBuildResultNode(IBuildResultContribution[] buildResultContributions) {
		super(null);
		fBuildResultContributions = buildResultContributions;
	}

	public boolean hasChildren() {
		return true;
	}

	protected Object[] doFetchChildren(IProgressMonitor monitor) throws TeamRepositoryException {
		IDeferredBuildTreeNode[] children = null;
		// With no contributions this returns null rather than an empty array.
		if (fBuildResultContributions.length > 0) {
			List<IJUnitTestSuiteContribution> testSuites = fetchTestSuites(fBuildResultContributions, monitor);
			if (hasComponents(fBuildResultContributions))
				children = getComponentNodes(fBuildResultContributions, testSuites);
			else 
				children = getTestSuiteNodes(fBuildResultContributions, testSuites, monitor);
		}

		return children;
	}

	protected List<IJUnitTestSuiteContribution> fetchTestSuites(IBuildResultContribution[] contributions, IProgressMonitor monitor) throws TeamRepositoryException {
		List<IJUnitTestSuiteContribution> testSuites = new ArrayList<IJUnitTestSuiteContribution>();
		List<IJUnitTestSuiteContributionHandle> testSuiteHandles = new ArrayList<IJUnitTestSuiteContributionHandle>();
		// The repository comes from the first contribution's extended contribution, so the array
		// must not be empty; doFetchChildren checks this before calling.
		ITeamRepository teamRepository = (ITeamRepository) contributions[0].getExtendedContribution().getOrigin();
		for(IBuildResultContribution contribution : contributions) {
			testSuiteHandles.add((IJUnitTestSuiteContributionHandle) contribution.getExtendedContribution());
		}
		// A single call fetches every suite, limited to PARTIAL_TEST_SUITE_PROPERTIES.
		testSuites.addAll(teamRepository.itemManager().fetchPartialItems(testSuiteHandles, 0, PARTIAL_TEST_SUITE_PROPERTIES, monitor));
		return testSuites;
	}

	private IDeferredBuildTreeNode[] getTestSuiteNodes(IBuildResultContribution[] contributions, List<IJUnitTestSuiteContribution> testSuites,
			IProgressMonitor monitor) {
		List<JUnitTestSuiteNode> testSuiteNodes = new ArrayList<JUnitTestSuiteNode>(testSuites.size());
		for(int i=0; i<testSuites.size(); i++) {
			// Suite i is paired with contribution i.
			testSuiteNodes.add(new JUnitTestSuiteNode(this, contributions[i], testSuites.get(i)));
		}
		return testSuiteNodes.toArray(new IDeferredBuildTreeNode[testSuiteNodes.size()]);
	}

	private IDeferredBuildTreeNode[] getComponentNodes(IBuildResultContribution[] contributions, List<IJUnitTestSuiteContribution> testSuites) {
		// Cleared first, so a new fetch starts without the component nodes of the previous one.
		fComponentNodeMap.clear();
		for(int i=0; i<contributions.length; i++) {
			JUnitComponentNode node = getComponentNode(contributions[i]);
			node.addContribution(contributions[i], testSuites.get(i));
		}
		return fComponentNodeMap.values().toArray(new IDeferredBuildTreeNode[fComponentNodeMap.size()]);
	}

	private JUnitComponentNode getComponentNode(IBuildResultContribution contribution) {
		JUnitComponentNode node = null;
		// Only a null name goes to the unnamed node. An empty string is a map key like any other,
		// so the names "a", "" and "a" give two map entries, one holding two contributions.
		if (contribution.getComponentName() != null) {
			node = fComponentNodeMap.get(contribution.getComponentName());
			if (node == null) {
				node = new JUnitComponentNode(this, contribution.getComponentName());
				fComponentNodeMap.put(contribution.getComponentName(), node);
			}
		} else {
			node = getUnnamedComponentNode();
		}
		return node;
	}

	private JUnitComponentNode getUnnamedComponentNode() {
		if (fUnnamedComponentNode == null) {
			fUnnamedComponentNode = new JUnitComponentNode(this, null);
		}
		return fUnnamedComponentNode;
	}

	private boolean hasComponents(IBuildResultContribution[] contributions) {
		for (IBuildResultContribution contribution : contributions) {
			// Only a non-empty name counts. If all names are null or empty, the flat suite layout
			// is used; one named contribution switches the whole tree to grouping by component.
			if (contribution.getComponentName() != null && contribution.getComponentName().length() > 0) {
				return true;
			}
		}
		return false;
	}

	public Image getColumnImage(int columnIndex) {
		return null;
	}

	public String getColumnText(int columnIndex) {
		return null;
	}

	public Long getColumnAsLong(int columnIndex) {
		return null;
	}

	public boolean hasProblems() {
		return false;
	}

	public String getNodeName() {
		return null;
	}
}
