package com.ibm.team.enterprise.smpe.toolkit.ant.buildengine.type;

import com.ibm.team.build.extensions.common.IBuildEngineDataCollector;
import com.ibm.team.build.extensions.common.IBuildEngineProperty;
import com.ibm.team.build.extensions.common.IBuildEnginePropertyKindEnumeration;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.Numerics;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.buildengine.type.AbstractBuildEngineConfigType;
import com.ibm.team.enterprise.smpe.toolkit.ant.buildengine.data.CreateBuildEngineConfigBorcData;
import com.ibm.team.enterprise.smpe.toolkit.internal.buildengine.util.BuildEngineConfigurationDetailsBorc;
import com.ibm.team.repository.common.util.NLS;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.Project;

/**
 * Represents the user defined details required for the build configuration for each defined configuration property
 * Defines the reference name and value of the specified Build Orchestrator engine property.
 */
public class CreateBuildEngineConfigBorcType extends AbstractBuildEngineConfigType implements IBuildEngineProperty {

	/**
	 * Stores debugger for debug purpose.
	 */
	private IDebugger dbg;
	
	/**
	 * Stores properties rule embedded in messages.
	 */
	private static final String rule = com.ibm.team.enterprise.smpe.toolkit.internal.buildengine.nls.Messages.CBE_TYPE_BORCENGINEPROPERTY;
	
    /**
	 * Stores simple class name.
	 */
	private final String simpleName;
	
	/**
	 * Stores the Ant project reference to this task instance.
	 */
	private final Project project;
	
	/**
	 * Stores name property assigned to the property.
	 */
	private String name;

	/**
     * Stores value property assigned to the property.
     */
    private String value;
    
    /**
	 * Stores whether value property assigned to property will be overriden by default value.
	 */
	private Boolean override = false;
		
	/**
	 * Initialize instance of <code>CreateBuildEngineConfigBorcType</code> class with required project instance.
	 * @param project Ant project used to resolve property references
	 */
	public CreateBuildEngineConfigBorcType(Project project) {
		
		// dbg is still null after construction. setDebugger must be called before setName,
		// setValue, setOverride, addText or either validate method, since each of them
		// dereferences dbg.
		super();
		this.simpleName = this.getClass().getSimpleName();
		this.project = project;
	}

