package com.ibm.team.build.internal.java.ui.editors.result.compile;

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
 * This is the root node of the Compile results tree. It is provided a list of IBuildResultContribution which have an extended contribution
 * of type ICompileContribution. From these contributions, the number of errors, warnings and class files with packages is determined. This
 * information will be used to build the tree.
 */
public class CompileBuildResultNode extends AbstractCompileTreeNode {
       
    private IBuildResultContribution[] fBuildResultContributions;
    /**
     * One child per distinct component name, keyed by that name; contributions without a name are
     * grouped under the empty string.
     */
    private Hashtable<String, CompileComponentNode> fComponentNodeMap = new Hashtable<String, CompileComponentNode>();   
    
    /**
     * Only these properties are fetched for the root's contributions, so the component nodes'
     * error and warning totals depend on the two count properties being here.
     */
    private static final List PARTIAL_COMPILE_CONTRIBUTION_PROPERTIES = new LinkedList();
    static {
        PARTIAL_COMPILE_CONTRIBUTION_PROPERTIES.add(ICompileContribution.PROPERTY_ERRORS);
        PARTIAL_COMPILE_CONTRIBUTION_PROPERTIES.add(ICompileContribution.PROPERTY_WARNINGS);
        PARTIAL_COMPILE_CONTRIBUTION_PROPERTIES.add(ICompileContribution.PROPERTY_ERROR_COUNT);
        PARTIAL_COMPILE_CONTRIBUTION_PROPERTIES.add(ICompileContribution.PROPERTY_WARNING_COUNT);
        PARTIAL_COMPILE_CONTRIBUTION_PROPERTIES.add(ICompileContribution.PROPERTY_CLASS_COUNT);        
    }
    
    public CompileBuildResultNode (IBuildResultContribution[] buildResultContributions) {
        // this node is the root node of the CompileTreeNodes and therefore has no parent
        super(null);
        ValidationHelper.validateNotNull("buildResultContributions", buildResultContributions); //$NON-NLS-1$
        this.fBuildResultContributions = buildResultContributions;     
    }
    
    @Override
    public boolean hasChildren() {
        // Always reports children so the tree offers to expand; doFetchChildren still returns null
        // when there are no contributions.
        return true;
    }

    @Override
    protected Object[] doFetchChildren(IProgressMonitor monitor) throws TeamRepositoryException {
        ICompileTreeNode[] children = null;

        // without contributions there are no children
        if (fBuildResultContributions.length > 0) {
            // The fetched list is paired with fBuildResultContributions by index, so it must keep
            // the same length and order as the handles.
            List<ICompileContribution> compileContributions = fetchCompileContributions(fBuildResultContributions, monitor);
            // create CompileComponentNode children containing corresponding CompileContributions
            createComponentNodeChildren(fBuildResultContributions, compileContributions);
            /**
             * Roll up tree element levels for simple configurations:
             * 
             * If there is a single (unnamed) compile contribution, roll up the single component node.
             */    
            if (fComponentNodeMap.size()==1) {
                Enumeration componentNames = fComponentNodeMap.keys();
                String componentName = (String) componentNames.nextElement();
                // check if the single component node (sole contribution) is unnamed; 
                // if not, add the component (named child) to the list of children
                if (componentName.length()==0) { // empty component name
                    // fetch the children for the component node that will be rolled up, to create (roll up grandchildren).
                    CompileComponentNode node = fComponentNodeMap.get(componentName);
                    // The rolled-up package and contribution nodes keep the hidden component node
                    // as their parent.
                    children = (ICompileTreeNode[]) node.fetchChildren(monitor); // CompileComponentNode.fetchChildren (CompilePackageNodes)
                }
            }
            // Reached for one named component or several components; their order follows Hashtable
            // iteration, not contribution order.
            if (children==null) {
                children = (ICompileTreeNode[]) fComponentNodeMap.values().toArray(new ICompileTreeNode[fComponentNodeMap.size()]);    
            }            
        }
        // Null when there are no contributions.
        return children; 
        
    }

    /**
     * The root carries no row data of its own; names, counts and problem flags live in the
     * component nodes.
     */
    @Override
    public Image getColumnImage(int columnIndex) {
        return null;
    }

    @Override
    public String getColumnText(int columnIndex) {
        return null;
    }

    @Override
    public Long getColumnAsLong(int columnIndex) {
        return null;
    }

    @Override
    protected void logException(TeamRepositoryException e) {
        BuildUIPlugin.log(e);        
    }

    @Override
    public boolean hasProblems() {
        return false;
    }

    @Override
    public String getNodeName() {
        return null;
    }

    @Override
    public boolean hasWarnings() {
        return false;
    }

    @Override
    public boolean hasErrors() {
        return false;
    }
    
    /**
     * Pairs buildResultContributions[i] with compileContributions.get(i); two contributions with
     * the same name share one component node and add to its counts.
     */
    private void createComponentNodeChildren(IBuildResultContribution[] buildResultContributions, List<ICompileContribution> compileContributions) {
        // add CompileComponentNode children according to the existence of component names
        for (int i = 0; i < buildResultContributions.length; i++) {
            String componentName = buildResultContributions[i].getComponentName();
            if (componentName == null) {
                componentName = ""; //$NON-NLS-1$
            }                
            CompileComponentNode componentNode = (CompileComponentNode) fComponentNodeMap.get(componentName);
            if (componentNode == null) { // create component node containing corresponding COMPILE CONTRIBUTION
                componentNode = new CompileComponentNode(this, componentName);
                fComponentNodeMap.put(componentName, componentNode);
            }
            componentNode.addCompileContribution(buildResultContributions[i], compileContributions.get(i));
        }
    }
    
    @SuppressWarnings("unchecked")
    private List<ICompileContribution> fetchCompileContributions(IBuildResultContribution[] buildResultContributions, IProgressMonitor monitor) throws TeamRepositoryException {
        List<ICompileContribution> contributions = new ArrayList<ICompileContribution>(); 
        List<ICompileContributionHandle> compileHandles = new ArrayList<ICompileContributionHandle>();            
        for (IBuildResultContribution resultContribution : buildResultContributions) {
            // Every extended contribution must be a compile contribution handle, or this cast
            // throws ClassCastException.
            compileHandles.add((ICompileContributionHandle)resultContribution.getExtendedContribution());
        }            
        // The repository comes from the first contribution only, so the array must not be empty
        // and all contributions are fetched from that one repository.
        ITeamRepository teamRepository = (ITeamRepository) buildResultContributions[0].getExtendedContribution().getOrigin();    
        contributions.addAll(teamRepository.itemManager().fetchPartialItems(compileHandles, 0, PARTIAL_COMPILE_CONTRIBUTION_PROPERTIES, monitor));        
        return contributions;
    }
    
}
