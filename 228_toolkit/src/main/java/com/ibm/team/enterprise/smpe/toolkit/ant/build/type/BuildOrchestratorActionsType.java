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
import com.ibm.team.enterprise.smpe.common.IOrchestratorAction;
import com.ibm.team.enterprise.smpe.internal.common.OrchestratorAction;
import com.ibm.team.enterprise.smpe.toolkit.internal.build.nls.Messages;
import com.ibm.team.enterprise.smpe.toolkit.internal.build.util.IBuildOrchestratorType;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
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
 * This type processes the build definition attribute: "team.enterprise.smpe.build.orchestrator.actions".
 * Note: The "ds" argument types are currently not supported, it must be a valid data set "definition".
 * 
 * <b>FOR INTERNAL USE ONLY!</b>
 */
public class BuildOrchestratorActionsType extends DataType
									      implements IBuildOrchestratorType {

    // Constants - Property name suffix
    private static final String Property_arg1_DsName = "arg1.DsName" ; //$NON-NLS-1$
    private static final String Property_arg2_DsName = "arg2.DsName" ; //$NON-NLS-1$
    private static final String Property_type = "type" ; //$NON-NLS-1$

    // Fields
	private IDebugger dbg ;
	private final String simpleName = this.getClass().getSimpleName();
	private final Project project ;
	private String prefix ;
	private String property ;
	private boolean fetch ;
	private boolean postBuild ;
	private boolean preBuild ;

    /**
     * Constructor
     * 
     * @param project
     *            Ant project instance.
     */
    public BuildOrchestratorActionsType( Project project ) {

        // setDebugger must be called before any setter, process or validate, since each of them
        // dereferences dbg without a null check.
        this.project = project ;
    }
    
    /**
     * Get list of action items in configuration properties.
     * 
     * @return List of <b>IOrchestratorAction</b> instances.
     * @throws TeamRepositoryException
     */
    private final List<IOrchestratorAction> getActionItems(ITeamRepository repository, IProcessAreaHandle processAreaHandle, IBuildDefinition buildDefinition, IProgressMonitor monitor)
    throws TeamRepositoryException {

    	final String I = (new MethodName() {}).getName();

		if (dbg.isFlow()) {Debug.enter(dbg, new String[] {simpleName, I}) ;}
		
    	// Stays empty when the configuration element or the actions property is missing, so
    	// process then sets the parent property to the empty string.
    	List<IOrchestratorAction> result = new ArrayList<IOrchestratorAction>();
    	
    	// The "build orchestrator" configuration element.
    	IBuildConfigurationElement element = buildDefinition.getConfigurationElement("com.ibm.team.enterprise.smpe.common.build.IBuildOrchestratorConfigurationElement"); //$NON-NLS-1$
    	// The "actions" property.
    	if (element != null) {
	    	IConfigurationProperty property = element.getConfigurationProperty("team.enterprise.smpe.build.orchestrator.actions"); //$NON-NLS-1$
	    	if (property != null) {
	    		JSONArray jsonArray = null;
		    	// A single fetch helper is shared by every action in the list.
		    	BuildItemFetch fetch = new BuildItemFetch(repository,processAreaHandle,null,true);
	    		try {
					// The property value must parse as a JSON array. A read failure is rethrown as
					// TeamRepositoryException naming the property.
					jsonArray = JSONArray.parse(new StringReader(property.getValue()));
				} catch(IOException e) {
					throw new TeamRepositoryException(NLS.bind(Messages.BOR_INVALID_PROPERTY, "team.enterprise.smpe.build.orchestrator.actions")); //$NON-NLS-1$
				}
	    		// Walk through list.
		    	for(Object jsonObject : jsonArray) {
					if (dbg.isDebug()) {Debug.debug(dbg, new String[] {simpleName, I, "item", jsonObject.toString()});} //$NON-NLS-1$
		    		// Each array element must be a JSON object, otherwise this cast throws
		    		// ClassCastException.
		    		result.add(new OrchestratorAction((JSONObject) jsonObject, (IFetchItem) fetch));
		    	}
	    	}
    	}
    	
		if (dbg.isFlow()) {Debug.leave(dbg, new String[] {simpleName, I, LogString.valueOf(result)}) ;}
		
    	return result;
    }

    /**
     * Determine if the action specified is applicable (based on Fetch/PreBuild/PostBuild)
     * 
     * @param action
     *            {@link IOrchestratorAction} instance
     */
	private final boolean isSpecified(IOrchestratorAction action) {
		
		// An action counts as active when any phase enabled on this type is also enabled on the
		// action. With all three flags false, no action is active and nothing is emitted.
		if ((isFetch() && action.isFetch())||(isPostBuild()&&action.isPostBuild())||(isPreBuild()&&action.isPreBuild()))  {
			return true;
		} else {
			return false;
	    }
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
	 * Specifies that the actions that are <b>fetch</b> enabled should be processed.
	 * 
	 * @return <b>true</b> the items that are <b>fetch</b> enabled should be processed.
	 */
    public final boolean getFetch() {
    	
    	return fetch ;
    }

	/**
	 * Specifies that the actions that are <b>fetch</b> enabled should be processed.
	 * 
	 * @return <b>true</b> the items that are <b>fetch</b> enabled should be processed.
	 */
    public final boolean isFetch() {
    	
    	return fetch ;
    }

    /**
     * Specifies that the items should be processed for <b>Fetch</b>.
     * 
     * @param fetch
     *            <b>true</b> the items should be processed for <b>Fetch</b>.
     */
    public final void setFetch( boolean fetch ) {
    	
		this.fetch = fetch ;

		if (dbg.isFlow()) {Debug.inout(dbg, new String[] {simpleName, (new MethodName() {}).getName(), LogString.valueOf(fetch)}) ;}
    }

	/**
	 * Specifies that the actions that are <b>postBuild</b> enabled should be processed.
	 * 
	 * @return <b>true</b> the items that are <b>postBuild</b> enabled should be processed.
	 */
    public final boolean getPostBuild() {
    	
    	return postBuild ;
    }

	/**
	 * Specifies that the actions that are <b>postBuild</b> enabled should be processed.
	 * 
	 * @return <b>true</b> the items that are <b>postBuild</b> enabled should be processed.
	 */
    public final boolean isPostBuild() {
    	
    	return postBuild ;
    }

    /**
     * Specifies that the items should be processed for <b>Post Build</b>.
     * 
     * @param postBuild
     *            <b>true</b> the items should be processed for <b>Post Build</b>.
     */
    public final void setPostBuild( boolean postBuild ) {
    	
		this.postBuild = postBuild ;

		if (dbg.isFlow()) {Debug.inout(dbg, new String[] {simpleName, (new MethodName() {}).getName(), LogString.valueOf(postBuild)}) ;}
    }

	/**
	 * Specifies that the actions that are <b>preBuild</b> enabled should be processed.
	 * 
	 * @return <b>true</b> the items that are <b>preBuild</b> enabled should be processed.
	 */
    public final boolean getPreBuild() {
    	
    	return preBuild ;
    }

	/**
	 * Specifies that the actions that are <b>preBuild</b> enabled should be processed.
	 * 
	 * @return <b>true</b> the items that are <b>preBuild</b> enabled should be processed.
	 */
    public final boolean isPreBuild() {
    	
    	return preBuild ;
    }

    /**
     * Specifies that the items should be processed for <b>Pre Build</b>.
     * 
     * @param preBuild
     *            <b>true</b> the items should be processed for <b>Pre Build</b>.
     */
    public final void setPreBuild( boolean preBuild ) {
    	
		this.preBuild = preBuild ;

		if (dbg.isFlow()) {Debug.inout(dbg, new String[] {simpleName, (new MethodName() {}).getName(), LogString.valueOf(preBuild)}) ;}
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
        // The index counts only active items, so indexes run 1..n with no gaps even when items are
        // skipped.
        int i = 0 ;
        int L = 0 ;
        final StringBuilder pv = new StringBuilder();
		// The separator is empty before the first index and a comma after it, so three active
		// items give the parent property "1,2,3". With no active item the parent property is set
		// to the empty string.
		String pvs = "" ;
        
    	// Walk through the items.
    	List<IOrchestratorAction> items = getActionItems(repository, processAreaHandle, buildDefinition, monitor);
		for(IOrchestratorAction item : items) {
			// If debugging active, display the active status.
			if (dbg.isDebug()) {Debug.debug(dbg, new String[] {simpleName, I, "action", LogString.valueOf(item.getAction()), "active", LogString.valueOf(isSpecified(item))});} //$NON-NLS-1$ //$NON-NLS-2$
			// If the action is set and it is "active".
			if ((item.getAction()!=null)&&isSpecified(item)) {
				// Increment index value.
				i++ ;
				// Truncate StringBuilder to the prefix point.
				sb.setLength(0);
				// The prefix is used exactly as given, with no separator added. For example,
				// prefix "act." and the second active item give "act.2.type", "act.2.arg1.DsName"
				// and "act.2.arg2.DsName".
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
				sb.append(Property_type);
				// The type value is the action's toString form, the same value the switches below
				// test.
				project.setProperty(sb.toString(), item.getAction().toString());
				// Action specific arguments.
				switch (item.getAction()) {
					case COPY: {
						// COPY needs both arguments to be data set definitions. Any other argument
						// type throws ClassCastException here, and a null argument throws
						// NullPointerException at getDsName.
						final IDataSetDefinition DS = (IDataSetDefinition)item.getArgument1();
						sb.setLength(L);
						sb.append(Property_arg1_DsName);
						project.setProperty(sb.toString(), DS.getDsName());
						break ;
					}
					default: {
						break;
					}
				}
				// Only COPY writes a second argument. Every other action gets just its type
				// property.
				switch (item.getAction()) {
					case COPY: {
						final IDataSetDefinition DS = (IDataSetDefinition)item.getArgument2();
						sb.setLength(L);
						sb.append(Property_arg2_DsName);
						project.setProperty(sb.toString(), DS.getDsName());
						break ;
					}
					default: {
						break;
					}
				}
			}
		}
        // Set parent property.
		project.setProperty(property, pv.toString());		
		
		// Logs how many actions were emitted, which equals the last index used.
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
