/*
 * Finds service implementations declared through the Eclipse extension registry, maps each
 * provided interface to its implementation class, and hands out instances on request. The one
 * instance from getInstance loads the extensions in its constructor, creates singleton services as
 * they are registered, and builds the system request context from the ConfigService.
 * initSetupServices then runs pre-setup and dependency-ordered setup with retries, records the
 * configured property, and finally runs onInit and Initializable.init under the instance lock. The
 * other public methods make HTTP calls back to the server to check and complete registration
 * finalization, synchronise the system user, assign it a license and import a process template.
 */
package com.ibm.team.vvc.server.common.services.internal;

import com.google.common.collect.Sets;
import com.ibm.team.jfs.app.http.HttpForbiddenException;
import com.ibm.team.json.JSONObject;
import com.ibm.team.vvc.server.common.services.ConfigService;
import com.ibm.team.vvc.server.common.services.Initializable;
import com.ibm.team.vvc.server.common.services.PreSetupService;
import com.ibm.team.vvc.server.common.services.QueryService;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.Service;
import com.ibm.team.vvc.server.common.services.ServiceProvider;
import com.ibm.team.vvc.server.common.services.ServiceRegistrar;
import com.ibm.team.vvc.server.common.services.SetupDependencies;
import com.ibm.team.vvc.server.common.services.SetupService;
import com.ibm.team.vvc.server.common.services.SingletonService;
import com.ibm.team.vvc.server.common.services.UsesRequestContext;
import com.ibm.team.vvc.server.common.services.fronting.FrontingService;
import com.ibm.team.vvc.server.common.services.fronting.annotation.GlobalConfigurationService;
import com.ibm.team.vvc.server.common.services.fronting.internal.AnnotationFrontService;
import com.ibm.team.vvc.server.common.services.jfs.JfsFriendsService;
import com.ibm.team.vvc.server.common.services.jfs.JfsHttpService;
import com.ibm.team.vvc.server.common.services.jfs.JfsQueryService;
import com.ibm.team.vvc.server.common.services.jfs.JfsStorageAreaService;
import com.ibm.team.vvc.server.common.services.jfs.JfsUserService;
import com.ibm.team.vvc.server.common.util.ConverterUtil;
import com.ibm.team.vvc.server.common.util.ServerLog;
import com.ibm.team.vvc.shared.common.util.UrlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.entity.FileEntity;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

/**
 * Services for the VVC Server
 *
 */
public class ServiceProviderImpl implements ServiceProvider, ServiceRegistrar {
	private static final ServerLog LOG = ServerLog.getLog(ServiceProviderImpl.class);
	private static final String EXTENSION_POINT_CLASS_ATTR =     "class";
	private static final String EXTENSION_POINT_PROVIDES_ATTR =  "provides";
	private static final String EXTENSION_POINT_NAME = "com.ibm.team.vvc.server.common.services";
	
	/**
	 * Fixed at false, so registerService skips every implementation annotated with
	 * GlobalConfigurationService.
	 */
	private static final boolean enableGlobalConfigurations = false;
	private static ServiceProviderImpl INSTANCE = null;
	/**
	 * Creates the instance lazily under the class lock; the first call runs loadServiceExtensions,
	 * so a missing ConfigService surfaces here as a ServerRuntimeException.
	 */
	public static final synchronized ServiceProviderImpl getInstance() {
		if(INSTANCE == null) {
			INSTANCE = new ServiceProviderImpl();
		}
		return INSTANCE;
	}
	
	/**
	 * Keyed by provided interface, or by the implementation class itself when no interface was
	 * given; one implementation class may appear as the value of several keys.
	 */
	private final Map<Class<?>,Class<?>> serviceMappings = new ConcurrentHashMap<Class<?>,Class<?>>();
	/**
	 * Keyed by implementation class; holds the one instance of each SingletonService built in
	 * registerService, which createService returns instead of a new object.
	 */
	private final Map<Class<?>,Object> serviceSingletons = new ConcurrentHashMap<Class<?>,Object>();
	/**
	 * Both flags are set only inside synchronized(this) blocks, and each one keeps its
	 * initialization step from running a second time.
	 */
	private boolean singletonServiceInitComplete;
	private boolean initServiceComplete;
	
