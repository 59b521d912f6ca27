package com.ibm.team.repository.service.vvc;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.service.vvc.model.IComponent;
import com.ibm.team.repository.service.vvc.model.IComponentHandle;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Provides "CRUD" (=Create, Read, Update, Delete) operations on configuration
 * data managed by the server.
 */
public interface IConfigurationManagementService {

	////////////////////////////////////////////////////////////////////////////
	// Create //
	////////////////////////////////////////////////////////////////////////////

	///////////////////////////////////////////////
	/// Methods for creating regular components ///
	///////////////////////////////////////////////

	/**
	 * Creates a new root stream associated with the supplied configuration value.
	 * 
	 * @clientUse Clients can call this method to create a new root stream.
	 * 
	 * @param configuration
	 *            Define a new stream to be created. Use
	 *            {@link #getDefaultConfiguration(IItemHandle)} to get a
	 *            pre-filled configuration. Must not be <code>null</code>.
	 * @param component
	 * 			  The component the root stream will be created in.
	 * @return The stream which was just created.
	 * @throws TeamRepositoryException in case anything went wrong.
	 */
	IConfiguration createRootStream(IConfiguration configuration, IComponentHandle component) throws TeamRepositoryException;


	/**
	 * Creates a new stream associated with the supplied configuration value,
	 * starting as a copy of the supplied template configuration.
	 * <p>
	 * For a root stream use {@link #createRootStream(IConfiguration, IComponentHandle)}.
	 * 
	 * @clientUse Clients can call this method to create a new sub-stream.
	 * 
	 * @param configuration
	 *            Define a new stream to be created. Use
	 *            {@link #getDefaultConfiguration(IItemHandle)} to get a
	 *            pre-filled configuration. Must not be <code>null</code>.
	 * @param template
	 *            Define a source stream to be used as a template for the newly
	 *            defined stream. Must not be <code>null</code>.
	 * @return The stream which was just created.
	 * @throws TeamRepositoryException in case anything went wrong.
	 */
	IConfiguration createStream(IConfiguration configuration, IConfigurationHandle template) throws TeamRepositoryException;

