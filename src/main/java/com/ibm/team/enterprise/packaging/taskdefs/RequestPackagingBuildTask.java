package com.ibm.team.enterprise.packaging.taskdefs;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.automation.common.util.PropertyParser;
import com.ibm.team.enterprise.automation.taskdefs.AbstractRequestBuildTask;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.HashMap;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.osgi.util.NLS;

/**
 * This class contains the custom task implementation for the
 * {@link RequestPackagingBuildTask} Ant task. This is used to add a build
 * request to the list of build requests that are executed by the build engine.
 */
public final class RequestPackagingBuildTask extends AbstractRequestBuildTask {

    // The Ant task name
    public static final String TASK_NAME = "RequestPackagingBuildTask"; //$NON-NLS-1$

    /**
     * The name of the property that holds the UUID of the package definition.
     */
    public static final String PACKAGE_DEFINITION_UUID_PROPERTY = "team.deploy.packageDefinitionUUID";

    /**
     * Defines the type of the package.
     * Valid values: shiplist and workitem
     */
    public static final String PACKAGE_TYPE_ATTRIBUTE = "packageType";

    /**
     * The value of the attribute: {@value #PACKAGE_TYPE_ATTRIBUTE} that
     * indicates that a shiplist is requested. This is the default type.
     */
    public static final String PACKAGE_TYPE_SHIPLIST_VALUE = "shiplist"; //$NON-NLS-1$

    /**
     * The value of the attribute: {@value #PACKAGE_TYPE_ATTRIBUTE} that
     * indicates that work items are used to determine the deliverables to be
     * packaged.
     */
    public static final String PACKAGE_TYPE_WORKITEM_VALUE = "workitem"; //$NON-NLS-1$

    /**
     * The name of the owning package property. The value is TRUE.
     */
    public static final String PACKAGE_TYPE_WORKITEM_PROPERTY  = "team.package.common.workitem.option";

    /**
     * The ant attribute that server as input to derive a package request. It
     * contains a list of work item UUIDs that separated by semicolons.
     */
    public static final String PACKAGE_WORKITEMS_UUID_ATTRIBUTE = "packageWorkItemUUIDs"; //$NON-NLS-1$

    /* 
     * The ant attribute that server as input to derive a package request. 
     * It contains a list of work item numbers.
     */
    public static final String PACKAGE_WORKITEMS_STRING_ATTRIBUTE = "packageWorkItems"; //$NON-NLS-1$

    /**
     * The ant attribute packageImpacted.
     */
    public static final String PACKAGE_WORKITEMS_IMPACTED_ATTRIBUTE = "packageImpacted";
    
    /**
     * The owning packageImpacted property.
     */
    public static final String PACKAGE_WORKITEMS_IMPACTED_PROPERTY = "team.enterprise.packaging.includeImpactedObjects";

    /**
     * The ant attribute packageChildrenWorkitems.
     */
    public static final String PACKAGE_CHILDREN_WORKITEMS_ATTRIBUTE = "packageChildrenWorkitems";

    /**
     * The owning property for package children workitems.
     */
    public static final String PACKAGE_CHILDREN_WORKITEMS_PROPERTY = "team.package.common.includeChildrenWorkitem";
   
    /**
     * The name of the owning package property. The value contains a list of all
     * work items whose deliverables should be packaged. The value is a list of
     * work item UUIDs seperated by semicolons.
     */
    public static final String PACKAGE_WORKITEMS_UUID_PROPERTY = "team.enterprise.packaging.packagedWorkitems"; //$NON-NLS-1$

    /**
     * The ant attribute that serves as input to derive a package request. The
     * value of the attribute is a time stamp in the
     * format 'yyyyMMdd-hhmmss'.
     * 
     * @see #PACKAGE_TIMESTAMP_PROPERTY
     */
    public static final String PACKAGE_TIMESTAMP_ATTRIBUTE = "timestamp"; //$NON-NLS-1$

    /**
     * The property that receives the time stamp given by the attribute
     * {@value #PACKAGE_TIMESTAMP_ATTRIBUTE}.
     * 
     * @see #PACKAGE_TIMESTAMP_ATTRIBUTE
     */
    public static final String PACKAGE_TIMESTAMP_PROPERTY = "team.package.common.packageBinariesSinceTimestamp"; //$NON-NLS-1$

    /**
     * The property determines whether an empty shiplist should be generated.
     * The value is either TRUE or FALSE.
     */
    public static final String PACKAGE_WORKITEMS_GENERATE_EMPTY_SHIPLIST = "team.package.common.generate.empty.workitem.shiplist"; //$NON-NLS-1$