	private ServiceProviderImpl() {
		loadServiceExtensions();
	}
	
	/**
	 * Returns the live values view of the mapping, so it reflects later registrations and lists a
	 * class once per interface it is registered under.
	 */
	public static Collection<Class<?>> getServiceClasses(){
		return ServiceProviderImpl.getInstance().serviceMappings.values();
	}
	

	/**
	 * Each extension element is handled on its own: a failure is logged and the loop moves on, so
	 * one bad declaration does not stop the rest.
	 */
	private void loadServiceExtensions() {
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		for(IConfigurationElement element : reg.getConfigurationElementsFor(EXTENSION_POINT_NAME)) {
			try {
				// The declaring extension's namespace is used as the bundle id, so findClass tries
				// that bundle's class loader first.
				final Bundle bundle = Platform.getBundle(element.getDeclaringExtension().getNamespaceIdentifier());
				final String className = element.getAttribute(EXTENSION_POINT_CLASS_ATTR);
				
				//look for the class
				final Class<?> theClass = findClass(className,bundle);
				if(theClass == null) {
					LOG.error("Service value cannot be null or the class cannot be found.");
					continue;
				}
				// With no usable "provides" attribute, the class is registered under itself.
				Class<?> providedInterface = theClass;
				
				//check if the provided interface element has been set
				String interfaceName = element.getAttribute(EXTENSION_POINT_PROVIDES_ATTR);
				// The trimmed value is assigned back, so a blank attribute counts as absent and a
				// padded name is loaded without its whitespace.
				if(interfaceName != null && (interfaceName = interfaceName.trim()).length() != 0) {
					//load the interface
					providedInterface = findClass(interfaceName, bundle);
					if(providedInterface == null) {
						LOG.error(NLS.bind("Cannot find the provided interface {0} for {1}",interfaceName,className));
						continue;
					}
				}
				
				// register the service. This will check if the impl implements the interface
				try {//map the interface to the class
					registerService(providedInterface, theClass);
				} catch(ServerRuntimeException sre) {
					LOG.error(sre,sre.getMessage());
				}
			} catch(Exception e) {
				LOG.error(e,"An error occurred while reading service registrations.");
			}
		}

		// Runs after the loop because getConfigService looks up a mapping registered there;
		// without one, construction and so getInstance fail.
		final ConfigService configService = getConfigService();
		if (configService == null) {
			throw new ServerRuntimeException("A ConfigService has not been defined.");
		}
		// getService reads this static on every call, so services created from here on receive
		// this system context.
		RequestContextFactory.SYSTEM_CONTEXT = RequestContextFactory.createRequestContext(null, null, configService.getAppStaticContext(), this);

		LOG.info("VVC Server has started");		
	}
	
	
	/**
	 * Runs the setup of all services, marks the application as configured
	 * and then initializes the singleton services.
	 */
	public void initSetupServices(){
		// If setup still fails after its retries, doSetup throws and the configured property is
		// never written.
		doSetup();
		final Map<String, String> properties = new HashMap<String, String>();
		properties.put("com.ibm.team.vvc.isConfigured", Boolean.toString(true));
		final ConfigService configService = RequestContext.SYSTEM_CONTEXT.getConfigService();
		configService.updateProperties(properties);
		initSingletonServices();
	}

	/**
	 * Gives each singleton the system context, then runs onInit on setup services, then
	 * Initializable.init; the flag is set only at the end, so if a step throws, a later call runs
	 * the whole sequence again.
	 */
	public void initSingletonServices() {
		try {
			synchronized(this){
				if(!singletonServiceInitComplete) {
					RequestContext sysContext = RequestContextFactory.getSystemContext();
					
					//set request context on singletons
					for(Object theService : serviceSingletons.values()) {
						if(theService instanceof UsesRequestContext) {
							((UsesRequestContext)theService).setRequestContext(sysContext);
						}
					}					
					
					doInitializationOfSetupServices();
					initServices();	
					
					singletonServiceInitComplete = true;
				}
			}
		} catch(Exception e) {
			org.apache.log4j.Logger.getLogger(getClass()).error(e.getMessage(), e);
			ServerRuntimeException.propagate(e);
		}
	}

