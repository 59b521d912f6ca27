/*
 * Works out which local configuration a request should run against, through a single shared
 * instance held in INSTANCE. resolveLocalConfiguration reads the project context and configuration
 * values from the request context. It falls back to the project default when configuration
 * management is off or no configuration is given. Otherwise it checks a supplied local
 * configuration against the project through the configuration cache, or derives one from a global
 * configuration. On the default and global-configuration paths the chosen value is also written
 * into the request's vvc.configuration header, so later handling of the same request sees it.
 */
package com.ibm.rdm.fronting.server.core.internal;

import com.google.common.base.Optional;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.services.IConfigurationResolver;
import com.ibm.rdm.fronting.server.services.vvc.GlobalConfigurationParams;
import com.ibm.rdm.fronting.server.services.vvc.ICmStateService;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationCacheService;
import com.ibm.rdm.fronting.server.services.vvc.IDefaultConfigurationService;
import com.ibm.rdm.fronting.server.services.vvc.IGlobalConfigurationService;

import java.util.Collection;

import org.apache.http.Header;
import org.apache.http.HttpRequest;

public class ConfigurationResolver implements IConfigurationResolver {
	private static final PerfLog.ProfilingLogger logger = PerfLog.getPerfLogger(ConfigurationResolver.class);

	/**
	 * Sole instance; the private constructor below keeps other code from creating more.
	 */
	public static final ConfigurationResolver INSTANCE = new ConfigurationResolver();
	
	private ConfigurationResolver() {}
	
	/**
	 * Detects a request for the VVC version, so that it is not treated as a configuration request.
	 * @param context 
	 * @return true if the request asks for the VVC version
	 */
	private boolean isVvcVersionRequest(InternalHttpExecutionContext context){
		String isVersionVal = RequestUtils.getFirstParameterValue(context.getRequest(), "vvc.version");
		// Boolean.parseBoolean gives true only for the text "true" in any letter case, so a
		// missing parameter (null) or any other value is not a version request.
		return Boolean.parseBoolean(isVersionVal);
	}
	
	/** 
	 * Verify the requested configuration matches the known context. 
	 */
	private boolean isValidConfigurationForProject(String projectContext, String configuration) {
		// Starts as valid: only a cache hit that names a different project turns this false.
		boolean isValid = true;
        
		if (projectContext != null && configuration != null) {
		
			IConfigurationCacheService configCache = (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);
		    
			// Looks up which project owns the configuration; null means the cache does not know
			// the configuration.
			String retrievedProjectForConfiguration = configCache.findProjectForConfiguration(configuration);
			
	        // Example: project A with a configuration the cache maps to project B is rejected,
	        // while the same configuration mapped to A, or not mapped at all, is accepted.
	        if (retrievedProjectForConfiguration != null && !retrievedProjectForConfiguration.equals(projectContext) ) {
			    	logger.errorf("isValidConfigurationForProject(%s, %s) Request contained a configuration from another project context (%s), isValid=false", projectContext, configuration,retrievedProjectForConfiguration);
			    	isValid = false;	
		    } else if (logger.isWarnEnabled() && retrievedProjectForConfiguration == null) {
		    	logger.warnf("isValidConfigurationForProject(%s, %s), returning isValid=true, even though no project was found for the configuration", projectContext, configuration);
		    } else if (logger.isDebugEnabled()) {
		    	logger.debugf("isValidConfigurationForProject(%s, %s), returning isValid=true", projectContext, configuration);
		    }
		} else {
			if (logger.isInfoEnabled()) {
				logger.infof("VVCINFO: isValidConfigurationForProject(%s, %s) Project and/or Configuration was null, returning isValid=true", projectContext, configuration);
			}
		}

		return isValid;
	}
	
