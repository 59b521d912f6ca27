package com.ibm.team.build.internal.ui.editors.result.compile;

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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;

/**
 * Class to represent compile component node.
 * 
 *  
 */
public class CompileComponentNode extends AbstractCompileTreeNode {

    // list of compile package attributes to fetch
    static final List PARTIAL_COMPILE_PACKAGE_PROPERTIES = new LinkedList();
    static {
        // addCompilePackageNode reads the package name and type from these partially fetched
        // packages, so both must stay in this list.
        PARTIAL_COMPILE_PACKAGE_PROPERTIES.add(ICompilePackage.PROPERTY_ERROR_COUNT);
        PARTIAL_COMPILE_PACKAGE_PROPERTIES.add(ICompilePackage.PROPERTY_WARNING_COUNT);
		PARTIAL_COMPILE_PACKAGE_PROPERTIES.add(ICompilePackage.PROPERTY_CLASS_COUNT);
        PARTIAL_COMPILE_PACKAGE_PROPERTIES.add(ICompilePackage.PROPERTY_PACKAGE_NAME);
		PARTIAL_COMPILE_PACKAGE_PROPERTIES.add(ICompilePackage.PROPERTY_PACKAGE_TYPE);
    }

    /**
	 * List of compile contributions contained by the component
	 */
    private List<ICompileContribution> fCompileContributions = new ArrayList<ICompileContribution>();
    /**
     * Kept index-aligned with fCompileContributions: entry i of each list comes from the same
     * addCompileContribution call.
     */
    private List<IBuildResultContribution> fBuildResultContributions = new ArrayList<IBuildResultContribution>();
    /**
	 * Map of compile package names to their nodes
	 */
    private Hashtable<String, CompilePackageNode> fPackageNodeMap = new Hashtable<String, CompilePackageNode>();
    /**
	 * List of child nodes that this node contains
	 */
    private List<ICompileTreeNode> fChildNodeList = new ArrayList<ICompileTreeNode>();
    /**
	 * The name of the component represented by this node
	 */
    private String fComponentName = null;
    /**
	 * The total number of warnings contained by this node's children.
	 */
    private int fWarningCount = 0;
    /**
	 * The total number of errors contained by this node's children.
	 */
    private int fErrorCount = 0;

    /**
	 * Create a CompileComponentNode to represent compile components.
	 * 
	 * @param parentNode
	 *            the parent node
	 * @param componentName
	 *            the name of the component represented by this node
	 */
    public CompileComponentNode(CompileBuildResultNode parentNode, String componentName)
    {
        super(parentNode);
        ValidationHelper.validateNotNull("parentNode", parentNode);//$NON-NLS-1$
		ValidationHelper.validateNotNull("componentName", componentName);//$NON-NLS-1$
		// Only the displayed name is substituted. The empty name that CompileBuildResultNode uses
		// for contributions without a component is shown as the no-component label.
		fComponentName = componentName.length() == 0 ? BuildResultEditorMessages.NO_COMPONENT_LABEL : componentName;
    }

	/**
	 * Always true, even though the fetch may yield an empty array.
	 */
	public boolean hasChildren() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.internal.ui.editors.result.compile.ICompileTreeNode#getContributionCount()
	 */
	public int getContributionCount()
    {
        return fBuildResultContributions.size();
    }

    /**
     * The error and warning totals grow with every call and are never reset, not even by
     * doFetchChildren. The contribution passed in must carry its error and warning counts.
     */
    public void addCompileContribution(IBuildResultContribution buildResultContribution, ICompileContribution compileContribution)
    {
        fBuildResultContributions.add(buildResultContribution);
        fCompileContributions.add(compileContribution);

        // adds the warning and error counts in the compile contributions to this compile node
        fWarningCount += compileContribution.getWarningCount();
        fErrorCount += compileContribution.getErrorCount();
    }