	/**
	 * Up to 20 attempts, each failure followed by a license assignment and a 6 second sleep, so a
	 * setup that never succeeds waits 20 × 6 = 120 seconds before throwing. Only
	 * HttpForbiddenException is retried; any other exception leaves at once. An interrupt during
	 * the sleep is ignored and the next attempt starts.
	 */
	private void doSetup() {
		boolean success = false;
		HttpForbiddenException cause = null;
		for (int attempt = 1; attempt <=20; attempt++) {
			try {
				doSetupServices();
				success = true;
				break;
			} catch (HttpForbiddenException e) {
				LOG.info("Finalize Configuration Management application: Attempt " + attempt + ": Failed to initialize. Perhaps vvc_user is not yet synchronized?");
				assignLicensesToSystemUser();		
				cause = e;
				try {
					Thread.sleep(1000 * 6);
				} catch (InterruptedException ex) {
				}
			}
		}

		if (!success) {
			LOG.error(cause, "Finalize Configuration Management application: VVC could not be initialized because the system user (most likely vvc_user) is not initialized properly.");
			throw new ServerRuntimeException(cause);
		}
	}

	/**
	 * Runs in three phases: preSetup on every PreSetupService, then collecting SetupService
	 * instances into a set, then repeated sweeps that call onSetup on a service only once every
	 * class in its SetupDependencies has run. The set holds objects, so a singleton mapped under
	 * several interfaces is set up once, while non-singletons get a fresh instance per mapping.
	 */
	public void doSetupServices() throws HttpForbiddenException {
		for (Class<?> cls : serviceMappings.values()) {
			if(PreSetupService.class.isAssignableFrom(cls)) {
				PreSetupService setupService = (PreSetupService) getService(cls);
				// Not wrapped in a try, so any exception here ends the whole pass; an
				// HttpForbiddenException reaches doSetup and the pass restarts from the first
				// phase.
				setupService.preSetup();
			}
		}
		Set<SetupService> toInitialize = Sets.newHashSet();
		for (Class<?> cls : serviceMappings.values()) {
			if(SetupService.class.isAssignableFrom(cls)) {
				Object service = getService(cls);
				if (service instanceof SetupService) {
					toInitialize.add((SetupService) service);
				}
			}
		}

		// Holds the runtime classes of finished services, so SetupDependencies entries match only
		// when they name the implementation class, not an interface it provides.
		Set<Class<?>> initialized = Sets.newHashSet();
		while (!toInitialize.isEmpty()) {
			Iterator<SetupService> iterator = toInitialize.iterator();
			sloop: while (iterator.hasNext()) {
				SetupService service = iterator.next();

				// make sure all our deps are booted up
				SetupDependencies annotation = service.getClass().getAnnotation(SetupDependencies.class);
				if (annotation != null) {
					for (Class<?> d : annotation.services()) {
						if (!initialized.contains(d)) {
							// The service stays in the set and is tried again on the next sweep of
							// the outer loop.
							continue sloop; // try again later
						}
					}
				}

				Exception exception = null;
				try {
					if (service instanceof SetupService) {
						((SetupService) service).onSetup();
					}
				} catch (ServerRuntimeException e) {
					Throwable runtimeCause = e.getRuntimeCause();
					// A 403 wrapped in a ServerRuntimeException is unwrapped and rethrown so
					// doSetup retries; any other failure is only logged, and the service still
					// counts as done so its dependents can run.
					if (runtimeCause instanceof HttpForbiddenException) { // 403 error means vvc user not synchronized
						throw (HttpForbiddenException) runtimeCause;
					}
					exception = e;
				} catch (Exception e) {
					exception = e;
				}

				// Removing through the iterator is what allows the set to shrink while it is being
				// walked.
				iterator.remove();
				initialized.add(service.getClass());
				if (exception != null) {
					String message = NLS.bind(
							"An error occurred while starting the service {0}.",
							service.getClass().getName());
					LOG.error(exception, message);
				}
			}
		}
	}