	/**
	 * Looks up the project's default configuration and writes it onto the request. It returns null
	 * and leaves the request untouched when there is no project context or the default service
	 * finds nothing.
	 */
	private String applyDefaultConfiguration(InternalHttpExecutionContext context) {
		String defaultConfiguration = null;
		
		RestParams params = context.getRestParams(true);
		
		// Sanity check... for some reason this is being call with no "project context".						
		if (params.getProjectContext() != null) {
			IDefaultConfigurationService defConService = (IDefaultConfigurationService) Activator.getInstance().getService(IDefaultConfigurationService.class);							
			String retrievedDefaultConfiguration = defConService.getDefaultProjectConfiguration(params);							
			if (retrievedDefaultConfiguration != null) {
				Header hdr = context.getRequest().getFirstHeader("vvc.configuration");
				// The vvc.configuration header is rewritten only when it is absent or holds a
				// different value.
				if (null==hdr || !retrievedDefaultConfiguration.equals(hdr.getValue())) {
					if (logger.isDebugEnabled()) {
						logger.debugf("Updating request with vvc.configuration=%s", retrievedDefaultConfiguration);
					}
					context.getRequest().setHeader("vvc.configuration", retrievedDefaultConfiguration);
				}
				// Set whenever a default is applied, even if the vvc.configuration header already
				// held that value.
				context.getRequest().setHeader("Configuration-Context", "http://DEFAULT.GC");								
				defaultConfiguration = retrievedDefaultConfiguration;
			} else {
				logger.warnf("applyDefaultConfiguration getDefaultProjectConfiguration(%s) failed", params.getProjectContext());
			}
		} else {
			logger.info("applyDefaultConfiguration with no project context - done nothing");
		}

		return defaultConfiguration;
	}
	
	/**
	 * Returns false for VVC version requests.
	 */
	public boolean isValidConfigurationRequest(InternalHttpExecutionContext context){
		// Every request that is not a vvc.version=true request counts as a configuration request.
		return !isVvcVersionRequest(context);
	}