	/**
	 * Creates a new stream associated with the supplied configuration value,
	 * starting as a copy of the supplied template configuration, leaving out
	 * items of the excluded types.
	 *  <p>
	 *  For further information see
	 *     {@link #createStream(IConfiguration, IConfigurationHandle)}.
	 * 
	 * @param configuration
	 *            Define a new stream to be created. Use
	 *            {@link #getDefaultConfiguration(IItemHandle)} to get a
	 *            pre-filled configuration. Must not be <code>null</code>.
	 * @param template
	 *            Define a source stream to be used as a template for the newly
	 *            defined stream. Must not be <code>null</code>.
	 * @param excludedTypes
	 *            All item types contained in this list will not be copied to
	 *            the new stream.
	 * @param monitor
	 *            a progress monitor, or <code>null</code> if progress reporting
	 *            is not desired.
	 * @return The stream which was just created.
	 * @throws TeamRepositoryException in case anything went wrong.
	 */
	IConfiguration createStreamExcludingTypes(IConfiguration configuration, IConfigurationHandle template, List<String> excludedTypes, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Creates a new baseline. Requires a name and an existing stream to be
	 * created upon.
	 * 
	 * @clientUse Clients can call this method to create a new baseline.
	 * 
	 * @param baseline
	 *            defines the name of the new baseline to be created. The
	 *            description and title is optional and may be filled with
	 *            <code>null</code>.
	 * @param stream
	 *            defines the handle to an existing stream, the new baseline
	 *            should be created upon. Must not be <code>null</code>.
	 * @return the newly created baseline.
	 * @throws TeamRepositoryException
	 *             in case anything went wrong.
	 */
	IConfiguration createBaseline(IConfiguration baseline, IConfigurationHandle stream) throws TeamRepositoryException;

	////////////////////////////////////////////////
	/// Methods for creating aggregate components ///
	////////////////////////////////////////////////

	/**
	 * Creates a new root aggregate stream associated with the supplied
	 * configuration value.
	 * 
	 * @clientUse Clients can call this method to create a new root aggregate stream.
	 * 
	 * @param configuration Define a new stream to be created. Use
	 *                      {@link #getDefaultConfiguration(IItemHandle)} to get a
	 *                      pre-filled configuration. Must not be <code>null</code>.
	 * @param aggregate     The aggregate the root stream will be created in.
	 * @return The stream which was just created.
	 * @throws TeamRepositoryException in case anything went wrong.
	 */
	IConfiguration createRootAggregateStream(IConfiguration configuration, IComponentHandle aggregate) throws TeamRepositoryException;

	/**
	 * Creates a new root aggregate baseline associated with the supplied
	 * configuration value.
	 * 
	 * @clientUse Clients can call this method to create a new root aggregate baseline.
	 * 
	 * @param baseline		A configuration used as a template for creating
	 * 						the new baseline.
	 * @param aggregate		The aggregate the root baseline will be created in.
	 * @return The baseline which was just created.
	 * @throws TeamRepositoryException in case anything went wrong.
	 */
	IConfiguration createRootAggregateBaseline(IConfiguration baseline, IComponentHandle aggregate) throws TeamRepositoryException;

	/**
	 * See {@link IConfigurationManagementService#createStream(IConfiguration, IConfigurationHandle)}.
	 * <p>
	 * This API should be used to configure an aggregate with respect to its component versions.
	 * 
	 * @clientUse Clients can call this method to create a new aggregate stream.
	 * 
	 * @param configuration
	 *            Define a new stream to be created. Use
	 *            {@link #getDefaultConfiguration(IItemHandle)} to get a
	 *            pre-filled configuration. Must not be <code>null</code>.
	 * @param template
	 *            Define a source stream or baseline to be used as a template for the newly
	 *            defined stream. Must not be <code>null</code>.
	 * @return The stream which was just created.
	 * @throws TeamRepositoryException in case anything went wrong.
	 */
	IConfiguration createAggregateStream(IConfiguration configuration, IConfigurationHandle template) throws TeamRepositoryException;

	/**
	 * See {@link IConfigurationManagementService#createBaseline(IConfiguration, IConfigurationHandle)}.
	 * <p>
	 * Create an aggregate baseline based on an aggregate stream or existing baseline.
	 * 
	 * @clientUse Clients can call this method to create a new aggregate baseline.
	 * 
	 * @param baseline
	 *            defines the name of the new baseline to be created. The
	 *            description and title is optional and may be filled with
	 *            <code>null</code>.
	 * @param base
	 *            defines the handle to an existing aggregate stream or baseline, 
	 *            the new baseline should be created upon. Must not be <code>null</code>.
	 * @return the newly created baseline.
	 * @throws TeamRepositoryException
	 *             in case anything went wrong.
	 */
	IConfiguration createAggregateBaseline(IConfiguration baseline, IConfigurationHandle base) throws TeamRepositoryException;


	////////////////////////
	/// Method for update ///
	////////////////////////

	/**
	 * Updates a configuration with the information available in the supplied configuration.
	 * Configurations being archived or unarchived have to be managed using
	 * {@link #archiveConfiguration(IConfiguration)} or
	 * {@link #unarchiveConfiguration(IConfiguration)} accordingly.
	 * 
	 * @clientUse Call this method to update a configuration in the repository.
	 * 
	 * @param configuration The configuration to be updated. It must not be <code>null</code>.
	 * @return the updated configuration
	 * @throws TeamRepositoryException
	 *             in case anything went wrong.
	 */
	IConfiguration updateConfiguration(IConfiguration configuration) throws TeamRepositoryException;


	///////////////////////////
	/// Methods for archival ///
	///////////////////////////

	/**
	 * Archive a configuration.
	 * 
	 * @clientUse Call this method to archive a configuration in the repository.
	 * 
	 * @param configuration
	 *            The configuration to be archived. It must not be <code>null</code>.
	 * @return the archived configuration.
	 * @throws TeamRepositoryException
	 *             in case anything went wrong.
	 */
	IConfiguration archiveConfiguration(IConfiguration configuration) throws TeamRepositoryException;

	/**
	 * Un-archive a configuration.
	 * 
	 * @clientUse Call this method to un-archive a configuration in the repository.
	 * 
	 * @param configuration
	 *            The configuration to be unarchived. It must not be <code>null</code>.
	 * @return the unarchived configuration.
	 * @throws TeamRepositoryException
	 *             in case anything went wrong.
	 */
	IConfiguration unarchiveConfiguration(IConfiguration configuration) throws TeamRepositoryException;

	
	/////////////////////////
	/// Methods for delete ///
	/////////////////////////

	/**
	 * Deletes a configuration.
	 * 
	 * @clientUse Call this method to delete a configuration from the repository.
	 * 
	 * @param configuration
	 *            The configuration to be deleted. It must not be <code>null</code>.
	 * @throws TeamRepositoryException
	 *             in case anything went wrong.
	 */
	void deleteConfiguration(IConfigurationHandle configuration) throws TeamRepositoryException;

	//////////////////////////
	/// Other stream methods ///
	//////////////////////////

	  /**
	   * Returns default configuration that can be used for CRUD operation.
	   * 
	   * @clientUse Call this method to retrieve a new configuration data object prefilled with default values.
	   * 
	   * @param processAreaId
	   *            ItemId of a process area
	   * @return the default configuration customized for the given process area.
	   * @throws TeamServiceRegistryException
	   *             in case anything went wrong.
	   */
	 IConfiguration getDefaultConfiguration(IItemHandle processAreaId) throws TeamServiceRegistryException;

	/**
	 * Copy items from source to target. This may happen in two flavors: A
	 * merge/fast forward or cherry picking. In the first case let the service
	 * figure out itself which are the items that have to be copied, in the last
	 * case you have to supply the items to copy.
	 * 
	 * @clientUse Call this method to copy items between configurations.
	 * 
	 * @param source
	 *            Must not be <code>null</code>.
	 * @param target
	 *            Must not be <code>null</code>.
	 * @param items
	 *            if <code>null</code> a fast forward merge is performed,
	 *            otherwise the items to copy between the source and target
	 *            configuration.
	 * 
	 * @throws TeamRepositoryException
	 *             in case anything went wrong.
	 * @throws AreYouSureException
	 * 	 		   in case a user confirmation is required for the copy operation.
	 */
	void copyToStream(IConfigurationHandle source, IConfigurationHandle target, IItemHandle items) throws TeamRepositoryException;

	

	////////////////////////////////////////////////////////////////////////////
	// Create / Update / Delete Operations for Components //
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Updates a component with the information available in the supplied component.
	 * 
	 * @clientUse Call this method to update an existing component in the repository.
	 * 
	 * @repositoryUse During execution of this method, components hooks will be called.
	 * See {@link ILocalComponentParticipant#isComponentUpdateAllowed(IComponent, boolean)}
	 * and {@link ILocalComponentParticipant#componentWasUpdated(IComponent)}.
	 * 
	 * @param component The component that should be updated. Must not be <code>null</code>.
	 * @return the updated component.
	 * @throws TeamRepositoryException in case anything went wrong. 
	 */
	IComponent updateComponent(IComponent component) throws TeamRepositoryException;

	
	/**
	 * Creates a new component with the given name, description and alias.
	 * 
	 * @clientUse Call this method to create a new component in the repository.
	 * 
	 * @repositoryUse During execution of this method, components hooks will be called.
	 * See {@link ILocalComponentParticipant#isComponentCreateAllowed(IComponent, Map, boolean)}
	 * and {@link ILocalComponentParticipant#componentWasCreated(IComponent, java.util.Map)}.
	 * 
	 * @param name the name for the new component. Cannot be <code>null</code>.
	 * @param description the description for the new component. Can be <code>null</code>.
	 * @param alias the unique alias for the new component. Can be <code>null</code>.
	 * @param affectedLines the associated lines of the new component. Can be <code>null</code>.
	 * @return The newly created component.
	 * @throws TeamRepositoryException in case anything went wrong, e.g. if the creation was vetoed by a
	 * component participant.
	 */
	IComponent createComponent(String name, String description, String alias, UUID affectedLines) throws TeamRepositoryException;

	/**
	 * Creates a new component with the given name, description and alias.
	 * 
	 * @clientUse Call this method to create a new component in the repository.
	 * 
	 * @repositoryUse The variant of {@link #createComponent(String, String, String, UUID)}
	 * with custom properties. These properties are passed to all
	 * {@link ILocalComponentParticipant}s.
	 * See {@link ILocalComponentParticipant#isComponentCreateAllowed(IComponent, Map, boolean)}
	 * and {@link ILocalComponentParticipant#componentWasCreated(IComponent, java.util.Map)}.
	 * 
	 * @param name the name for the new component. Cannot be <code>null</code>.
	 * @param description the description for the new component. Can be <code>null</code>.
	 * @param alias the unique alias for the new component. Can be <code>null</code>.
	 * @param affectedLines the associated lines of the new component. Can be <code>null</code>.
	 * @param customAppProperties a map of custom objects that other services
	 * wish to associate with this operation.
	 * @return The newly created component.
	 * @throws TeamRepositoryException in case anything went wrong, e.g. if the creation was vetoed by a
	 * component participant.
	 */
	IComponent createComponentWithCustomProperties(String name, String description, String alias, UUID affectedLines, Map<String, Object> customAppProperties) throws TeamRepositoryException;

	/**
	 * Archive the given component.
	 * 
	 * @clientUse Call this method to archive an existing component in the repository.
	 * 
	 * @repositoryUse During execution of this method, components hooks will be called.
	 * See {@link ILocalComponentParticipant#isComponentArchiveAllowed(IComponent, boolean)}
	 * and {@link ILocalComponentParticipant#componentWasArchived(IComponent)}.
	 * 
	 * @param component The component that should be archived. Must not be <code>null</code>.
	 * @param force Set to <code>true</code> to enforce the archival.
	 * @return the archived component.
	 * @throws TeamRepositoryException in case anything went wrong, e.g. if the operation was vetoed by a
	 * component participant.
	 * @throws AreYouSureException
	 *             in case a user confirmation is required for the archive operation.
	 */
	IComponent archiveComponent(IComponent component, boolean force) throws TeamRepositoryException;

	/**
	 * Un-archive the given component.
	 * 
	 * @clientUse Call this method to un-archive a component in the repository.
	 * 
	 * @repositoryUse During execution of this method, components hooks will be called.
	 * See {@link ILocalComponentParticipant#isComponentUnarchiveAllowed(IComponent, boolean)}
	 * and {@link ILocalComponentParticipant#componentWasUnarchived(IComponent)}.
	 * 
	 * @param component The component that should be un-archived. Must not be <code>null</code>.
	 * @return the un-archived component.
	 * @throws TeamRepositoryException in case anything went wrong, e.g. if the operation was vetoed by a
	 * component participant.
	 */
	IComponent unarchiveComponent(IComponent component) throws TeamRepositoryException;

	/**
	 * Get the handles of all implicitly archived configurations of the given component.
	 * 
	 * @clientUse Call this method before archiving a component to get any implicitly archived configuration.
	 * 
	 * @param component A handle to the component to read the implicitly archived configurations. Must not be <code>null</code>.
	 * @return An array of the implicitly archived configurations of the component.
	 * @throws TeamRepositoryException in case anything went wrong.
	 */
	IConfigurationHandle[] getImplicitlyArchivedConfigurations(IComponentHandle component) throws TeamRepositoryException;

	/**
	 * Mark the given component as redacted.
	 * 
	 * @clientUse Call this method to redact a component in the repository.
	 * 
	 * @param component The component that should be redacted. Must not be <code>null</code>.
	 * @return the redacted component.
	 * @throws TeamRepositoryException in case anything went wrong, e.g. if the redaction was vetoed by a
	 * component participant. 
	 */
	IComponent redactComponent(IComponent component) throws TeamRepositoryException;

	////////////////////////////////////////////////////////////////////////////
	// deprecated //
	////////////////////////////////////////////////////////////////////////////

	@Deprecated
	void enableConfigurationManagementForProjectId(IItemHandle processAreaId) throws TeamRepositoryException;

	/**
	 * Deprecated together with enableConfigurationManagementForProjectId above. Both take a
	 * process area handle rather than a configuration.
	 */
	@Deprecated
	boolean isConfigurationManagementEnabledForProjectId(IItemHandle processAreaId) throws TeamRepositoryException;

	
}