	/**
	 * Calls onInit on every SetupService class in map order, with no dependency ordering; a
	 * failure is logged for that class and the rest still run.
	 */
	private void doInitializationOfSetupServices() {
		for (Class<?> cls : serviceMappings.values()) {
			if(SetupService.class.isAssignableFrom(cls)) {
				try {
					Object service = getService(cls);
					if (service instanceof SetupService) {
						((SetupService) service).onInit();
					}
				} catch (ServerRuntimeException e) {
					String message = NLS.bind(
							"An error occurred while starting the service {0}.",
							cls.getName());
					LOG.error(e, message);
				} catch (Exception e) {
					String message = NLS.bind(
						"An error occurred while starting the service {0}.",
							cls.getName());
					LOG.error(e, message);
				}
			}
		}
	}

	/**
	 * Makes two requests: it reads the current user's item and state ids from the initialization
	 * data, then posts them to the admin contributor service with the roles and the license to
	 * add. Every failure is only logged, so doSetup's retry loop carries on.
	 */
	public void assignLicensesToSystemUser() {
		JfsHttpService httpService = null;
		HttpResponse httpResponse = null;
		RequestContext sysContext = RequestContextFactory.SYSTEM_CONTEXT;
		try {
			httpService = sysContext.getHttpService();
			String jtsUrl = getConfigService().getJtsUrl();

			// call initialization service to get itemId and stateId
			// then call admin service to assign license
			String clientRestInitializerService = UrlUtils.appendSegmentToUrl(jtsUrl, "service/com.ibm.team.repository.service.internal.webuiInitializer.IWebUIInitializerRestService/initializationData");
			httpResponse = httpService.getResource(clientRestInitializerService, "", null);
			JSONObject initializationData = (JSONObject) ConverterUtil.toJson(httpResponse);
			// The first response is released here because the variable is reused, and the finally
			// block cleans up only the last response.
			httpService.cleanup(httpResponse);

			// Walks nested keys through the envelope of the initialization response down to the
			// current contributor map.
			Map currentContributor = (Map) ConverterUtil.getJsonAttribute(initializationData, Arrays.asList("soapenv:Body", "response", "returnValue", "value", "com.ibm.team.repository.service.currentContributorInitializer", "currentContributor"));
			String itemId = (String) ConverterUtil.getJsonAttribute(currentContributor, Arrays.asList("itemId"));
			String stateId = (String) ConverterUtil.getJsonAttribute(currentContributor, Arrays.asList("stateId"));

			String licenseIds = "\"com.ibm.team.vvc.functional\"";

			String contributorService = UrlUtils.appendSegmentToUrl(jtsUrl, "service/com.ibm.team.repository.service.internal.IAdminRestService/contributor");
			contributorService = UrlUtils.appendParamToUrl(contributorService, "itemId", itemId, true);
			contributorService = UrlUtils.appendParamToUrl(contributorService, "jsonRoles", "[\"JazzUsers\", \"JazzAdmins\"]", true);
			contributorService = UrlUtils.appendParamToUrl(contributorService, "stateId", stateId, true);
			contributorService = UrlUtils.appendParamToUrl(contributorService, "jsonLicenses", "{\"add\":[" + licenseIds + "],\"remove\":[]}", true);

			LOG.info("Finalize Configuration Management application: Assign internal license to VVC system user (vvc_user).");

			httpResponse = httpService.postResource(contributorService, null, null, null, null, null);
		} catch (Exception e) {
			LOG.error(e, "Finalize Configuration Management application: Cannot assign internal license to VVC system user (vvc_user).");
		} finally {
			if (httpService != null && httpResponse != null) {
				httpService.cleanup(httpResponse);
			}
		}
	}