	/**
	 * Validates the ability to process the name attribute value exists within the list of supported naming convention
	 * @param dataCollector data collected for this task
	 * @return true if the attributes are supported naming convention or false if they are not
	 */
	public final boolean validateName( IBuildEngineDataCollector dataCollector) {

		boolean result;
		// Only a CreateBuildEngineConfigBorcData collector is accepted; any other collector type
		// fails with a ClassCastException.
		CreateBuildEngineConfigBorcData dataCollectorBorc = (CreateBuildEngineConfigBorcData) dataCollector;

		// Checks run in this order: nonblank, not a property reference, no whitespace, a known
		// name, a definable kind, a supported kind. The first failure logs its own message and
		// returns false.
		if( name != null && !name.equals("") ) {
			
			//Verify name is named appropriately
			if( !name.startsWith("${") && !name.startsWith("$${") ) {
				
				//Verify name contains no white spaces
				Pattern p = Pattern.compile("\\s");
				// Whitespace anywhere fails, such as "a b" or a trailing tab.
				Matcher m = p.matcher(name);
				if( m.find() == false ) {

					//Verify name exists within engine property specified
					if( BuildEngineConfigurationDetailsBorc.getName().contains(name) ) {

						//Verify name is valid kind enumeration
						kindEnum = BuildEngineConfigurationDetailsBorc.getKind().get(name);
						// kindEnum is assigned before the definable and supported checks, so it
						// keeps the looked-up kind even when those checks fail.
						if( !isKindNotDefinable() ) {
							
							//Verify name is a supported kind enumeration
							if( !isKindNotSupported() ) {
								
								// Only this success path records the instance. A later instance
								// with the same name replaces this one in the collector's map.
								dataCollectorBorc.getPropertySpecified().put(name, this);
								if( dbg.isDebug() ) {
						            Debug.inout(dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(name));
								}
								result = true;
							}
							else {
								//Kind NOT SUPPORTED
								dbg.log(NLS.bind( 
									com.ibm.team.enterprise.smpe.toolkit.internal.buildengine.nls.Messages.CBE_INVALID_ATTRIBUTE_NAME_NOTVALID, 
									rule,
									new Object[] {LogString.valueOf(name)}), 0);
								result = false;
							}
						}
						else {
							//Property NOT RESERVED
							dbg.log(NLS.bind( 
								com.ibm.team.enterprise.smpe.toolkit.internal.buildengine.nls.Messages.CBE_INVALID_ATTRIBUTE_NAME_NOTRSRVD, 
								rule,
								new Object[] {LogString.valueOf(name)}), 0);
							result = false;
						}
					}
					else {
						//Property NOT FOUND
						dbg.log(NLS.bind( 
							com.ibm.team.enterprise.smpe.toolkit.internal.buildengine.nls.Messages.CBE_INVALID_ATTRIBUTE_NAME_NOTFOUND, 
							rule,
							new Object[] {LogString.valueOf(name)}), 0);
						result = false;
					}
				}
				else {
					//Property WHITESPACE
					dbg.log(NLS.bind( 
						com.ibm.team.enterprise.smpe.toolkit.internal.buildengine.nls.Messages.CBE_INVALID_ATTRIBUTE_NAME_WHITESPC, 
						rule,
						new Object[] {LogString.valueOf(name)}), 0);
					result = false;
				}
			}
			else {
				//Name is a property reference
				dbg.log(NLS.bind( 
					com.ibm.team.enterprise.smpe.toolkit.internal.buildengine.nls.Messages.CBE_INVALID_ATTRIBUTE_NAME_PROPERTY, 
					rule,
					new Object[] {LogString.valueOf(name)}), 0);
				result = false;
			}
		}
		else {
			//Property IS EMPTY
			dbg.log(NLS.bind( 
				com.ibm.team.enterprise.smpe.toolkit.internal.buildengine.nls.Messages.CBE_INVALID_ATTRIBUTE_NAME_NONBLANK, 
				rule,
				new Object[] {}), 0);
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Validates the ability to process the value attribute value for this property
	 * @param dataCollector data collected for this task
	 * @return true if the attributes are valid or false if they are not
	 */
	public final boolean validateValue(IBuildEngineDataCollector dataCollector) {
		
		boolean result;
		// Only null is rejected outright. The boolean and integer checks are exclusive branches,
		// and any other kind accepts any non-null value.
		if( value != null ) {
			
			//Boolean values must be valid
			if( isKindBoolean() && Verification.isTrueFalseEmpty(value) == false ){
				
				//Property NOT BOOLEAN
				dbg.log(NLS.bind( 
					com.ibm.team.enterprise.smpe.toolkit.internal.buildengine.nls.Messages.CBE_INVALID_ATTRIBUTE_VALUE_NOTBOOLEAN, 
					rule,
					new Object[] {LogString.valueOf(name), LogString.valueOf(value)}), 0);
				result = false;
			}
			else {
				//Integer values must be numeric string
				if( isKindInteger() && Numerics.isInteger(value) == false ) {
					
					//Property NOT INTEGER
					dbg.log(NLS.bind( 
						com.ibm.team.enterprise.smpe.toolkit.internal.buildengine.nls.Messages.CBE_INVALID_ATTRIBUTE_VALUE_NOTINTEGER, 
						rule,
						new Object[] {LogString.valueOf(name), LogString.valueOf(value)}), 0);
					result = false;
				}
				else {
					
					//Rule success
					if( dbg.isDebug() ) {
			            Debug.inout(dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(name));
					}
					result = true;
				}
			}
		}
		else {
			
			//Property NOT NULL
			dbg.log(NLS.bind( 
				com.ibm.team.enterprise.smpe.toolkit.internal.buildengine.nls.Messages.CBE_INVALID_ATTRIBUTE_VALUE_NONNULL, 
				rule,
				new Object[] {LogString.valueOf(name)}), 0);
			result = false;
		}
		
		return result;
	}

	/**
	 * Returns kind enumeration
	 * @return kind enumeration
	 */
	public final IBuildEnginePropertyKindEnumeration.Kind getKindEnum() {
		
		return kindEnum;
	}
	
	/**
	 * Returns alias of the property being defined.
	 * @return alias of the property being defined.
	 */
	public final String getAlias() {
		
		return BuildEngineConfigurationDetailsBorc.getAlias().get(name);
	}
	
	/**
     * Returns default value of the property being defined.
     * @return default value of the property being defined.
     */
    public final String getDefault() {
    	
    	return BuildEngineConfigurationDetailsBorc.getDefaults().get(name);
    }
    
    /**
     * Returns element identifier of property being defined.
     * @return element identifier of property being defined.
     */
    public final String getElement() {
    	
    	return BuildEngineConfigurationDetailsBorc.getElement().get(name);
    }
    
    /**
     * Returns kind enumeration of property being defined.
     * @return kind enumeration of property being defined.
     */
    public final String getKind() {
    	
    	// The looked-up kind is dereferenced directly, so a name with no entry in the kind map
    	// fails here instead of returning null.
    	return BuildEngineConfigurationDetailsBorc.getKind().get(name).getKind(null);
    }
    
	/**
	 * Returns element id of property being defined.
	 * @return element id of property being defined.
	 */
	public final String getElementId() {
	
		// This must match the element item's elementId constant.
		return "com.ibm.team.enterprise.smpe.common.build.IBuildOrchestratorEngineConfigElement";
	}
	
	/**
	 * Returns visibility of property being defined.
	 * @return visibility of property being defined.
	 */
	public final Boolean isVisible() {
		
		return BuildEngineConfigurationDetailsBorc.getVisible().get(name);
	}
	
	/**
     * Returns include value associated with property being defined.
     * @return include value associated with property being defined.
     */
    public final Boolean isInclude() {
		
    	return BuildEngineConfigurationDetailsBorc.getInclude().get(name);
	}
	
    /**
     * Returns override value associated with property being defined.
     * @return override value associated with property being defined.
     */
    public final Boolean isOverride() {
		
		// isOverride and getOverride return the same field, which starts as false.
		return override;
	}
    
    /**
     * Stores the debugger for this instance.
     * @param dbg instance for debug purposes
     */
	public final void setDebugger(IDebugger dbg) {
		
		// The debugger is kept both in the superclass and here; this class's own logging uses the
		// local copy.
		super.setDebugger(dbg);
		this.dbg = dbg;
	}

	/**
	 * Returns name property assigned to this type instance
	 * @return name of specified property
	 */
	public final String getName() {
		
        return name;
    }

    /**
     * Stores name property assigned to this type instance
     * @param name of specified property
     */
    public final void setName(String name) {
    	
        this.name = name;
	        if( dbg.isFlow() ) {
	            Debug.inout(dbg, simpleName, new MethodName() {}.getName(), this.name);
    	}
    }
    
    /**
     * Returns value property assigned to this type instance
     * @return value of specified property
     */
    public final String getValue() {
    	
        return value;
    }

    /**
     * Stores value property assigned to this type instance
     * @param value of specified property
     */
    public final void setValue(String value)    {
    	
    	// The value is stored as given. Attribute values arrive from Ant with property references
    	// already expanded.
    	this.value = value;
        if( dbg.isFlow() ) {
            Debug.inout(dbg, simpleName, new MethodName() {}.getName(), this.value);
        }
    }
	
	/**
	 * Returns override property assigned to this type instance
	 * @return override property value
	 */
	public final Boolean getOverride() {
			 	
		return this.override;
	}

	/**
	 * Stores override property assigned to this type instance
	 * @param override property value
	 */
	public final void setOverride(Boolean override) {
		
	    this.override = override;
	    if( dbg.isFlow() ) {
	        Debug.inout(dbg, simpleName, new MethodName() {}.getName(), Boolean.toString(this.override));
	    }
	}

	/**
	 * Adds character data text to the data type instance
	 * @param text character data to be added
	 */
	public void addText(String text) {
		 
		// Each call replaces the value instead of appending to it, so nested text overrides an
		// earlier value attribute. Ant property references are expanded against the project, so
		// "${x}" becomes the value of x.
		this.value = project.replaceProperties(text);
		if( dbg.isFlow() ) {
            Debug.inout(dbg, simpleName, new MethodName() {}.getName(),  this.value);
		}
	}
}
