package com.ibm.rdm.fronting.server.core.internal;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.ServiceManager;
import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.common.vvc.ComponentProjectUris;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.services.IConfigurationResolver;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.process.internal.ProjectAreaService;
import com.ibm.rdm.fronting.server.services.vvc.GlobalConfigurationParams;
import com.ibm.rdm.fronting.server.services.vvc.ICmStateService;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationCacheService;
import com.ibm.rdm.fronting.server.services.vvc.IDefaultConfigurationService;
import com.ibm.rdm.fronting.server.services.vvc.IGlobalConfigurationService;
import com.ibm.rdm.fronting.server.services.vvc.QueryScopeParameters;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;
import java.util.Collections;

import org.apache.http.Header;
import org.apache.http.HttpRequest;

/**
 * Stateless resolver used as a singleton through INSTANCE. Every service it needs is looked up per
 * call.
 */
public class ConfigurationResolver implements IConfigurationResolver{

	private final static PerfLog.ProfilingLogger logger = PerfLog.getPerfLogger(ConfigurationResolver.class);
	
	public static final ConfigurationResolver INSTANCE = new ConfigurationResolver();	
	
	private ConfigurationResolver() {

	}
	
	private boolean isVvcVersionRequest(InternalHttpExecutionContext context){
		// parseBoolean is false for a missing parameter or any value other than "true"
		// (case-insensitive), so only an explicit true marks a version request.
		String isVersionVal = RequestUtils.getFirstParameterValue(context.getRequest(), "vvc.version");
		return Boolean.parseBoolean(isVersionVal);
	}
	
	/**
	 * Checks that a given configuration belongs to the given component.
	 * @param componentUri
	 * @param configuration
	 * @return
	 */
	private boolean isValidConfigurationForComponent(String componentUri, String configuration){
		// A configuration counts as invalid only when the cache maps it to a different component.
		// A null argument or an unknown mapping leaves it valid.
		boolean isValid = true;
		if (componentUri!=null && configuration!=null){
			IConfigurationCacheService configCache = (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);
			String componentForConfig = configCache.getComponent(configuration);			
			if (componentForConfig!=null && (!componentForConfig.equals(componentUri))){
				logger.errorf("isValidConfigurationForComponent(%s, %s) Request contained a configuration from another component (%s), isValid=false", componentUri, configuration, componentForConfig);
				isValid = false;
			} else if (logger.isWarnEnabled() && componentForConfig==null){
				logger.warnf("isValidConfigurationForComponent(%s, %s), returning isValid=true, even though no component was found for the configuration", componentUri, configuration);
			} else {
				if (logger.isDebugEnabled()){
					logger.debugf("isValidConfigurationForComponent(%s, %s), returning isValid=true", componentUri, configuration);
				}
			}
		} else {
			if (logger.isInfoEnabled()){
				logger.infof("VVCINFO: isValidConfigurationForComponent(%s, %s) Component and/or Configuration was null, returning isValid=true", componentUri, configuration);
			}
		}		
		return isValid;		
	}
	
	/**
	 * @param params
	 * @param configurationUri
	 * @return
	 */
	private boolean isValidContextForConfig(RestParams params, String configurationUri){
		return isValidConfigurationForComponent(params.getComponent(), configurationUri);
	}
	
