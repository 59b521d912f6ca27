package com.ibm.team.enterprise.smpe.toolkit.ant.build.type;

import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.extensions.common.IFetchItem;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.build.extensions.client.BuildItemFetch;
import com.ibm.team.enterprise.smpe.common.IOrchestratorBuild;
import com.ibm.team.enterprise.smpe.internal.common.OrchestratorBuild;
import com.ibm.team.enterprise.smpe.toolkit.internal.build.nls.Messages;
import com.ibm.team.enterprise.smpe.toolkit.internal.build.util.IBuildOrchestratorType;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This type processes the build definition attribute: "team.enterprise.smpe.build.orchestrator.builds".
 * It generates for each "active" build item the build definition id of the item, and a comma delimited list of build definition id values that the build
 * item depends on.
 * 
 * <b>FOR INTERNAL USE ONLY!</b>
 */
public class BuildOrchestratorDependentType extends DataType
									        implements IBuildOrchestratorType {
	
    // Constants - Property name suffix
    private static final String Property_buildId = "buildId" ; //$NON-NLS-1$
    private static final String Property_dependsOn = "dependsOn" ; //$NON-NLS-1$
    private static final String Property_dependsOnDone = "dependsOn.done" ; //$NON-NLS-1$
    private static final String Property_donePrefix = "done." ; //$NON-NLS-1$

    // Fields
	private IDebugger dbg ;
	private final String simpleName = this.getClass().getSimpleName();
	private final Project project ;
	private String prefix ;
	private String property ;

    /**
     * Constructor
     * 
     * @param project
     *            Ant project instance.
     */
    public BuildOrchestratorDependentType( Project project ) {

        // setDebugger must be called before any setter, process or validate, since each of them
        // dereferences dbg without a null check.
        this.project = project ;
    }
    
    /**
     * Get list of build items in configuration properties.
     * 
     * @return List of <b>IOrchestratorBuild</b> instances.
     * @throws TeamRepositoryException
     */
    private final List<IOrchestratorBuild> getBuildItems(ITeamRepository repository, IProcessAreaHandle processAreaHandle, IBuildDefinition buildDefinition, IProgressMonitor monitor)
    throws TeamRepositoryException {

    	final String I = (new MethodName() {}).getName();

		if (dbg.isFlow()) {Debug.enter(dbg, new String[] {simpleName, I}) ;}
		
    	// Stays empty when the configuration element or the builds property is missing, which
    	// leaves the parent property empty.
    	List<IOrchestratorBuild> result = new ArrayList<IOrchestratorBuild>();
    	
    	// The "build orchestrator" configuration element.
    	IBuildConfigurationElement element = buildDefinition.getConfigurationElement("com.ibm.team.enterprise.smpe.common.build.IBuildOrchestratorConfigurationElement"); //$NON-NLS-1$
    	// The "builds" property.
    	if (element != null) {
	    	IConfigurationProperty property = element.getConfigurationProperty("team.enterprise.smpe.build.orchestrator.builds"); //$NON-NLS-1$
	    	if (property != null) {
	    		JSONArray jsonArray = null;
		    	// A single fetch helper is shared by every build item in the list.
		    	BuildItemFetch fetch = new BuildItemFetch(repository,processAreaHandle,null,true);
	    		try {
					// The property value must parse as a JSON array. A read failure is rethrown as
					// TeamRepositoryException naming the property.
					jsonArray = JSONArray.parse(new StringReader(property.getValue()));
				} catch(IOException e) {
					throw new TeamRepositoryException(NLS.bind(Messages.BOR_INVALID_PROPERTY, "team.enterprise.smpe.build.orchestrator.builds")); //$NON-NLS-1$
				}
	    		// Walk through list.
		    	for(Object jsonObject : jsonArray) {
					if (dbg.isDebug()) {Debug.debug(dbg, new String[] {simpleName, I, "item", jsonObject.toString()});} //$NON-NLS-1$
		    		// Each array element must be a JSON object, otherwise this cast throws
		    		// ClassCastException.
		    		result.add(new OrchestratorBuild((JSONObject) jsonObject, (IFetchItem) fetch));
		    	}
	    	}
    	}
    	
		if (dbg.isFlow()) {Debug.leave(dbg, new String[] {simpleName, I, LogString.valueOf(result)}) ;}
		
    	return result;
    }

    /**
     * Set debugger object.
     * 
     * @param dbg
     *            Debug object.
     */
	public final void setDebugger(IDebugger dbg) {
		
		this.dbg = dbg ;
	}
	
    /**
     * (non-Javadoc)
     * 
     * @see com.ibm.team.enterprise.smpe.toolkit.internal.build.util.IBuildOrchestratorType#getPrefix()
     */
	@Override
	public final String getPrefix() {
		
		return prefix ;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.enterprise.smpe.toolkit.internal.build.util.IBuildOrchestratorType#setPrefix(java.lang.String)
	 */
	@Override
	public final void setPrefix(String prefix) {
		
		this.prefix = prefix ;
		
		if (dbg.isFlow()) {Debug.inout(dbg, new String[] {simpleName, (new MethodName() {}).getName(), LogString.valueOf(prefix)}) ;}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.enterprise.smpe.toolkit.internal.build.util.IBuildOrchestratorType#getProperty()
	 */
	@Override
	public final String getProperty() {
		
		return property ;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.enterprise.smpe.toolkit.internal.build.util.IBuildOrchestratorType#setProperty(java.lang.String)
	 */
	@Override
	public final void setProperty(String property) {
		
		this.property = property ;
		
		if (dbg.isFlow()) {Debug.inout(dbg, new String[] {simpleName, (new MethodName() {}).getName(), LogString.valueOf(property)}) ;}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.enterprise.smpe.toolkit.internal.build.util.IBuildOrchestratorType#process(com.ibm.team.repository.client.ITeamRepository, com.ibm.team.process.common.IProcessAreaHandle, com.ibm.team.build.common.model.IBuildDefinition, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public final void process( ITeamRepository repository, IProcessAreaHandle processAreaHandle, IBuildDefinition buildDefinition, IProgressMonitor monitor )
	throws TeamRepositoryException {
		
    	final String I = (new MethodName() {}).getName();

		if (dbg.isFlow()) {Debug.enter(dbg, new String[] {simpleName, I}) ;}

		// Prepare parent property.
        final StringBuilder sb = new StringBuilder();
        int i = 0 ;
        int L = 0 ;
        final StringBuilder pv = new StringBuilder();
		// The separator is empty before the first index and a comma after it, so two qualifying
		// items give the parent property "1,2". With none, the parent property is set to the empty
		// string.
		String pvs = "" ;
        
    	// Walk through the items.
    	List<IOrchestratorBuild> items = getBuildItems(repository, processAreaHandle, buildDefinition, monitor);
		// An item gets an index only when it is dependent, enabled and has a build definition.
		// Other items are skipped without using an index, so indexes stay 1..n with no gaps.
		for(IOrchestratorBuild item : items) {
			// If debugging active, display the dependent status.
			if (dbg.isDebug()) {Debug.debug(dbg, new String[] {simpleName, I, "item", LogString.valueOf(item.getBuildDefinition()), "active", LogString.valueOf(item.isDependent()&&item.isEnabled())});} //$NON-NLS-1$ //$NON-NLS-2$
			// If the item is enabled and it is dependent.
			if (item.isDependent()&&item.isEnabled()) {
				// If valid build item.
				if (item.hasBuildDefinition()) {
					// Increment index value.
					i++ ;
					// Truncate StringBuilder to the prefix point.
					sb.setLength(0);
					// The prefix is used exactly as given. For example, prefix "bld." and the
					// first qualifying item give "bld.1.buildId", "bld.1.dependsOn" and
					// "bld.1.dependsOn.done".
					sb.append(prefix);
					// Add index part to the StringBuilder ...
					sb.append(Integer.toString(i));
					sb.append(".");
					// Capture the new prefix length.
					L = sb.length();
					// Save value to parent property.
			        pv.append(pvs);
			        pv.append(Integer.toString(i));
			        pvs=",";
			        // Create the required properties.
					sb.setLength(L);
					sb.append(Property_buildId);
					project.setProperty(sb.toString(), item.getBuildDefinitionId());
					// With no dependencies, both dependsOn properties are still set, to the empty
					// string.
					StringBuilder dependsOn = new StringBuilder();
					String comma="";
					for(IBuildDefinition dep : item.getDependsOn()) {
						dependsOn.append(comma);
						dependsOn.append(dep.getId());
						comma=",";
					}
					// Cut back to the per-item stem before each suffix so property names never
					// stack.
					sb.setLength(L);
					sb.append(Property_dependsOn);
					project.setProperty(sb.toString(), dependsOn.toString());
					StringBuilder dependsOnDone = new StringBuilder();
					comma="";
					for(IBuildDefinition dep : item.getDependsOn()) {
						dependsOnDone.append(comma);
						// Each dependency id gets the "done." prefix. For example, dependencies
						// "A" and "B" give dependsOn "A,B" and dependsOn.done "done.A,done.B", in
						// the same order.
						dependsOnDone.append(Property_donePrefix);
						dependsOnDone.append(dep.getId());
						comma=",";
					}
					sb.setLength(L);
					sb.append(Property_dependsOnDone);
					project.setProperty(sb.toString(), dependsOnDone.toString());
				}
			}
		}
        // Set parent property.
		project.setProperty(property, pv.toString());		
		
		// Logs how many build items were emitted, which equals the last index used.
		if (dbg.isFlow()) {Debug.leave(dbg, new String[] {simpleName, I, LogString.valueOf(i)}) ;}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.enterprise.smpe.toolkit.internal.build.util.IBuildOrchestratorType#validate()
	 */
	@Override
	public final void validate()
	throws TeamRepositoryException {
		
		if (dbg.isFlow()) {Debug.enter(dbg, new String[] {simpleName, (new MethodName() {}).getName()}) ;}

		// Validate required property values.
		if (!Verification.isNonBlank(prefix)) {
			// Both prefix and property must be non-blank. process does not call this method and
			// uses both values unchecked.
			throw new TeamRepositoryException(Common.COMMON_REQUIRED_PREFIX);
		}
		if (!Verification.isNonBlank(property)) {
			throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROPERTY);
		}
		
		if (dbg.isFlow()) {Debug.leave(dbg, new String[] {simpleName, (new MethodName() {}).getName()}) ;}
	}
}
