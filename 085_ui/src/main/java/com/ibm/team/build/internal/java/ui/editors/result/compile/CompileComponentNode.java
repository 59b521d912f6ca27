/*
 * Models one component's group of compile contributions in the compile results tree.
 * addCompileContribution appends each contribution and adds its error and warning counts to
 * running totals, and those totals alone drive the icon status, the count columns and the problem
 * flags. doFetchChildren builds the children: it fully fetches each contribution, then shows it as
 * one simple node when it has no classes, or splits it into packages. Packages are merged by name
 * into shared package nodes.
 */
package com.ibm.team.build.internal.java.ui.editors.result.compile;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.ICompileContribution;
import com.ibm.team.build.common.model.ICompilePackage;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildCompositeImageRegistry;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.result.BuildResultEditorMessages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;

/**
 * <p>
 * This node represents a group of IBuildResultContribution's which have
 * extended contributions of type ICompileContribution that have the same
 * component name.
 * <p>
 * Each ICompileContribution contains errors, warnings and a list of
 * class files. The number of errors and warnings contributes to the total count
 * in this component node. The class files are grouped by package and stored in a
 * list in the corresponding CompilePackageNodes.
 */
public class CompileComponentNode extends AbstractCompileTreeNode {

    /**
     * Kept in parallel with the list below: entry i of each describes the same contribution, and
     * doFetchChildren walks both by that shared index.
     */
    private List<ICompileContribution> fCompileContributions;
    private List<IBuildResultContribution> fBuildResultContributions;
    /**
     * Keyed by package name, so equally named packages from different contributions merge into one
     * node; it and the child list are rebuilt on each fetch.
     */
    private Hashtable<String, CompilePackageNode> fPackageNodeMap;
    private List<ICompileTreeNode> fChildNodeList;
    private String fComponentName;
    /**
     * Running totals summed by addCompileContribution and never reset here, so adding one
     * contribution twice counts it twice.
     */
    private int fWarningCount;
    private int fErrorCount;

    /**
     * The package properties requested in the partial fetch of doFetchChildren;
     * addCompilePackageNode reads the name and type from them.
     */
    static final List PARTIAL_COMPILE_PACKAGE_PROPERTIES = new LinkedList();
    static {
        PARTIAL_COMPILE_PACKAGE_PROPERTIES
                .add(ICompilePackage.PROPERTY_ERROR_COUNT);
        PARTIAL_COMPILE_PACKAGE_PROPERTIES
                .add(ICompilePackage.PROPERTY_WARNING_COUNT);
        PARTIAL_COMPILE_PACKAGE_PROPERTIES
                .add(ICompilePackage.PROPERTY_CLASS_COUNT);
        PARTIAL_COMPILE_PACKAGE_PROPERTIES
                .add(ICompilePackage.PROPERTY_PACKAGE_NAME);
        PARTIAL_COMPILE_PACKAGE_PROPERTIES
                .add(ICompilePackage.PROPERTY_PACKAGE_TYPE);
    }

    /**
     * Creates a node for the contributions of one component.
     * 
     * @param parentNode
     *            the parent node of this node
     * @param componentName
     *            name of the Component represented by this node
     * 
     * @throws IllegalArgumentException
     *             if parentNode or componentName is null
     */
    public CompileComponentNode(CompileBuildResultNode parentNode,
            String componentName) {
        super(parentNode);

        this.fCompileContributions = new ArrayList<ICompileContribution>();
        this.fBuildResultContributions = new ArrayList<IBuildResultContribution>();
        this.fPackageNodeMap = new Hashtable<String, CompilePackageNode>();
        this.fChildNodeList = new ArrayList<ICompileTreeNode>();
        // Set properly below once the arguments have been validated.
        this.fComponentName = null;
        this.fWarningCount = 0;
        this.fErrorCount = 0;

        ValidationHelper.validateNotNull("parentNode", parentNode); //$NON-NLS-1$
        ValidationHelper.validateNotNull("componentName", componentName); //$NON-NLS-1$
        // The root node maps a missing component name to an empty string, which is shown here as
        // the no-component label.
        fComponentName = componentName.length() == 0 ? BuildResultEditorMessages.NO_COMPONENT_LABEL
                : componentName;
    }

    @Override
    public boolean hasChildren() {
        // Answered true without a repository call, even before the children have been fetched.
        return true;
    }

    /**
     * Returns the number of contributions associated with this component.
     * 
     * @return the number of contributions associated with this component
     */
    public int getContributionCount() {
        return fBuildResultContributions.size();
    }

    /**
     * Add a CompileContribution and BuildResultContribution to this component
     * node.
     * 
     * @param buildResultContribution
     * @param compileContribution
     */
    public void addCompileContribution(
            IBuildResultContribution buildResultContribution,
            ICompileContribution compileContribution) {
        fBuildResultContributions.add(buildResultContribution);
        fCompileContributions.add(compileContribution);

        // adjust counts
        fWarningCount += compileContribution.getWarningCount();
        fErrorCount += compileContribution.getErrorCount();
    }