	/**
	 * Load the class with the given name.
	 * The bundle is optional.  If the bundle is specified, the class will be loaded from the identified bundle first.
	 * @param interfaceName
	 * @param containingBundle
	 * @return the class, or null if it cannot be found
	 */
	private static Class<?> findClass(String interfaceName, Bundle containingBundle) {
		Class<?> theClass = null;
		// A null name returns null at once, which loadServiceExtensions reports as a class that
		// cannot be found.
		if(interfaceName == null) return theClass;
		
		// The if governs only the try; when the bundle lacks the class, theClass stays null and
		// the loader chain below is tried.
		if(containingBundle != null) //try the bundle first
		try {
			theClass = containingBundle.loadClass(interfaceName);
			return theClass;//found it
		} catch (ClassNotFoundException e) {		
		}
		
		if(theClass == null) { //try using the classloader first
			try {
				// Tries this class's loader, then the system loader, then Class.forName with the
				// caller's loader, initializing the class in each case; null only if all three
				// fail.
				ClassLoader loader = ServiceProviderImpl.class.getClassLoader();
				theClass = Class.forName(interfaceName, true,loader);
			} catch (ClassNotFoundException e) {
				try {
					ClassLoader sysLoader = ClassLoader.getSystemClassLoader();
					theClass = Class.forName(interfaceName, true,sysLoader);
				} catch (ClassNotFoundException e1) {
					try {
						theClass = Class.forName(interfaceName);
					} catch (ClassNotFoundException e2) {
						theClass = null;
					}
				}
			}
		}
		return theClass;
	}

	@Override
	public ConfigService getConfigService() {
		return getService(ConfigService.class);
	}

	@Override
	public JfsHttpService getHttpService() { 
		return getService(JfsHttpService.class);
	}

	@Override
	public QueryService getQueryService() {
		return getService(QueryService.class);
	}

	@Override
	public <T> T getService(Class<T> providedInterface) {
		// Always passes the system context; request-scoped callers use createService directly.
		return createService(providedInterface, RequestContextFactory.SYSTEM_CONTEXT);
	}
	@SuppressWarnings("unchecked")
	@Override
	public <T> T createService(Class<T> providedInterface, RequestContext context) {
		Class<?> serviceClass = serviceMappings.get(providedInterface);
		if(serviceClass == null) throw new IllegalArgumentException(NLS.bind("The service {0} is not registered.", providedInterface));
		Object serviceObject = serviceSingletons.get(serviceClass);
		if(serviceObject != null) {
			if(serviceObject instanceof UsesRequestContext) {
				//set the request context
				((UsesRequestContext)serviceObject).setRequestContext(RequestContext.SYSTEM_CONTEXT);
			}
			return (T) serviceObject;
		} else {
			try {
				serviceObject = serviceClass.newInstance();
				if(context != null && serviceObject instanceof UsesRequestContext) {
					//set the request context
					((UsesRequestContext)serviceObject).setRequestContext(context);
				}
				return (T) serviceObject;
			} catch (IllegalAccessException e) {
				throw new ServerRuntimeException(e);
			} catch (InstantiationException e) {
				throw new ServerRuntimeException(e);
			}
		}
	}
	@Override
	public void registerService(Class<?> serviceImpl){
		registerService(serviceImpl,serviceImpl);
	}
	@Override
	public void registerService(Class<?> provides, Class<?> serviceImpl){
		Assert.isNotNull(provides);
		Assert.isNotNull(serviceImpl);
		
		//check that the interface is valid
		if(!provides.isAssignableFrom(serviceImpl)) {
			throw new ServerRuntimeException(NLS.bind("The provided implementation {0} must implement the provided interface {1}", serviceImpl.getName(), provides.getName()));
		}
		
		//check for global configuration
		if(!enableGlobalConfigurations) {
			final GlobalConfigurationService gcs = serviceImpl.getAnnotation(GlobalConfigurationService.class);
			if(gcs != null) {
				return; //short circuit and do nothing
			}
		}
		
		serviceMappings.put(provides,serviceImpl);
		
		if(FrontingService.class.isAssignableFrom(serviceImpl)) { //this service implements the front side too
			final Class<? extends FrontingService> fronting = (Class<? extends FrontingService>) serviceImpl;
			// FrontingService classes are passed to AnnotationFrontService for scanning; the
			// singleton step below still applies if they are also SingletonService.
			AnnotationFrontService.addClassToScan(fronting);
		} else if(UsesRequestContext.class.isAssignableFrom(serviceImpl) || SingletonService.class.isAssignableFrom(serviceImpl)){ //check if we need to use reflection to get the instance
		} else {
			throw new ServerRuntimeException(NLS.bind("The service {0} does not use request context but is not a singleton.",serviceImpl.getName()));
		}
		
		//initialize singleton services
		if(SingletonService.class.isAssignableFrom(serviceImpl)) {
			try {
				Service svcInstance = (Service) serviceImpl.newInstance();
				serviceSingletons.put(serviceImpl, svcInstance);
			} catch (IllegalAccessException e) {
				LOG.error(NLS.bind("Cannot instantiate service {0}.",serviceImpl.getName()));
			} catch (InstantiationException e) {
				LOG.error(NLS.bind("Cannot instantiate service {0}.",serviceImpl.getName()));
			}
		}
	}

