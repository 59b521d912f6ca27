/*
 * A compile result tree node for one package name and type, which groups every ICompilePackage
 * added under that name and sums their error and warning counts. Children are fetched lazily. Each
 * package is first fully fetched from its own repository. "plugin" packages then give sub-package
 * nodes merged by name, and other packages give one source node per compile source. Column 0 shows
 * the name with an icon overlaid by status, and columns 1 and 2 show the error and warning totals.
 */
package com.ibm.team.build.internal.ui.editors.result.compile;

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
import org.eclipse.jdt.ui.ISharedImages;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.swt.graphics.Image;

public class CompilePackageNode extends AbstractCompileTreeNode {

    private String fPackageName = null;
    private String fPackageType = null;
    private int fWarningCount = 0;
    private int fErrorCount = 0;
    private List<ICompilePackage> fCompilePackages = new ArrayList<ICompilePackage>();
    /**
     * fSourceNodes and fSubPackageNodeMap are filled only by doFetchChildren. The map is keyed by
     * package name, so sub-packages with the same name share one node.
     */
    private List<CompileSourceNode> fSourceNodes = new ArrayList<CompileSourceNode>();
    private Hashtable<String, CompilePackageNode> fSubPackageNodeMap = new Hashtable<String, CompilePackageNode>();
    
    /**
     * All three arguments must be non-null, and the checks run after the superclass constructor.
     * The counts start at zero and grow only through addCompilePackage.
     */
    public CompilePackageNode(ICompileTreeNode parentNode, String packageName, String packageType) {
        super(parentNode);
        ValidationHelper.validateNotNull("parentNode", parentNode); //$NON-NLS-1$
        ValidationHelper.validateNotNull("packageName", packageName); //$NON-NLS-1$
        ValidationHelper.validateNotNull("packageType", packageType); //$NON-NLS-1$
        fPackageName = packageName;
        fPackageType = packageType;
    }

    /**
     * Counts add up per call, so packages with 2 errors and 1 warning and with 3 errors and 0
     * warnings give 5 errors and 1 warning. A package added twice is counted twice.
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
     * Returns true without fetching, so an expand arrow shows even if the fetch later yields no
     * children.
     */
    public boolean hasChildren() {
        // a package node always has children
        return true;
    }

    /**
     * Each package is replaced by its completely fetched copy before its type is checked.
     * Sub-packages of a plugin are fetched only partially, with the property set defined by
     * CompileComponentNode, and then merged by name.
     */
    protected Object[] doFetchChildren(IProgressMonitor monitor) throws TeamRepositoryException {
        for (Object next : fCompilePackages) {
			ICompilePackage compilePackage = (ICompilePackage)next;
            // fetch all properties of CompilePackage
			compilePackage = fetchCompilePackage(compilePackage, monitor);
			
			if (compilePackage.getPackageType().equals("plugin")) { //$NON-NLS-1$
			    // sub -> complete plugin packages
			    ITeamRepository teamRepository = (ITeamRepository)compilePackage.getOrigin();
			    List subCompilePackages = compilePackage.getSubCompilePackages();
			    List fetchedCompilePackages = teamRepository.itemManager().fetchPartialItems(subCompilePackages, 0, CompileComponentNode.PARTIAL_COMPILE_PACKAGE_PROPERTIES, monitor);
			    for (Object object : fetchedCompilePackages) {
					ICompilePackage subCompilePackage = (ICompilePackage)object;
					addSubCompilePackageNode(subCompilePackage);
				}
			} else {
				// sources of package
				List compileSources = compilePackage.getCompileSources();
				for (Object object : compileSources) {
					ICompileSource compileSource = (ICompileSource)object;
					fSourceNodes.add(new CompileSourceNode(this, compileSource));
				}
			}
		}
        
        ICompileTreeNode[] childNodes = null;
        // Source nodes take priority. If any exist, sub-package nodes are not returned, and
        // sub-package nodes come back in Hashtable order rather than insertion order.
        if (fSourceNodes.size() > 0) {
            childNodes = fSourceNodes.toArray(new ICompileTreeNode[fSourceNodes.size()]);
        } else {
            childNodes = fSubPackageNodeMap.values().toArray(new ICompileTreeNode[fSubPackageNodeMap.size()]);
        }
        return childNodes;
    }