    /**
     * The property value used for true.
     */
    public static final String TRUE = "true"; //$NON-NLS-1$

    /**
     * The property value used for false.
     */
    public static final String FALSE = "false"; //$NON-NLS-1$

    /**
     * The delimiter used to separate different work items contained in the list
     * of work item UUIDs. It is a semi-colon.
     */
    public static final String SEPARATOR = ";";

    /**
     * A null field means the attribute was not set in the build script.
     */
    private String fPackageDefinitionUUID = null;
    private String fPackageType = null;
    private String fPackageWorkItemString = null;
    private String fPackageWorkItemUUIDs = null;
    private String fTimestamp = null;

    private boolean fPackageTypeWorkitems = false;
    /**
     * Impacted objects are included unless the script sets packageImpacted to false.
     */
    private boolean fPackageImpacted = true;
    private boolean fPackageChildrenWorkItems = false;

   
    /**
     * Fill the antAttributes using the {@link AntAttribute} list. This method
     * is called from within {@link com.ibm.team.build.ant.task.AbstractTeamBuildTask#constructBuildRequest}
     */
    @Override
    @SuppressWarnings("unchecked")
	protected void collectAntAttributes(List antAttributes) {
        // The parent's attributes are added first, then this task's attributes.
        super.collectAntAttributes(antAttributes);

        // add properties to antAttributes list
        antAttributes
                .add(new AntAttribute(PACKAGE_TYPE_ATTRIBUTE, fPackageType, false));

        antAttributes
                .add(new AntAttribute(PACKAGE_TIMESTAMP_ATTRIBUTE, fTimestamp,
                        false));

        antAttributes
                .add(new AntAttribute(PACKAGE_WORKITEMS_UUID_ATTRIBUTE,
                        fPackageWorkItemUUIDs, false));

        // Boolean attributes are always passed, carrying their defaults when not set.
        antAttributes
          .add(new BooleanAntAttribute(PACKAGE_WORKITEMS_IMPACTED_ATTRIBUTE,
                  fPackageImpacted, false));
        antAttributes
            .add(new BooleanAntAttribute(PACKAGE_CHILDREN_WORKITEMS_ATTRIBUTE, 
                  fPackageChildrenWorkItems, false));

    }

    /**
     * @return The the private properties added to the build request. This map
     *         contains the {@value #PACKAGE_DEFINITION_UUID_PROPERTY}, the
     *         {@value #PACKAGE_TYPE_WORKITEM_PROPERTY}, and if set the
     *         {@value #PACKAGE_TIMESTAMP_PROPERTY}; with work item UUIDs it
     *         also contains {@value #PACKAGE_WORKITEMS_UUID_PROPERTY},
     *         {@value #PACKAGE_WORKITEMS_GENERATE_EMPTY_SHIPLIST}
     *         and {@value #PACKAGE_WORKITEMS_IMPACTED_PROPERTY}
     */
    @SuppressWarnings("unchecked")
	protected HashMap<String, String> getExtendedProperties() throws Exception {
    	
        // Do property resolution and override of task attributes
    	findRequiredPropertyValues();

        // Resolution above must run first: it sets the package definition UUID and may fill in the
        // work item UUIDs and normalize the timestamp.
        HashMap<String, String> antProperties = 
        	new HashMap<String, String>();

        // Add the uuid of the package definition
        antProperties.put(PACKAGE_DEFINITION_UUID_PROPERTY,
            fPackageDefinitionUUID);

        // always packaging work items type
         antProperties.put(PACKAGE_TYPE_WORKITEM_PROPERTY, 
               TRUE);

        // only add timestamp if attribute has been specified otherwise we're
        // going to inherit property defined in package definition
        if (fTimestamp != null) {
             // By now the timestamp has passed validateTimestamp; a blank value was turned into
             // null and is left out here.
             antProperties.put(PACKAGE_TIMESTAMP_PROPERTY, 
                    fTimestamp);
        }


        // add work item UUIDs if any specified
        if (fPackageWorkItemUUIDs != null) {
            // Holds either the UUIDs given in the script or those resolved from work item numbers.
            antProperties.put(PACKAGE_WORKITEMS_UUID_PROPERTY,
                    fPackageWorkItemUUIDs);
            
            // workitem-type packages never generate empty packages/shiplists
            antProperties.put(PACKAGE_WORKITEMS_GENERATE_EMPTY_SHIPLIST, FALSE);

            // add includeImpactedObjects from packageImpacted
            antProperties.put(PACKAGE_WORKITEMS_IMPACTED_PROPERTY,
                    (fPackageImpacted ? TRUE : FALSE));
        }
        
        return antProperties;
    }