	@Override
	public JfsUserService getUserService() {
		return getService(JfsUserService.class);
	}

	@Override
	public JfsFriendsService getFriendsService() {
		return getService(JfsFriendsService.class);
	}

	@Override
	public JfsStorageAreaService getStorageAreaService() {
		return getService(JfsStorageAreaService.class);
	}

	@Override
	public JfsQueryService getJfsQueryService() {
		return getService(JfsQueryService.class);
	}
	@Override
	public Service[] getAllServices(){
		return getAllServices(RequestContextFactory.SYSTEM_CONTEXT);
	}
	
	/**
	 * Get all the services registered for this server.
	 * @param context
	 * @return
	 */
	public Service[] getAllServices(RequestContext context){
		ArrayList<Service> list = new ArrayList<Service>();
		for(Class<?> providedInterface : serviceMappings.keySet()){
			Object service = createService(providedInterface, context);
			if(service instanceof Service){
				list.add((Service)service);
			}
		}
		return list.toArray(new Service[list.size()]);
	}
	
	/**
	 * The flag is checked before and again inside the lock, so concurrent callers run init at most
	 * once per successful pass.
	 */
	private void initServices()
	{
		if(!initServiceComplete)
		{
			synchronized(this)
			{
				if(!initServiceComplete)
				{
					for(Class<?> cls : serviceMappings.values()) 
					{
						if(Initializable.class.isAssignableFrom(cls)) 
						{  
							try 
							{
								// A new instance is created even for a singleton class, so init
								// runs on an object other than the one getService returns;
								// failures are printed and the next class is tried.
								Initializable initializer = (Initializable) cls.newInstance();
								if(initializer instanceof UsesRequestContext)
								{
									((UsesRequestContext)initializer).setRequestContext(RequestContextFactory.SYSTEM_CONTEXT);
								}
								initializer.init();
							} 
							catch (Exception e) 
							{
								e.printStackTrace();
							}
						}
					}
					
					initServiceComplete = true;
				}
			}
		}
	}

	/**
	 * Posts the finalize request only when the server reports that finalization is needed;
	 * exceptions from either call reach the caller.
	 */
	public void performFinalizeApplication() {
		if (isFinalizationNeeded()) {
			finalizeApplication();
		}
	}

	/**
	 * Starts as true, and only a body exactly equal to "false" clears it, so any other reply means
	 * finalization is needed.
	 */
	private boolean isFinalizationNeeded() {
		JfsHttpService httpService = null;
		HttpResponse httpResponse = null;

		boolean finalizationNeeded = true;

		try {
			final ConfigService config = ServiceProviderImpl.getInstance().getConfigService();
			httpService = ServiceProviderImpl.getInstance().getHttpService();

			String service = UrlUtils.appendSegmentToUrl(config.getAppFrontSideUrl(),
							"service/com.ibm.team.repository.service.internal.setup.IRegistrationHandlerService");
			service = UrlUtils.appendParamToUrl(service, "finalizationNeeded", "true", true);
	
			LOG.info("Finalize Configuration Management application: Verifying if registration finalization is required for VVC by calling IRegistrationHandlerService with finalizationNeeded=true.");

			httpResponse = httpService.getResource(service, null, null);

			String body = ConverterUtil.toString(httpResponse);
			if (body.equals("false")) {
				finalizationNeeded = false;
				LOG.info("Finalize Configuration Management application: Registration finalization is not required for VVC: IRegistrationHandlerService returns false.");
			} else {
				LOG.info("Finalize Configuration Management application: Registration finalization is required for VVC: IRegistrationHandlerService returns true.");
			}
		} finally {
			if (httpService != null && httpResponse != null) {
				httpService.cleanup(httpResponse);
			}	
		}
	
		return finalizationNeeded;
	}