    @Override
    public Image getColumnImage(int columnIndex) {
        if (columnIndex == 0) {
            Image componentImage = BuildUIPlugin
                    .getImage("icons/obj16/component_obj.gif"); //$NON-NLS-1$
            BuildStatus status = BuildStatus.OK;
            // Errors take precedence: 2 errors and 5 warnings give the error overlay, and only
            // zero of both gives OK.
            if (fErrorCount > 0) {
                status = BuildStatus.ERROR;
            } else if (fWarningCount > 0) {
                status = BuildStatus.WARNING;
            }
            return BuildCompositeImageRegistry.getImage(componentImage, status,
                    false);
        }
        return null;
    }

    @Override
    public String getColumnText(int columnIndex) {
        // Column 0 shows the name, 1 the error count and 2 the warning count; any other column has
        // no text.
        switch (columnIndex) {
        case 0:
            return fComponentName;
        case 1:
            return Integer.toString(fErrorCount);
        case 2:
            return Integer.toString(fWarningCount);
        }
        return null;
    }

    @Override
    public Long getColumnAsLong(int columnIndex) {
        // Only the two count columns have numeric values; the name column and any other index
        // yield null.
        switch (columnIndex) {
        case 1:
            return (long)fErrorCount;
        case 2:
            return (long)fWarningCount;
        }
        return null;
    }
    
    @Override
    protected Object[] doFetchChildren(IProgressMonitor monitor) throws TeamRepositoryException {
        // Cleared first so that fetching again rebuilds the children instead of adding a second
        // copy of each node.
        fChildNodeList.clear();
        fPackageNodeMap.clear();

        List<Object> compilePackages = null;
        Object[] children = null;
        for (int i = 0; i < fBuildResultContributions.size(); i++) {
            IBuildResultContribution buildResultContribution = (IBuildResultContribution)fBuildResultContributions.get(i);
            ICompileContribution compileContribution = (ICompileContribution)fCompileContributions.get(i);
            // The complete item is fetched so its package list can be read; the result is used
            // only in this pass and the stored entry stays as it was.
            compileContribution = fetchCompileContribution(compileContribution, monitor);
            // Uses the class count: a contribution with 0 classes becomes one simple node,
            // regardless of its errors.
            if (!isSimpleContribution(compileContribution)) {
                ITeamRepository teamRepository = (ITeamRepository) compileContribution.getOrigin();
                compilePackages = compileContribution.getCompilePackages();
                // Only the listed package properties are fetched, in one repository call per
                // contribution.
                compilePackages = teamRepository.itemManager().fetchPartialItems(compilePackages, 0, PARTIAL_COMPILE_PACKAGE_PROPERTIES, monitor);
                for (Object pkg : compilePackages) {
                    addCompilePackageNode((ICompilePackage) pkg);
                }
            } else { // a contribution without class files is shown as a single node
                fChildNodeList.add(new SimpleCompileContributionNode(this, buildResultContribution, compileContribution) );
            }
        }
        // Package nodes follow all simple nodes; among themselves they come in Hashtable order,
        // not sorted by name.
        fChildNodeList.addAll(fPackageNodeMap.values());
        children = fChildNodeList.toArray(new ICompileTreeNode[fChildNodeList.size()]);
        return children;
    }

    protected ICompileContribution fetchCompileContribution(
            ICompileContribution compileContribution, IProgressMonitor monitor)
            throws TeamRepositoryException {
        ITeamRepository teamRepository = (ITeamRepository) compileContribution.getOrigin();
        // Requests the complete item from the repository the contribution came from, on each call.
        return (ICompileContribution) teamRepository.itemManager().fetchCompleteItem(compileContribution, 0, monitor);
    }

    @Override
    protected void logException(TeamRepositoryException e) {
        BuildUIPlugin.log(e);
    }

    private boolean isSimpleContribution(ICompileContribution compileContribution) {
        // a contribution without class files is simple
        if (compileContribution.getClassCount()==0) 
            return true;
        return false;
    }

    // get corresponding package node or create new node if dne
    private void addCompilePackageNode(ICompilePackage compilePackage) {
        String packageName = compilePackage.getPackageName();
        CompilePackageNode packageNode = (CompilePackageNode) fPackageNodeMap.get(packageName);
        if (packageNode == null) {
            // The first package with a given name fixes the node's package type; for example, two
            // contributions both holding package a.b share one node that receives both packages.
            packageNode = new CompilePackageNode(this, packageName, compilePackage.getPackageType());
            fPackageNodeMap.put(packageName, packageNode);
        }
        packageNode.addCompilePackage(compilePackage);
    }

    @Override
    public boolean hasProblems() {
        if (fErrorCount>0 || fWarningCount>0) {
            return true;
        }
        return false;
    }

    @Override
    public String getNodeName() {
        return fComponentName;
    }

    @Override
    public boolean hasWarnings() {
        if (fWarningCount>0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean hasErrors() {
        if (fErrorCount>0) {
            return true;
        }
        return false;
    }


}