    /*
     * Resolve some properties manually on this task: work items
     */
    @SuppressWarnings("unchecked")
	protected void findRequiredPropertyValues() 
   		throws Exception {

        // The package definition UUID is the item id of the build definition named on this task.
        IBuildDefinition buildDefinition = getBuildDefinition(getBuildDefinitionId());

    	// Used to get at shared properties that were set by root build request
    	fPackageDefinitionUUID =
    		buildDefinition.getItemId().getUuidValue();
        
        // Validate attributes: type
        validatePackageType();

        // Override the property if necessary
        if (fPackageTypeWorkitems) {
            // Only workitem packages resolve work items; for other types the type check has
            // already rejected any work item attribute.
            findWorkItemUUIDs();
        }
        
        // Applies to every package type.
        fTimestamp = validateTimestamp(fTimestamp);        
    }

    // Validate the package type, ensure that sub-type attributes are set
    // appropriately
    private void validatePackageType() {
        // Matching is case-insensitive. A missing packageType falls to the else branch and is
        // treated as shiplist.
        if ( PACKAGE_TYPE_WORKITEM_VALUE.equalsIgnoreCase(fPackageType)) {
            fPackageTypeWorkitems = true;
        } else {      	
            // check that no work item attribute has been specified
			if (fPackageWorkItemUUIDs != null) {
				// UUIDs are checked before numbers, so when both are given only the UUID conflict
				// is reported.
				throw new BuildException(NLS.bind(
						Messages.RequestPackagingBuildTask_CONFLICTING_TASK_ATTRIBUTES,
						new Object[] { TASK_NAME, PACKAGE_TYPE_ATTRIBUTE,
								PACKAGE_WORKITEMS_UUID_ATTRIBUTE }));
			} else if (fPackageWorkItemString != null) {
				throw new BuildException(NLS.bind(
						Messages.RequestPackagingBuildTask_CONFLICTING_TASK_ATTRIBUTES,
						new Object[] { TASK_NAME, PACKAGE_TYPE_ATTRIBUTE,
								PACKAGE_WORKITEMS_STRING_ATTRIBUTE }));
			}
			fPackageTypeWorkitems = false; // set default value
        }
    }

    /**
     * @throws BuildException
     */
    private void findWorkItemUUIDs() throws BuildException {
        // Precedence: use work item UUIDs if specified, then work item
        // numbers, otherwise error. Perform in this order:
        //
        // 1) if work item UUIDs specified
		if (fPackageWorkItemUUIDs != null) {
			// Take UUID list as is
			if (fPackageWorkItemString != null) { // user also provided
				// work item numbers
				throw new BuildException(
						NLS.bind(
								Messages.RequestPackagingBuildTask_CONFLICTING_TASK_ATTRIBUTES,
								new Object[] { TASK_NAME,
										PACKAGE_WORKITEMS_UUID_ATTRIBUTE,
										PACKAGE_WORKITEMS_STRING_ATTRIBUTE }));
			}
		} else {
			// 2) otherwise work item numbers are required
			if (fPackageWorkItemString == null) {
				// A workitem package needs either UUIDs or work item numbers; with neither, the
				// build fails.
				throw new BuildException(NLS.bind(
						Messages.RequestPackagingBuildTask_INVALID_PACKAGING_PROPERTY,
						new Object[] { PACKAGE_WORKITEMS_STRING_ATTRIBUTE }));
			}

			// value located in incorrect format
			if (!PropertyParser.isValidIntList(fPackageWorkItemString)) {
				// The format is checked before the repository is queried, so a malformed list
				// never reaches the server.
				throw new BuildException(NLS.bind(
						Messages.RequestPackagingBuildTask_INVALID_ATTRIBUTE_WITH_VALUE,
						new Object[] { TASK_NAME,
								PACKAGE_WORKITEMS_STRING_ATTRIBUTE,
								fPackageWorkItemString }));
			}

			// Convert the work item numbers string to a list
			// of work item numbers
			List<Integer> workItemList = PropertyParser
					.toWorkItemNumbers(fPackageWorkItemString);

			List<IWorkItemHandle> workItemHandles;
			try {
				IWorkItemClient workItemClient = (IWorkItemClient) getTeamRepository()
						.getClientLibrary(IWorkItemClient.class);
				// Resolves work item numbers to handles. A repository error is reported as an
				// invalid value of packageWorkItems, with the cause kept.
				workItemHandles = workItemClient.findWorkItemsById(workItemList,
						getProgressMonitor());
			} catch (TeamRepositoryException e) {
				throw new BuildException(NLS.bind(
						Messages.RequestPackagingBuildTask_INVALID_ATTRIBUTE_WITH_VALUE,
						new Object[] { TASK_NAME,
								PACKAGE_WORKITEMS_STRING_ATTRIBUTE,
								fPackageWorkItemString }), e);
			}
			// transform list of UUIDs to a semicolon-separated string

			fPackageWorkItemUUIDs = convertUuidListToString(workItemHandles);
		}
    }

