/*
 * The root of the JUnit results tree. When its children are fetched, it loads partial test suite
 * items for all of its contributions in one repository call. If any contribution names a non-empty
 * component, it then groups the suites into component nodes; otherwise it makes one suite node per
 * contribution. Contributions and fetched suites are paired by index, so the fetched list must
 * match the contribution array in order and length. The root itself is the viewer input and shows
 * nothing in its columns.
 */
package com.ibm.team.build.internal.ui.editors.result.junit;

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

public class JUnitBuildResultNode extends AbstractBuildTreeNode {

    /*
     * Properties fetched for each JUnit test suite contribution.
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
     * Maps a component name to its node. It is cleared and rebuilt on every getComponentNodes
     * call.
     */
    private Map<String, JUnitComponentNode> fComponentNodeMap = new HashMap<String, JUnitComponentNode>();
    /**
     * The shared node for contributions whose component name is null; it is kept apart from the
     * map.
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
        IDeferredBuildTreeNode[] children= null;
        // An empty contribution array leaves children null. It also avoids fetchTestSuites reading
        // contributions[0], which would fail on an empty array.
        if (fBuildResultContributions.length > 0) {
            List<IJUnitTestSuiteContribution> testSuites = fetchTestSuites(fBuildResultContributions, monitor);
            // Example: the names "a", null and "a" make hasComponents true, giving node "a" with
            // two suites plus the unnamed node with one. If every name is null or "", the suite
            // nodes are listed flat.
            if (hasComponents(fBuildResultContributions)) {
                children = getComponentNodes(fBuildResultContributions, testSuites);
            } else {
                children = getTestSuiteNodes(fBuildResultContributions, testSuites, monitor);
            }
        }
        return children;
    }

    protected List<IJUnitTestSuiteContribution> fetchTestSuites(IBuildResultContribution[] contributions, IProgressMonitor monitor)
        throws TeamRepositoryException {
    
        List<IJUnitTestSuiteContribution> testSuites = new ArrayList<IJUnitTestSuiteContribution>();
    
        // Build a list of JUnit Test Suite handles 
        List<IJUnitTestSuiteContributionHandle> testSuiteHandles = new ArrayList<IJUnitTestSuiteContributionHandle>();
        // The repository comes from the first contribution's origin, and all handles are fetched
        // through it.
        ITeamRepository teamRepository = (ITeamRepository) contributions[0].getExtendedContribution().getOrigin();
    
        for (IBuildResultContribution contribution : contributions) {
          // Each extended contribution is cast to a suite handle, so a contribution of any other
          // type throws ClassCastException here.
          testSuiteHandles.add((IJUnitTestSuiteContributionHandle) contribution.getExtendedContribution());
        }
    
        // Fetch a list of the desired JUnit Test Suite properties
        testSuites.addAll(teamRepository.itemManager().fetchPartialItems(testSuiteHandles, 
                     0, PARTIAL_TEST_SUITE_PROPERTIES, monitor));
        return testSuites;
    }

    private IDeferredBuildTreeNode[] getTestSuiteNodes(IBuildResultContribution[] contributions, List<IJUnitTestSuiteContribution> testSuites, IProgressMonitor monitor) {
        List<JUnitTestSuiteNode> testSuiteNodes = new ArrayList<JUnitTestSuiteNode>(testSuites.size());
        // Iterates by the number of fetched suites and indexes contributions with the same i,
        // which relies on the index pairing.
        for (int i = 0; i < testSuites.size(); i++) {
            testSuiteNodes.add(new JUnitTestSuiteNode(this, contributions[i], testSuites.get(i)));
        }
        return testSuiteNodes.toArray(new IDeferredBuildTreeNode[testSuiteNodes.size()]);
    }

    private IDeferredBuildTreeNode[] getComponentNodes(IBuildResultContribution[] contributions, List<IJUnitTestSuiteContribution> testSuites) {
        // Resetting the map and the unnamed node makes a repeated fetch build fresh nodes instead
        // of adding suites to the previous ones.
        fComponentNodeMap.clear();
        fUnnamedComponentNode = null;
        for (int i = 0; i < contributions.length; i++) {
            JUnitComponentNode node = getComponentNode(contributions[i]);
            node.addContribution(contributions[i], testSuites.get(i));
        }
        // The unnamed component node is kept outside the map
        List<JUnitComponentNode> componentNodes = new ArrayList<JUnitComponentNode>(fComponentNodeMap.values());
        if (fUnnamedComponentNode != null) {
            componentNodes.add(fUnnamedComponentNode);
        }
        return componentNodes.toArray(new IDeferredBuildTreeNode[componentNodes.size()]);
    }

    /**
     * A null name goes to the unnamed node, but an empty name "" is stored in the map under "".
     * JUnitComponentNode shows the no-component label for both, so both cases can appear as
     * separate rows with the same label.
     */
    private JUnitComponentNode getComponentNode(IBuildResultContribution contribution) {
        JUnitComponentNode node = null;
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
            // An empty name does not count as a component, so contributions named only "" or null
            // produce flat suite nodes.
            if (contribution.getComponentName() != null && contribution.getComponentName().length() > 0) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Because the root is the viewer input and not a visible row, it has no image, text, number,
     * problems or name.
     */
    public Image getColumnImage(int columnIndex) {
      return null;
    }
    
    public String getColumnText(int columnIndex) {
      return null;
    }
    
    public int getColumnAsInt(int columnIndex) {
      return 0;
    }

    public boolean hasProblems() {
      return false;
    }

    public String getNodeName() {
      return null;
    }

}