	/**
	 * Sets the default configuration on the request
	 * @param context
	 */
	private String applyDefaultConfiguration(InternalHttpExecutionContext context){
		String defaultConfiguration = null;
		RestParams params = context.getRestParams(true);
		if (params.getProjectContext()!=null){
			IDefaultConfigurationService defConService = (IDefaultConfigurationService) Activator.getInstance().getService(IDefaultConfigurationService.class);
			String retrievedDefaultConfiguration = defConService.getDefaultProjectConfiguration(params);
			IConfigurationCacheService configCache = (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);
			// An archived default is ignored, and the method then returns null without touching
			// the request.
			if (retrievedDefaultConfiguration!=null && (!configCache.isConfigurationArchived(retrievedDefaultConfiguration))){
				defaultConfiguration = retrievedDefaultConfiguration;
				//do not apply the configuration if it is already the same as the incoming configuration					
				Header hdr = context.getRequest().getFirstHeader("vvc.configuration");
				// The header is written only when absent or different, so a matching incoming
				// value is left as is.
				if (hdr==null || (!retrievedDefaultConfiguration.equals(hdr.getValue()))){
					if (logger.isDebugEnabled()){
						logger.debugf("Updating request with vvc.configuration=%s", defaultConfiguration);
					}
					context.getRequest().setHeader("vvc.configuration", defaultConfiguration);
				}
				// Projects without configuration management also get a fixed default
				// Configuration-Context header.
				if (!ProjectAreaService.isCMEnabled(params.getProjectContext())) {
					context.getRequest().setHeader("Configuration-Context", "http://DEFAULT.GC");
				}
			} else {
				logger.warnf("applyDefaultConfiguration getDefaultProjectConfiguration(%s) failed", params.getProjectContext());
			}
		} else {
			logger.info("applyDefaultConfiguration with no project context - done nothing");
		}
		return defaultConfiguration;
		
	}
	
	private String findConfigurationForResource(InternalHttpExecutionContext context) {
		IConfigurationCacheService configService = ServiceManager.getService(this, IConfigurationCacheService.class);
		Collection<String> components = Lists.newArrayList();
		RestParams restParams = context.getRestParams();
		String concept = restParams.getURI().getBaseUri().toString();
		String componentUri = context.getComponentUri();
		
		// If this is a resource under a Review we need to find the component from the stored review
		if (concept.contains(RRCConstants.Service.Reviews.getFrontingUrl())) {
			String retrieveUri;

			int frontingLength = RRCConstants.Service.Reviews.getFrontingUrl().length();
			// The search starts one past the fronting URL's length, skipping the slash that
			// follows it. With a fronting URL "/rv", "/rv/12/item" is searched from index 4, the
			// slash at 6 is found, and "/rv/12" is retrieved. This lines up only when concept
			// begins with the fronting URL.
			int slashAfterIdSegment = concept.indexOf("/", frontingLength + 1);
			// indexOf returns -1 when no later slash exists, and then the whole concept is used.
			if (slashAfterIdSegment > 0) {
				retrieveUri = concept.substring(0, slashAfterIdSegment);
			} else {
				retrieveUri = concept;
			}

			StorageParams retrieveParams = restParams.init(new StorageParams());
			retrieveParams.setURI(retrieveUri);
			IServiceRequest retrieve = IStorageService.RETRIEVE.create(retrieveParams);
			// Any retrieval failure is swallowed and resolution continues below as if no review
			// component had been found.
			try {
				IServiceResponse response = retrieve.execute();
				String reviewComponentUri = response.getComponentUrl();
				if (reviewComponentUri != null) {
					context.getRequest().setHeader("X-Component", reviewComponentUri);
					// Only X-Component is set for review resources. No configuration is chosen, so
					// the caller gets null.
					return null;
				}
			} catch (Exception e) {
				// Do nothing
			}
		}

		// Only look up configurations on resources.
		if (concept.startsWith(RRCConstants.Service.Resources.getFrontingUrl()) == false){
			// Non-resource URLs skip the per-configuration search and go straight to the project
			// default.
			return applyDefaultConfiguration(context);
		}

		// If the resource is in a component let use that.
		if (!Strings.isNullOrEmpty(componentUri)) {
			components.add(componentUri);
		}
		// Otherwise, if the project is a component project work out that component.
		else if (ComponentProjectUris.isComponentProjectUri(context.getProjectContext())) {
			componentUri = ComponentProjectUris.componentResourceUriFromComponentProjectUri(context.getProjectContext());
			if (!Strings.isNullOrEmpty(componentUri)) {
				components.add(componentUri);
			}
		}
		
		// If we still don't have a component, fall back to project and get all components.
		if (components.isEmpty()) {
			components = configService.getComponentsForProject(context.getProjectContext());
		}

		for (String component : components) {
			
			// A failed lookup for one component is logged and treated as empty, so the loop moves
			// on to the next component.
			Collection<String> configurations = Collections.emptyList();
			try {
				configurations = configService.getAllConfigurationsForComponent(component, true, false, false); 
			} catch (TeamRepositoryException e) {
				logger.warn(e.getMessage());
			}
			
			// One parameter object per component. Only the configuration URI changes between
			// checks.
			QueryScopeParameters qsp = restParams.init(new QueryScopeParameters());
			qsp.setComponent(component).setConceptUri(concept);
			
			for (String config : configurations) {
				qsp.setConfigurationUri(config);
				if (configService.isConceptInConfiguration(qsp)) {
					context.getRequest().setHeader("X-Component", component);
					context.getRequest().setHeader("vvc.configuration", config);
					// The first configuration containing the concept wins, so the result depends
					// on the order the cache returns configurations.
					return config;
				}
			}
		}
		
		//if we haven't found the concept in a configuration then try to resolve configuration from the project
		return applyDefaultConfiguration(context);
	}
	