    /**
	 * Method called to fetch compile node's children.
	 * 
	 * @return an array containing child nodes representing the packages
	 *          and individual source files it owns.
	 * @throws TeamRepositoryException if there is a team repository error.
	 */
    protected Object[] doFetchChildren(final IProgressMonitor monitor) throws TeamRepositoryException
    {
		// clear out current child nodes
		fChildNodeList.clear();
		// Both collections are cleared so that a repeated fetch rebuilds the children instead of
		// adding duplicate nodes or counting packages twice.
		fPackageNodeMap.clear();
    	
    	ICompileTreeNode[] children = null;

        // Iterate through all the contributions and pick up children
        for (int i = 0; i < fBuildResultContributions.size(); i++)
        {
            // get the child compile contribution
            IBuildResultContribution buildResultContribution = (IBuildResultContribution) fBuildResultContributions.get(i);
            // The same index is used for both lists, which addCompileContribution keeps aligned.
            ICompileContribution compileContribution = (ICompileContribution) fCompileContributions.get(i);
            // The stored contribution was fetched only partially, and the complete item is needed
            // for getCompilePackages. The result is not stored back, so every fetch calls the
            // repository again.
            compileContribution = fetchCompileContribution(compileContribution, monitor);
            // A contribution without classes is shown as one simple node; otherwise each of its
            // packages becomes a node.
            if (!isSimpleContribution(compileContribution)) {
                ITeamRepository teamRepository = (ITeamRepository)compileContribution.getOrigin();
                // If we have a detailed contribution, add nodes for each Package.
				List compilePackages = compileContribution.getCompilePackages();
				List fetchedCompilePackages = teamRepository.itemManager().fetchPartialItems(compilePackages, 0, PARTIAL_COMPILE_PACKAGE_PROPERTIES, monitor);
				for (Iterator iterator = fetchedCompilePackages.iterator(); iterator.hasNext();) {
					Object object = iterator.next();
					ICompilePackage compilePackage = (ICompilePackage) object;
					// Packages with the same name, even from different contributions, merge into
					// one package node.
					addCompilePackageNode(compilePackage);
                }
            } else {
		        // If simple contribution, add simple contrib node.
		        fChildNodeList.add(new SimpleCompileContributionNode(this, buildResultContribution, compileContribution));
			}
        }

        // add in the package nodes
        fChildNodeList.addAll(fPackageNodeMap.values());

        // Get a array of the child nodes
		children = (ICompileTreeNode[])fChildNodeList.toArray(new ICompileTreeNode[fChildNodeList.size()]);

        // Simple contribution nodes come first, followed by the package nodes in Hashtable order,
        // which is unspecified.
        return (Object[])children;

    }

    /**
     * The contribution's origin must be an ITeamRepository; the complete item is fetched from that
     * repository.
     */
    protected ICompileContribution fetchCompileContribution(ICompileContribution compileContribution, IProgressMonitor monitor) throws TeamRepositoryException {
    	ITeamRepository teamRepository = (ITeamRepository)compileContribution.getOrigin();
        // Calling itemManger.fetchCompleteItem(..) to pick up a complete version of compile contribution.
        return (ICompileContribution) teamRepository.itemManager().fetchCompleteItem(compileContribution, 0, monitor);
	}

	/* (non-Javadoc)
    * @see com.ibm.team.build.internal.ui.editors.result.AbstractBuildTreeNode#logException(com.ibm.team.repository.common.TeamRepositoryException)
    */
    protected void logException(TeamRepositoryException exception)
    {
        BuildUIPlugin.log(exception);
    }

    /**
	 * See if we are dealing with simple contributions, if there are no class
	 * count it means we are dealing with simple reply.
	 * 
	 * @param compileContribution
	 * 			 the compile contribution to check
	 * @return true if we are only dealing with simple contributions, otherwise
	 *         returns false.
	 */
    private boolean isSimpleContribution(ICompileContribution compileContribution)
    {
        // A class count of zero marks a simple contribution even when it reports errors or
        // warnings.
        if (compileContribution.getClassCount() == 0) {
        	return true;
        }
		return false;
    }

    /**
     * Add a compile package node contained by this compile component node.
     * 
     * @param compilePackage the compile package to be added to the child nodes
     */
    private void addCompilePackageNode(ICompilePackage compilePackage)
    {
        // get the compile package name and attempt to locate an existing compile package node with that name
        String packageName = compilePackage.getPackageName();
        CompilePackageNode node = (CompilePackageNode)fPackageNodeMap.get(packageName);

        // create a new compile package node if not found
        if (node == null)
        {
            // The package type is taken from the first package seen with this name; later packages
            // with that name only add to the existing node.
            node = new CompilePackageNode(this, packageName, compilePackage.getPackageType());
            fPackageNodeMap.put(packageName, node);
        }

        // add the compile package now
        node.addCompilePackage(compilePackage);
    }

	public Image getColumnImage(int columnIndex) {
		if (columnIndex == 0) {
			// Only column 0 has an image. Its status overlay shows error when there are any
			// errors, otherwise warning when there are any warnings, otherwise OK.
			Image image = BuildUIPlugin.getImage("icons/obj16/component_obj.gif"); //$NON-NLS-1$
			BuildStatus status = BuildStatus.OK;
			if (fErrorCount > 0) {
				status = BuildStatus.ERROR;
			} else if (fWarningCount > 0) {
				status = BuildStatus.WARNING;
			}
			return BuildCompositeImageRegistry.getImage(image, status, false);
		}
		return null;
	}

	/**
	 * Column 0 shows the name, column 1 the error count and column 2 the warning count; any other
	 * column has no text.
	 */
	public String getColumnText(int columnIndex) {
		switch (columnIndex) {
			case 0:
				return fComponentName;
			case 1:
				return Integer.toString(fErrorCount);
			case 2:
				return Integer.toString(fWarningCount);
			default:
				return null;
		}
	}

	/**
	 * Only the two count columns have a numeric value; every other column gives 0.
	 */
	public int getColumnAsInt(int columnIndex) {
		switch (columnIndex) {
		case 1:
			return fErrorCount;
		case 2:
			return fWarningCount;
		default:
			return 0;
		}
	}

	public boolean hasProblems() {
		if (fErrorCount > 0 || fWarningCount > 0) {
			return true;
		}
		return false;
	}

	public String getNodeName() {
		return fComponentName;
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