	/**
	 * Posts finalize=true to the registration handler; the response body is not read.
	 */
	private void finalizeApplication() {
		JfsHttpService httpService = null;
		HttpResponse httpResponse = null;

		try {
			final ConfigService config = ServiceProviderImpl.getInstance().getConfigService();
			httpService = ServiceProviderImpl.getInstance().getHttpService();

			String service = UrlUtils.appendSegmentToUrl(config.getAppFrontSideUrl(),
							"service/com.ibm.team.repository.service.internal.setup.IRegistrationHandlerService");
			service = UrlUtils.appendParamToUrl(service, "finalize", "true", true);

			LOG.info("Finalize Configuration Management application: Finalize registration for VVC by calling IRegistrationHandlerService with finalize=true.");

			httpResponse = httpService.postResource(service, null, null, null, null, null);
			httpService.cleanup(httpResponse);
		} finally {
			if (httpService != null && httpResponse != null) {
				httpService.cleanup(httpResponse);
			}
		}
	}

	/**
	 * Asks the setup completion service to synchronise the system user; exceptions reach the
	 * caller and the response is released.
	 */
	public void performUserSync() {
		JfsHttpService httpService = null;
		HttpResponse httpResponse = null;

		try {
			final ConfigService config = ServiceProviderImpl.getInstance().getConfigService();
			httpService = ServiceProviderImpl.getInstance().getHttpService();

			String service = UrlUtils.appendSegmentToUrl(config.getAppFrontSideUrl(),
							"service/com.ibm.team.repository.service.internal.setup.ISetupCompletionService");
			service = UrlUtils.appendParamToUrl(service, "operation", "userSync", true);
			service = UrlUtils.appendParamToUrl(service, "userId", "vvc_user", true);

			LOG.info("Finalize Configuration Management application: User synchronization for VVC by calling ISetupCompletionService with operation=userSync?userId=vvc_user.");

			httpResponse = httpService.postResource(service, null, null, null, null, null);
			httpService.cleanup(httpResponse);
		} finally {
			if (httpService != null && httpResponse != null) {
				httpService.cleanup(httpResponse);
			}
		}
	}

	/**
	 * Id of the default process template imported by {@link #importProcessTemplate()}.
	 */
	public static final String DEFAULT_PROCESS_TEMPLATE_ID = "vvc.default.access";
	
	/**
	 * Posts the zip found under the app config directory at <contextRoot>/processtemplates/ with
	 * the template id as file name, asking the server to overwrite any existing template; a
	 * failure is logged and rethrown as a ServerRuntimeException.
	 */
	public void importProcessTemplate() {
		final JfsHttpService httpService = RequestContextFactory.SYSTEM_CONTEXT.getHttpService();
		final ConfigService configService = RequestContextFactory.SYSTEM_CONTEXT.getConfigService();

		File configDir = configService.getAppStaticContext().getAppConfigDir();
		File templateFile =
				new File(configDir, configService.getContextRoot() + "/processtemplates/" + DEFAULT_PROCESS_TEMPLATE_ID + ".zip");

		HttpResponse response = null;
		try {
			response = httpService.postResource(configService.getAppFrontSideUrl() + "/process/templates?overwrite=true",
					"template", null, new FileEntity(templateFile, (String) null), null, null);
		} catch(Exception e) {
			ServerLog.getLog(getClass()).error(e, "Unable to import process template");
			throw new ServerRuntimeException(e);
		} finally {
			httpService.cleanup(response);
		}
	}
}