	/**
	 * Requests for the vvc version are not treated as configuration requests.
	 * @param context
	 * @return
	 */
	public boolean isValidConfigurationRequest(InternalHttpExecutionContext context){
		return !(isVvcVersionRequest(context));
	}
	
	/**
	 * Determines the local configuration context and, if valid, returns the appropriate 
	 * local configuration uri to be set as a header on the outgoing http request.
	 * @param context
	 */
	@Override
	public String resolveLocalConfiguration(InternalHttpExecutionContext context) throws Exception {
		RestParams params = context.getRestParams(true);
		String projectContext = params.getProjectContext();
		String configurationUri = params.getConfigurationUri();
		
		ICmStateService cmState = (ICmStateService)Activator.getInstance().getService(ICmStateService.class);
		
		if (projectContext!=null && configurationUri!=null && cmState.getCmState(params)) {
			IConfigurationCacheService configurationCacheService = (IConfigurationCacheService)Activator.getInstance().getService(IConfigurationCacheService.class);		
			configurationCacheService.getIsChangeSet(configurationUri);
		}		
		
		if (projectContext!=null){
			//If baseline, configurationContext will still carry a valid Global configuration
			boolean isBaseline = context.isBaseline();
			// A baseline with a valid configuration, or a project with configuration management
			// on, goes on to local/global resolution. Otherwise the project default is used.
			if (isBaseline && isValidContextForConfig(params, configurationUri)){
				logger.debug("isBaseline=true, isValidConfigurationForProject=true");
			} else if (cmState.getCmState(params)){
				logger.debugf("isConfigurationManagementEnabledForProject()=true, isBaseline=%s", isBaseline);
			} else {				
				logger.debugf("isConfigurationManagementEnabledForProject()=false, so resolveLocalConfiguration returning defaultConfiguration (isBaseline=%s)", isBaseline);
				return applyDefaultConfiguration(context);
			}	
		}
		
		String localConfiguration = context.getConfiguration();
		String globalConfiguration = context.getGlobalConfiguration();

		/*
		 * If no projectArea is in request and we have local and global config, drop the local one
		 * and go with the global one
		 */
		if(projectContext==null && localConfiguration!=null && globalConfiguration!=null){
			localConfiguration = null;
		}
		
		// NEED TO CHECK CONDITION WHETHER LOCALCONFIG VALID FOR THE PROJECT OR NOT
		if (!isValidContextForConfig(params, localConfiguration)){			
			if (globalConfiguration==null){
				//no global config, so we don't have the ability to recover valid local config
				throw RRSException.newForbiddenException("Request contained a configuration which was invalid for the given project context");
			}

			if (logger.isWarnEnabled()){
				logger.warn("VVCWARN: Invalid Local Configuration specified, we will use Global Configuration. Request:"+context.toShortRequestString());
			}
			localConfiguration = null;			
		} 
		
		HttpRequest request = context.getRequest();
		
		if (localConfiguration!=null){
			
			//If local configuration is set and global config is not empty then see if local config belongs to the global configuration			
			
			IGlobalConfigurationService gcService = (IGlobalConfigurationService) Activator.getInstance().getService(IGlobalConfigurationService.class);
			//if its not on implicit configuration uri or same as global config uri
			//then ensure that the local lc is in given global config (if the gc application is available)
			if(globalConfiguration!=null && !gcService.isImplicitGlobalConfigurationUri(globalConfiguration)){
				if(!globalConfiguration.equals(localConfiguration)){								
					GlobalConfigurationParams gcp = params.init(new GlobalConfigurationParams());						
					//if the gc application is available then check if localconfig exists in the given global config, otherwise don't care
					if (gcService.isGcApplicationAvailable()){
						Optional<Boolean> configInGC = gcService.configurationExistsInGC(gcp, localConfiguration);
						if(logger.isErrorEnabled() && configInGC.isPresent() && !configInGC.get()){
							logger.errorf("VVCERROR: The supplied local configuration(%s) is not present in the given global configuration(%s).", localConfiguration, globalConfiguration);
						}
					}
				}							
			}
			if (logger.isDebugEnabled()){
				logger.debugf("resolveLocalConfiguration returning local configuration %s", localConfiguration);
			}
			return localConfiguration;
			
		} else if (globalConfiguration!=null){		
			/*
			 * We have no local configuration: check whether the global configuration is one of the
			 * configurations in scope, otherwise resolve a local configuration from the global configuration
			 */
			IConfigurationCacheService configCache = (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);
						
			Collection<String> configurations;
			if (projectContext==null) {
				configurations = configCache.getAllConfigurations();
			}else{
				configurations = configCache.findConfigurationsForProject(projectContext, true, true, true);
			}
			
			// The global URI is itself a local configuration, so it is sent as vvc.configuration
			// and removed from the context as a global configuration.
			if (configurations.contains(globalConfiguration)){
				//the global configuration is itself a local configuration
				request.setHeader("vvc.configuration", globalConfiguration);
				if (logger.isDebugEnabled()){
					logger.debugf("resolveLocalConfiguration updating configuration to global configuration %s", globalConfiguration);
				}
				context.removeGlobalConfiguration();
				return globalConfiguration;
			} else {
				// We have no local configuration and the global config is not in the set of valid configurations for the component or projectarea
				// Find out if there's a configuration associated with the global configuration
				String selectedConfiguration = context.getConfigurationFromGlobalConfigurationandRequest(globalConfiguration, context);
				if(selectedConfiguration==null){
					if (logger.isWarnEnabled()){
						logger.warn("VVCWARN: Unable to resolve local configuration based on a Global Configuration. Request:"+context.toShortRequestString());
						logger.warn("VVCWARN: Resolving configuration to EMPTY LC");						
					}					
					// No configuration could be derived, so a fixed empty-configuration URI is
					// sent rather than leaving the header unset.
					localConfiguration = "https://rdnginternal/cm/emptyvalue";
					request.setHeader("vvc.configuration", localConfiguration);
					return localConfiguration;				
				}else{
					// Set the local configuration that was determined via GC.
					logger.debug("VVCINFO: Resolving configuration to local configuration determined via GC");
					request.setHeader("vvc.configuration", selectedConfiguration);
					return selectedConfiguration;
				}
			}
		} else {
			// Neither a local nor a global configuration is known here, so the configuration is
			// derived from the requested resource.
			logger.debug("Has global configuration so looking up local configuration");
			return findConfigurationForResource(context);
		}
	}		
}