    /**
     * Uses the repository the item came from as its origin, fetching the complete item.
     */
    protected ICompilePackage fetchCompilePackage(ICompilePackage compilePackage, IProgressMonitor monitor) throws TeamRepositoryException {
        ITeamRepository teamRepository = (ITeamRepository)compilePackage.getOrigin();
        return (ICompilePackage)teamRepository.itemManager().fetchCompleteItem(compilePackage, 0, monitor);
    }

    /**
     * Two sub-packages named "a.b" give one node with getPackageCount 2 and summed counts. A new
     * node takes its type from the first sub-package seen with that name.
     */
    private void addSubCompilePackageNode(ICompilePackage subCompilePackage) {
        String packageName = subCompilePackage.getPackageName();
		CompilePackageNode node = (CompilePackageNode)fSubPackageNodeMap.get(packageName);
        if (node == null) {
            node = new CompilePackageNode(this, packageName, subCompilePackage.getPackageType());
            fSubPackageNodeMap.put(packageName, node);
        }
        node.addCompilePackage(subCompilePackage);
    }

    public String getPackageType() {
        return fPackageType;
    }
    
    /**
     * The icon is chosen by package type, then overlaid with a status. Errors win over warnings
     * because their check runs last.
     */
    public Image getColumnImage(int columnIndex) {
        if (columnIndex == 0) {
            ISharedImages sharedImages = JavaUI.getSharedImages();
            Image newImage = null;
            if (fPackageType.equals("plugin")) { //$NON-NLS-1$
            	newImage = BuildUIPlugin.getImage("icons/obj16/plugin_obj.gif"); //$NON-NLS-1$
            } else {
               	newImage = sharedImages.getImage("org.eclipse.jdt.ui.package_obj.gif"); //$NON-NLS-1$
            }
            BuildStatus status = BuildStatus.OK;
            if (hasWarnings()) {
                status = BuildStatus.WARNING;
            }
            if (hasErrors()) {
                status = BuildStatus.ERROR;
            }
            return BuildCompositeImageRegistry.getImage(newImage, status, false);
        } else {
            return null;
        }
    }
    
    /**
     * Plugin names are cut at the first underscore, so "org.foo_1.0.0" shows as "org.foo". An
     * empty non-plugin name shows the default-package label.
     */
    public String getColumnText(int columnIndex) {
        switch(columnIndex) {
        case 0:
            String packageName = fPackageName;
            if (fPackageType.equals("plugin")) { //$NON-NLS-1$
                if (packageName.indexOf('_') != -1) {
                    // just use plugin part of name
                    packageName = packageName.substring(0, packageName.indexOf('_'));
                }
            } else {
                // do not show empty package names
                if (packageName.length() == 0) {
                    packageName = Messages.CompilePackageNode_DEFAULT_PACKAGE_LABEL;
                }
            }
            return packageName;
        case 1:
            return Integer.toString(fErrorCount);
        case 2:
            return Integer.toString(fWarningCount);
        default:
            return null;
        }
    }

    /**
     * Returns the numeric values of the count columns, and 0 for any other column.
     */
    public int getColumnAsInt(int columnIndex) {
        switch(columnIndex) {
        case 1:
            return fErrorCount;
        case 2:
            return fWarningCount;
        default:
            return 0;
        }
    }

    /**
     * True when either count is above zero.
     */
    public boolean hasProblems() {
        if (fErrorCount > 0 || fWarningCount > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return the packageName
     */
    public String getNodeName() {
        return fPackageName;
    }

    public boolean hasWarnings() {
        if (fWarningCount > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasErrors() {
        if (fErrorCount > 0) {
            return true;
        } else {
            return false;
        }
    }

}
