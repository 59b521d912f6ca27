/*
 * A tree node that merges every compile package with the same name and type into one entry,
 * summing their error and warning counts, and builds its children only when the tree asks for
 * them. doFetchChildren fully fetches each merged package, partially fetches its sub-packages and
 * merges those by name into child package nodes, then wraps each compile source in a source node.
 * The column methods draw the table tree: column 0 shows the label and a status-decorated icon,
 * column 1 the error count and column 2 the warning count. The counts cover only the packages
 * added through addCompilePackage so far.
 */
package com.ibm.team.build.internal.java.ui.editors.result.compile;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.ICompilePackage;
import com.ibm.team.build.common.model.ICompileSource;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildCompositeImageRegistry;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public class CompilePackageNode extends AbstractCompileTreeNode {
    private String fPackageName = null;
    private String fPackageType = null;
    private int fWarningCount = 0;
    private int fErrorCount = 0;
    /**
     * Packages merged into this node. The counts below are running sums over this list, and
     * doFetchChildren walks it to build the children.
     */
    private List<ICompilePackage> fCompilePackages = new ArrayList<ICompilePackage>();
    private List<CompileSourceNode> fSourceNodes = new ArrayList<CompileSourceNode>();
    /**
     * Child package nodes keyed by package name. Sub-packages with the same name under different
     * merged parents collapse into one child node, whose counts add up.
     */
    private Hashtable<String, CompilePackageNode> fSubPackageNodeMap = new Hashtable<String, CompilePackageNode>();

    public CompilePackageNode(ICompileTreeNode parentNode, String packageName, String packageType) {
        super(parentNode);
        ValidationHelper.validateNotNull("parentNode", parentNode); //$NON-NLS-1$
        ValidationHelper.validateNotNull("packageName", packageName); //$NON-NLS-1$
        ValidationHelper.validateNotNull("packageType", packageType); //$NON-NLS-1$
        fPackageName = packageName;
        fPackageType = packageType;
    }

    /**
     * Adds the package's counts to the totals. Adding the same package twice counts it twice, for
     * example 3 errors become 6.
     */
    public void addCompilePackage(ICompilePackage compilePackage) {
        fCompilePackages.add(compilePackage);
        fWarningCount += compilePackage.getWarningCount();
        fErrorCount += compilePackage.getErrorCount();
    }

    public int getPackageCount() {
        return fCompilePackages.size();
    }

    /**
     * Returns true without checking, so the tree shows an expander before any fetch, even for a
     * node that turns out to have no children.
     */
    public boolean hasChildren() {
        return true;
    }

    protected Object[] doFetchChildren(IProgressMonitor monitor) throws TeamRepositoryException {
        for (ICompilePackage compilePackage : fCompilePackages) {
            // fetch package in case this item was fetched "partial" previously
            compilePackage = fetchCompilePackage(compilePackage, monitor);
            // Takes the repository from the fully fetched copy so that the partial fetch below
            // goes to the same repository.
            ITeamRepository teamRepository = (ITeamRepository) compilePackage.getOrigin();
            // FETCH CHILD PACKAGES
            List subCompilePackages = compilePackage.getSubCompilePackages();
            // now fetch all children
            List fetchedCompilePackages = teamRepository.itemManager().fetchPartialItems(subCompilePackages,
                    0, CompileComponentNode.PARTIAL_COMPILE_PACKAGE_PROPERTIES, monitor);
            // Each partially fetched sub-package is merged into the name-keyed map rather than
            // added as its own node.
            for (Object object : fetchedCompilePackages) {
                ICompilePackage subCompilePackage = (ICompilePackage) object;
                addSubCompilePackageNode(subCompilePackage);
            }

            // FETCH SOURCE FILES
            List compileSources = compilePackage.getCompileSources();
            for (Object object : compileSources) {
                ICompileSource compileSource = (ICompileSource) object;
                CompileSourceNode newNode = new CompileSourceNode(this, compileSource);
                fSourceNodes.add(newNode);
            }
        }
        // Sub-package nodes come first, in whatever order the Hashtable returns them, and source
        // nodes follow in fetch order.
        List<ICompileTreeNode> childNodes = new ArrayList<ICompileTreeNode>(fSourceNodes.size() + fSubPackageNodeMap.size());
        childNodes.addAll(fSubPackageNodeMap.values());

        childNodes.addAll(fSourceNodes);

        return childNodes.toArray();
    }

    /**
     * Fetches the complete item with flags 0 and returns the fetched copy. The caller uses the
     * copy, and the entry in fCompilePackages stays the object that was added.
     */
    protected ICompilePackage fetchCompilePackage(ICompilePackage compilePackage, IProgressMonitor monitor) throws TeamRepositoryException {
        ITeamRepository teamRepository = (ITeamRepository) compilePackage.getOrigin();
        compilePackage = (ICompilePackage) teamRepository.itemManager().fetchCompleteItem(compilePackage, 0, monitor);
        return compilePackage;
    }

    /**
     * Looks up the child node by package name and creates it on first use. The first package seen
     * under a name fixes the child's type.
     */
    private void addSubCompilePackageNode(ICompilePackage compilePackage) {
        String packageName = compilePackage.getPackageName();
        CompilePackageNode subNode = fSubPackageNodeMap.get(packageName);
        if (subNode == null) {
            subNode = new CompilePackageNode(this, packageName, compilePackage.getPackageType());
            fSubPackageNodeMap.put(packageName, subNode);
        }
        subNode.addCompilePackage(compilePackage);
    }

    public String getPackageType() {
        return fPackageType;
    }

    public Image getColumnImage(int columnIndex) {
        switch (columnIndex) {
            case 0: {
                Image newImage = null;
                // The type strings plugin, project and folder each pick a workbench icon. Any
                // other type, including package, gets the JDT package icon.
                if (fPackageType.equals("plugin")) { //$NON-NLS-1$
                    newImage = BuildUIPlugin.getImage("icons/obj16/plugin_obj.gif"); //$NON-NLS-1$
                } else if (fPackageType.equals("project")) { //$NON-NLS-1$
                    newImage = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_PROJECT);
                } else if (fPackageType.equals("folder")) { //$NON-NLS-1$
                    newImage = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
                } else {
                    newImage = JavaUI.getSharedImages().getImage(org.eclipse.jdt.ui.ISharedImages.IMG_OBJS_PACKAGE);
                }
                // Errors take precedence over warnings: a node with 2 errors and 3 warnings is
                // decorated as ERROR, and one with 0 and 0 stays OK.
                BuildStatus buildStatus = BuildStatus.OK;
                if (hasWarnings()) {
                    buildStatus = BuildStatus.WARNING;
                }
                if (hasErrors()) {
                    buildStatus = BuildStatus.ERROR;
                }
                return BuildCompositeImageRegistry.getImage(newImage, buildStatus, false);
            }
            default:
                return null;
        }
    }

    public String getColumnText(int columnIndex) {
        switch (columnIndex) {
            case 0: {
                String packageName = fPackageName;

                // Plug-in names are cut at the first underscore, so "org.example_1.0.0" is shown
                // as "org.example". A name without an underscore is kept whole.
                if (fPackageType.equals("plugin")) { //$NON-NLS-1$
                    if (packageName.indexOf('_') != -1) {
                        packageName = packageName.substring(0, packageName.indexOf('_'));
                    }
                } else if (fPackageType.equals("package")) { //$NON-NLS-1$
                    // An empty name for a package-type node is the default package, and it gets a
                    // localized label instead of a blank cell.
                    if (packageName.length() == 0) {
                        packageName = Messages.CompilePackageNode_DEFAULT_PACKAGE_LABEL;
                    }
                }
                return packageName;
            }
            case 1:
                return Integer.toString(fErrorCount);
            case 2:
                return Integer.toString(fWarningCount);
            default:
                return null;
        }
    }

    /**
     * Gives numeric values only for the count columns, 1 for errors and 2 for warnings. Every
     * other column, including the name column 0, yields null.
     */
    public Long getColumnAsLong(int columnIndex) {
        switch (columnIndex) {
            case 1:
                return Long.valueOf(fErrorCount);
            case 2:
                return Long.valueOf(fWarningCount);
            default:
                return null;
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.build.internal.java.ui.editors.result.compile.ICompileTreeNode#hasProblems()
     */
    public boolean hasProblems() {
        return fErrorCount > 0 || fWarningCount > 0;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.build.internal.java.ui.editors.result.compile.ICompileTreeNode#getNodeName()
     */
    public String getNodeName() {
        return fPackageName;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.build.internal.java.ui.editors.result.compile.ICompileTreeNode#hasWarnings()
     */
    public boolean hasWarnings() {
        if (fWarningCount > 0) {
            return true;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.build.internal.java.ui.editors.result.compile.ICompileTreeNode#hasErrors()
     */
    public boolean hasErrors() {
        if (fErrorCount > 0) {
            return true;
        }
        return false;
    }

}