	/**
	 * The project and CM-state checks can return the default early, before the request's own local
	 * and global values are read. After that, validation against the project decides whether the
	 * local value survives. Only then is the global configuration consulted.
	 */
	public String resolveLocalConfiguration(InternalHttpExecutionContext context)throws Exception{
		RestParams params = context.getRestParams(true);
		String projectContext = params.getProjectContext();
		String configurationUri = params.getConfigurationUri();

		ICmStateService cmState = (ICmStateService) Activator.getInstance().getService(ICmStateService.class);
		
		// Change set lookup for the requested configuration; the result is not used here
		if (projectContext != null && configurationUri != null && cmState.getCmState(params)) {
			IConfigurationCacheService configurationCacheService = (IConfigurationCacheService)Activator.getInstance().getService(IConfigurationCacheService.class);
			configurationCacheService.getIsChangeSet(configurationUri);
		}
		
		if (projectContext != null) {
			boolean isBaseline = context.isBaseline();

			// A baseline that is valid for the project skips the CM-state check, so it is kept
			// even when configuration management is off. An invalid baseline falls through to the
			// CM-state check like any other request.
			if (isBaseline == true && isValidConfigurationForProject(projectContext, configurationUri)) {
				logger.debug("isBaseline=true, isValidConfigurationForProject=true");
			// Use the default configuration?
			} else if (!cmState.getCmState(params)) {
				logger.debugf("isConfigurationManagementEnabledForProject()=false, so resolveLocalConfiguration returning defaultConfiguration (isBaseline=%s)", isBaseline);
				return applyDefaultConfiguration(context);				
			} else {
				logger.debugf("isConfigurationManagementEnabledForProject()=true, isBaseline=%s", isBaseline);
			}
		}
		
		String localConfiguration = context.getConfiguration();		
		String globalConfiguration = context.getGlobalConfiguration(); 
		// Example: no project, with local L and global G both given: L is dropped and G goes
		// through the global branch below.
		if (projectContext == null && localConfiguration != null && globalConfiguration != null){ //Set Global Configuration if both local and global configurations are set and if projectcontext is not set
			localConfiguration = null;
		}
		// With projectContext null this check always passes. The forbidden error therefore arises
		// only when a project is set and the cache ties the local configuration to another
		// project.
		if (!isValidConfigurationForProject(projectContext, localConfiguration)) {						
			if (globalConfiguration == null){ // Configuration is not valid and GC is not specified, don't validate. Send Error to client.
				throw RRSException.newForbiddenException("Request contained a configuration which was invalid for the given project context");					
			}else{ 			// Local configuration is invalid and GC is specified, log a warning and use GC
				if (logger.isWarnEnabled()){
					logger.warn(new StringBuilder("VVCWARN: Invalid Local Configuration specified, we will use Global Configuration. Request:").append(context.toShortRequestString()).toString());
				}
				localConfiguration = null;
			}
		}
		HttpRequest request = context.getRequest();
		
		if (localConfiguration != null) {
			// We should make sure the local configuration is known in the GC, if global configuration is specified
			IGlobalConfigurationService gcService = (IGlobalConfigurationService)Activator.getInstance().getService(IGlobalConfigurationService.class);
			// The membership check runs only for an explicit global configuration that differs
			// from the local one, and only when the global configuration application is available.
			// Its result is only logged; the local configuration is returned either way.
			if (globalConfiguration != null && !gcService.isImplicitGlobalConfigurationUri(globalConfiguration)){
				if (!globalConfiguration.equals(localConfiguration)) {	
					GlobalConfigurationParams gcp = (GlobalConfigurationParams) params.init(new GlobalConfigurationParams());
					if (gcService.isGcApplicationAvailable()){
						Optional<Boolean> configInGC = gcService.configurationExistsInGC(gcp, localConfiguration);			
						if (logger.isErrorEnabled()){
							// An empty Optional, meaning the answer is unknown, is not reported;
							// only a definite false is logged.
							if (configInGC.isPresent() && configInGC.get() == false){
								logger.errorf("VVCERROR: The supplied local configuration(%s) is not present in the given global configuration(%s).", localConfiguration, globalConfiguration);
							}
						}
					}
				}				
			}				
			if (logger.isDebugEnabled()) {
				logger.debugf("resolveLocalConfiguration returning local configuration %s", localConfiguration);
			}
			return localConfiguration;			
		} else {
			if (globalConfiguration!= null){ // No local, but GC is specified.
				IConfigurationCacheService configCache = (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);
				Collection<String> configurations;
								
				// Without a project, the global value is matched against every cached
				// configuration; with one, only against that project's configurations.
				if (projectContext == null){
 				   configurations = configCache.getAllConfigurations();
				}else {
 				   configurations = configCache.findConfigurationsForProject(projectContext, true, true, true);
				}
							   
				// Here the global value is itself a known local configuration, so it is used
				// directly and removed from the context's global configuration.
				if (configurations.contains(globalConfiguration)) { //If GC in RDN reported configurations
					request.setHeader("vvc.configuration", globalConfiguration);
					if (logger.isDebugEnabled()) {
						logger.debugf("resolveLocalConfiguration updating configuration to global configuration %s", globalConfiguration);
					}
					context.removeGlobalConfiguration();
					return globalConfiguration;
				}else{
					// No local Configuration, GC is used as source.
					String selectedConfiguration = context.getConfigurationFromGlobalConfigurationandRequest(globalConfiguration, context);
					if (selectedConfiguration == null){
						if (logger.isWarnEnabled()){
							logger.warn(new StringBuilder("VVCWARN: Unable to resolve local configuration based on a Global Configuration. Request:").append(context.toShortRequestString()).toString());
							logger.warn("VVCWARN: Resolving configuration to EMPTY LC");
						}
						// A fixed empty local configuration is returned instead of null, so the
						// request still carries an explicit configuration.
						request.setHeader("vvc.configuration", "https://rdnginternal/cm/emptyvalue"); // Resolve to the empty local configuration
						return "https://rdnginternal/cm/emptyvalue";				
					}
					else{
						logger.debug("VVCINFO: Resolving configuration to local configuration determined via GC");
						request.setHeader("vvc.configuration", selectedConfiguration);
						return selectedConfiguration;
					} 
				}						    					
			}else{ //No global nor local Configuration in request, utilize defaults
				logger.debug("Has global configuration so returning default configuration");
				// Neither a local nor a global configuration is present, so this is the same
				// fallback as the CM-disabled path; the result is null when there is no project or
				// no default.
				return applyDefaultConfiguration(context);	
			}
		}				
	}
}
