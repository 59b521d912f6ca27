package team.ant.task;

import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.enterprise.systemdefinition.toolkit.AbstractInitTask;
import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.io.UnsupportedEncodingException;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

/**
 * This base class finds, creates or updates a version definition by name, lets the subclass fill
 * it in, and saves it.
 */
public abstract class AbstractVersionDefinitionTask extends AbstractSystemDefinitionTask {

	protected AbstractInitTask                    initTask;
	protected IVersionDefinition                versionDefinition;
	protected IProjectAreaHandle projectAreaHandle;
	
	/**
	 * Add the scoped properties that are supplied by the implementing class to the
	 * Version Definition
	 * @param sd The Version Definition to add the properties to
	 */
	protected abstract void addScopedProperties(IVersionDefinition sd) throws TeamRepositoryException;
	
	/**
	 * Add the data of the implementing class to the supplied Version Definition
	 * @param sd The Version Definition to add the data to
	 */
	protected abstract void addVersionDefinition(IVersionDefinition sd);

	protected abstract IVersionDefinition createNewVersionDefinition();

	protected abstract IVersionDefinition getVersionDefinitionWorkingCopy(IVersionDefinition selectedVersionDefinition);

	
	/**
	 * Initialise this class
	 */
	protected final void initialize() {
		// This must run before any other method here, because they all use initTask.
		initTask =  AbstractInitTask.getInstance();
	}
	
	/**
	 * Create the Version Definition
	 * 
	 * @throws TeamRepositoryException if there was an issue communicating with the server
	 * @throws IllegalArgumentException if an argument was incorrectly specified
	 * @throws TransformerConfigurationException 
	 * @throws UnsupportedEncodingException if a UTF-8 encoding exception occurs
	 * @throws TransformerFactoryConfigurationError 
	 * @throws TransformerException 
	 * @throws ParserConfigurationException 
	 * 
	 */
	protected final void createVersionDefinition() 
		throws 
			TeamRepositoryException, 
			IllegalArgumentException, 
			TransformerConfigurationException, 
			UnsupportedEncodingException, 
			TransformerFactoryConfigurationError, 
			TransformerException, 
			ParserConfigurationException {
		
		log( NLS.bind(Messages.CREATE_VERSION_DEFINITION 
				,getName() 
				,new Object[]{}));
		
		
		// cache the project area handle
		projectAreaHandle = initTask.getProjectAreaHandle();
		// This sets versionDefinition; it stays null when the name belongs to another project area
		// and duplicates are ignored.
		getThisVersionDefinition();
		
		// When versionDefinition is null, the three steps below are all skipped and nothing is
		// saved.
		if (versionDefinition!=null) {	
			addVersionDefinition(versionDefinition);
		}
		
		if (versionDefinition!=null) {				
			addScopedProperties(versionDefinition);
		}

		if (versionDefinition!=null) {				
			initTask.saveVersionDefinition(versionDefinition);
		}
	}
	
	/**
	 * Deletes all Version Definitions.
	 * 
	 * @throws TeamRepositoryException if there was an issue communicating with the server
	 * @throws IllegalArgumentException if an argument was incorrectly specified
	 * @throws TransformerConfigurationException 
	 * @throws UnsupportedEncodingException if a UTF-8 encoding exception occurs
	 * @throws TransformerFactoryConfigurationError 
	 * @throws TransformerException 
	 * @throws ParserConfigurationException 
	 */
	protected final void deleteAllVersionDefinitions()
		throws 
			TeamRepositoryException, 
			IllegalArgumentException, 
			TransformerConfigurationException, 
			UnsupportedEncodingException, 
			TransformerFactoryConfigurationError, 
			TransformerException, 
			ParserConfigurationException {
		
		log(Messages.DELETING_ALL_VERSION_DEFINITIONS, 2);
		// This deletes every version definition, not only the one named by this task.
		initTask.deleteAllVersionDefinitions();
	}
	

	/**
	 * @return the repository this class is working against
	 * @throws TeamRepositoryException if there was an issue communicating with the server
	 */
	protected final ITeamRepository getRepository()  throws TeamRepositoryException {
		return initTask.getTeamRepository();
	}

	/**
	 * Retrieve this Version Definition
	 * @throws TeamRepositoryException if there was an issue communicating with the server
	 */
	protected final void getThisVersionDefinition() throws TeamRepositoryException {
		
		// Sanity test.  Is an equivalent Version Definition already present in the
		// existing project area?  If it is, use the existing version definition.
		
		Boolean duplicate = false;
		Boolean found = false;	
		String otherArea = null;
		versionDefinition = null;

		//1. Get the list of existing Version Definitions in the current project area
		Set<IVersionDefinition> versionDefinitions = initTask.getVersionDefinitionsInThisProjectArea();
		
		//2. Search for a matching Version Definition
        for (IVersionDefinition existingDefinition : versionDefinitions) {
            // The name must not be null. The empty default name matches an existing definition
            // with an empty name.
            if (getName().equals(existingDefinition.getName())) {
                versionDefinition = existingDefinition;
                found = true;
                break;
            }
        }
		
		//3. No Version Definition with matching name found in the current project area.
		if (!found) {
			//4. Search all other Version Definitions
		    versionDefinitions = initTask.getVersionDefinitions();
			// The loop does not stop at the first match, so otherArea ends up naming the area of
			// the last match.
			for (IVersionDefinition existingDef : versionDefinitions) {
			    String name = getName();
				if (name.equals(existingDef.getName())) {
					otherArea = initTask.getProjectAreaName(existingDef.getProjectArea());
					duplicate = true;
				}
			}
		}
		
		if (duplicate) {					
			// Whether a name used in another project area fails the build or is only logged
			// depends on isIgnoreDuplicateItemException.
			if (!initTask.isIgnoreDuplicateItemException()) {
				throw new TeamRepositoryException(NLS.bind(Messages.SAME_VERSION_DEFINITION_FOUND,getName(), new Object[] {otherArea}));				
			}
			else {
				log(NLS.bind(Messages.SAME_VERSION_DEFINITION_FOUND,getName(), new Object[] {otherArea}), 2);				
			}				
		}
		// A new definition is created only when the name is unused in every project area.
		if (!found && !duplicate) {
			// save only the description, name, non impacting, owner
			versionDefinition = createNewVersionDefinition();
			versionDefinition.setDescription(getDescription());
			versionDefinition.setName(getName());
			versionDefinition.setNonImpacting(isNonImpacting());
			versionDefinition.setProjectArea(projectAreaHandle);					
		}		
		// For an existing definition, the name and project area are kept, while the description
		// and non-impacting flag are overwritten from the task.
		if (found) {
			// We want the working copy and overwrite any changes
			versionDefinition = getVersionDefinitionWorkingCopy(versionDefinition);
			versionDefinition.setDescription(getDescription());
			versionDefinition.setNonImpacting(isNonImpacting());
		}
	}	
}
