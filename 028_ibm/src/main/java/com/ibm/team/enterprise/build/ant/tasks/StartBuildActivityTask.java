/*
 * Starts a new build activity on the build result named by a UUID, using the team build client
 * from the InitTask singleton. Ant fills the fields through the setters before doExecute runs.
 * doExecute reads only the build result UUID, label, parent activity id, auto-complete flag,
 * verbose flag and activity id property. The start call gets a build result handle built locally
 * from the UUID. When verbose, the task fetches the result's label again so it can log a readable
 * identifier. The returned activity id can be stored in an Ant property for later tasks.
 */
package com.ibm.team.enterprise.build.ant.tasks;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.build.ant.internal.messages.Messages;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.File;
import java.util.Arrays;

import org.apache.tools.ant.BuildException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * An Ant task for starting a new build activity. The main input to the task is the UUID of a build result.
 */
public class StartBuildActivityTask extends AbstractEETask {

    private String fRepositoryAddress = null;
    private String fUserId = null;
    private File fPasswordFile = null;
    private boolean fVerbose = false;
    /**
     * Passed to UUID.valueOf both when starting the activity and when looking up the identifier,
     * so it must be a UUID string.
     */
    private String fBuildResultUUID = null;
    private String fComponentName = null;
    /**
     * If present, the id of the created activity will be set as the value of this
     * property
     */
    private String fActivityIdProperty = null;
    /**
     * The label for the build activity result. 
     */
    private String fLabel = null;
    /**
     * The id of the parent activity.  This can be null.
     */
    private String fParentActivityId = null;  
    /**
     * If <code>true</code>, the activity will be complete when created.
     */
    private boolean fAutoComplete = false;
    private String fCertificateFile;
    private boolean fSmartCard;
    private boolean fKerberos;

    protected String getCertificateFile() {
        return fCertificateFile;
    }

    protected void setCertificateFile(String certificateFile) {
        this.fCertificateFile = certificateFile;
    }

    protected boolean isSmartCard() {
        return fSmartCard;
    }

    protected void setSmartCard(boolean smartCard) {
        this.fSmartCard = smartCard;
    }
    
    public boolean isKerberos() {
        return fKerberos;
    }

    public void setKerberos(boolean kerberos) {
        this.fKerberos = kerberos;
    }

    public String getRepositoryAddress() {
        return fRepositoryAddress;
    }

    public void setRepositoryAddress(String repositoryAddress) {
        this.fRepositoryAddress = repositoryAddress;
    }

    public String getUserId() {
        return fUserId;
    }

    public void setUserId(String userId) {
        this.fUserId = userId;
    }

    public File getPasswordFile() {
        return fPasswordFile;
    }

    public void setPasswordFile(File passwordFile) {
        this.fPasswordFile = passwordFile;
    }

	public boolean isVerbose() {
		return fVerbose;
	}
	
    public void setVerbose(boolean verbose) {
		this.fVerbose = verbose;
	}

    public String getBuildResultUUID() {
        return fBuildResultUUID;
    }

    public void setBuildResultUUID(String buildResultUUID) {
        this.fBuildResultUUID = buildResultUUID;
    }

    public String getComponentName() {
        return fComponentName;
    }

    public void setComponentName(String componentName) {
        this.fComponentName = componentName;
    }
    
	public String getActivityIdProperty() {
		return fActivityIdProperty;
	}

	public void setActivityIdProperty(String activityIdProperty) {
		this.fActivityIdProperty = activityIdProperty;
	}

	public String getLabel() {
		return fLabel;
	}

	public void setLabel(String label) {
		this.fLabel = label;
	}

	public String getParentActivityId() {
		return fParentActivityId;
	}

	public void setParentActivityId(String parentActivityId) {
		this.fParentActivityId = parentActivityId;
	}

	public boolean isAutoComplete() {
		return fAutoComplete;
	}

	public void setAutoComplete(boolean autoComplete) {
		this.fAutoComplete = autoComplete;
	}

    @Override
    public void doExecute() {
    	
    	String activityId = null;
    	try {
    		// Failures from building the handle or from the start call surface as
    		// IllegalArgumentException or TeamRepositoryException, and each is rethrown as
    		// BuildException so the Ant build fails.
    		activityId = InitTask.getInstance().getTeamBuildClient().
    			startBuildActivity(getBuildResultHandle(), 
    					getLabel(), 
    					getParentActivityId(), 
    					isAutoComplete(), 
    					getProgressMonitor());
    	} catch (IllegalArgumentException e) {
    		throw new BuildException(e);
    	} catch (TeamRepositoryException e) {
    		throw new BuildException(e);
    	}
    	
    	if (isVerbose()) {
    		// Building this message costs an extra repository fetch of the build result, made only
    		// in verbose mode.
    		logMsg(NLS.bind(Messages.StartBuildActivityTask_START_BUILD_ACTIVITY,
    			getLabel(),	getBuildIdentifier()));
    	}
    	 
    	// The property is set only when the attribute was given; its value is whatever id
    	// startBuildActivity returned.
    	if (fActivityIdProperty != null) {
    		getProject().setProperty(fActivityIdProperty, activityId);
    	}
    }

    private IBuildResultHandle getBuildResultHandle() throws TeamRepositoryException {
        return (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(getBuildResultUUID()), null);
    }

    private String getBuildIdentifier() {
    	// Only the label property is requested, so the partial item carries just that field plus
    	// its identity.
    	IBuildResult buildResult = getBuildResult(new String[] { IBuildResult.PROPERTY_LABEL});
    	String identifier = buildResult.getLabel();
    	// A null, empty or whitespace-only label falls back to the UUID string. For example, a
    	// label of "  " trims to length 0, so the item id is returned.
    	if (identifier == null || identifier.trim().length() == 0) {
    		identifier = buildResult.getItemId().getUuidValue();
    	}
    	return identifier;
    }

    private IBuildResult getBuildResult(String[] properties) throws BuildException {
        try {
            IBuildResultHandle resultHandle = getBuildResultHandle();
            IItemManager itemManager = InitTask.getInstance().getTeamRepository().itemManager();
            // This is an identity comparison, so only the PROPERTIES_COMPLETE array itself
            // triggers a full fetch. An equal copy of that array goes the partial-fetch path.
            if (properties == IBuildResult.PROPERTIES_COMPLETE) {
                return (IBuildResult)itemManager.fetchCompleteItem(resultHandle, 
                        1, getProgressMonitor());
            } else {
                return (IBuildResult)itemManager.fetchPartialItem(resultHandle, 
                        1, Arrays.asList(properties),  
                        getProgressMonitor());
            }
        } catch (ItemNotFoundException e) {
            throw new BuildException(NLS.bind(Messages._ITEM_WITH_ID_NOT_FOUND, 
                    IBuildResult.ITEM_TYPE.getName(), getBuildResultUUID()), e); 
        } catch (TeamRepositoryException e) {
            throw new BuildException(e);
        }
    }

    private IProgressMonitor getProgressMonitor() {
    	// A fresh monitor is made on every call, so no progress is reported and no cancellation
    	// reaches the repository calls.
    	return new NullProgressMonitor();
    }
        
}