    /**
     * Joins the handle UUIDs with ";": handles with UUIDs A and B give "A;B". An empty list gives
     * an empty, non-null string, so the UUID property is still added.
     */
    private static String convertUuidListToString(List<IWorkItemHandle> handles) {
        StringBuffer aString = new StringBuffer();
        for ( IItemHandle handle : handles) {
            // The separator goes only between entries, never first or last.
            if (aString.length() > 0) {
               aString.append(SEPARATOR);
            }
            aString.append(handle.getItemId().getUuidValue());
        }
        return aString.toString();
    }

    // ------------------------------------------------------------------------
    // The public no-args constructor and setters used by Ant to set the
    // attribute values

    /**
     * The public no-args constructor.
     */
    public RequestPackagingBuildTask() {
        super();
    }

    @Override
    public void setBuildDefinitionId(String buildDefinitionId) {
        super.setBuildDefinitionId(buildDefinitionId);
    }

    public void setPackageType(String packageType) {
        this.fPackageType = packageType;
    }

    public String getPackageType(String packageType) {
        return fPackageType;
    }

    public void setPackageWorkItemUUIDs(String packageWorkItemUUIDs) {
        this.fPackageWorkItemUUIDs = packageWorkItemUUIDs;
    }

    public String getPackageWorkItemUUIDs() {
        return fPackageWorkItemUUIDs;
    }

    /**
     * Sets the list of package work items as ";" separated list integers.
     * 
     * @param packageWorkItems
     *            the list of work items
     */
    public void setPackageWorkItems(String packageWorkItems) {
        this.fPackageWorkItemString = packageWorkItems;
    }

    public void setTimestamp(String timestamp) {
        this.fTimestamp = timestamp;
    }
    
    public String getTimestamp() {
      return fTimestamp;
	}

    public void setPackageImpacted(boolean packageImpacted) {
        this.fPackageImpacted = packageImpacted;
    }

    /**
     * Sets the flag to include children work items on this task's deliverables.
     * 
     * @param packageChildren
     *            a boolean indicating if children work items should also be
     *            packaged.
     */
    
    public void setPackageChildrenWorkitems(boolean packageChildren) {
        this.fPackageChildrenWorkItems = packageChildren;
    }

	  /**
	   * Returns the trimmed timestamp, null for null or blank input, or fails the build. It
	   * accepts only a 19-character value whose first eight and last ten characters parse as
	   * numbers and whose first "-" is at index 8.
	   */
	  public String validateTimestamp(String ts)
      throws BuildException
  {
        if (ts != null) {
            String timestamp = ts.trim();
            // remove spaces
            if (timestamp.length() == 0)
                return null;

            // accept only time stamps in the format yyyyMMdd-hhmmss
            if (timestamp.length() != 19 ||
            				!isNumeric(timestamp.substring(0, 8))|| // Numeric portion
            				timestamp.indexOf("-") != 8||  // separator
            				!isNumeric(timestamp.substring(9, 19))		// Numeric portion
            		) {
        	
                
                Project proj = getProject();
                // The rejected value, after trimming, is logged before the build fails, because
                // the error message names only the attribute.
                proj.log("timestamp: " + timestamp);

                // Error condition: invalid package timestamp
                throw new BuildException(NLS.bind(
                        Messages.RequestPackagingBuildTask_INVALID_PACKAGING_PROPERTY,
                        PACKAGE_TIMESTAMP_ATTRIBUTE));
            }

            return timestamp;
        } else
            return null;
  }
  
  /**
   * Anything Double.parseDouble accepts counts as numeric, including a sign or a decimal point.
   */
  public boolean isNumeric(String s) {  
    try {  
        Double.parseDouble(s);  
        return true;  
    } catch(NumberFormatException  e) {  
        return false;  
    }  
  }  

}
