/*
 * Runs as a singleton AspectJ aspect that keeps the process's MBeanServer and registers
 * IManagedItem beans on it as StandardEmitterMBeans. Registrations asked for before startup
 * supplies a server, or before the public URL advice reports a non-null URL, are queued in
 * beansToRegister and replayed by registerDeferredBeans; startup(null) empties the queue and stops
 * all later registration. The public URL advice also registers the resource-tracking monitors and
 * a problem rules admin bean, and starts a timer task that dismisses finished problem activities
 * beyond a configured maximum. Each registration and unregistration is announced to the root
 * SmarterServerMonitor, and the dismiss methods query the server and call dismiss through JMX
 * proxies.
 */
package com.ibm.team.server.monitoring.jmx;

import com.ibm.team.server.monitoring.Activator;
import com.ibm.team.server.monitoring.config.ISmarterServerConfiguration;
import com.ibm.team.server.monitoring.config.SmarterServerConfiguration;
import com.ibm.team.server.monitoring.diagnostics.ServerDiagnosticsManager;
import com.ibm.team.server.monitoring.error.ErrorHandling;
import com.ibm.team.server.monitoring.jmx.beans.ActivityMBean;
import com.ibm.team.server.monitoring.jmx.beans.DismissibleMBean;
import com.ibm.team.server.monitoring.management.IManagedItem;
import com.ibm.team.server.monitoring.management.IManagedMonitor;
import com.ibm.team.server.monitoring.management.ManagedMonitorFactory;
import com.ibm.team.server.monitoring.resources.cache.CacheManager;
import com.ibm.team.server.monitoring.resources.expressions.ProblemRulesAdminBean;
import com.ibm.team.server.monitoring.rollup.IManagedRollup;
import com.ibm.team.server.monitoring.util.JMXQueryUtil;
import com.ibm.team.server.monitoring.util.MBeanUtil;
import com.ibm.team.server.monitoring.util.ObjectNameUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.JMX;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MBeanServerNotification;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.StandardEmitterMBean;

import org.apache.commons.logging.Log;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.SoftException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.annotation.SuppressAjWarnings;

/**
 * Coordinates all JMX activity.  Registration of beans.  Providing a global access to the {@link MBeanServer}.
 */
@Aspect
public class SmarterServerJMX {
	
	/**
	 * Registrations waiting for canRegisterBeans to become true, kept in request order; guarded by
	 * beanListLock and emptied by registerDeferredBeans or by startup(null).
	 */
	private List<BeanRegistration> beansToRegister=new ArrayList<BeanRegistration>();
	/**
	 * Guards only beansToRegister; registration on the server itself uses serverLock.
	 */
	private ReadWriteLock beanListLock=new ReentrantReadWriteLock();
	private Log LOGGER=Activator.getLog(SmarterServerJMX.class);
	/**
	 * Set by onPublicUrlSet to whether the last URL given was non-null; both canRegisterBeans and
	 * isMonitoringEnabled require it.
	 */
	private boolean isPublicUrlSet=false;
	/**
	 * Set by startup(null); from then on registerBean neither registers nor queues.
	 */
	private boolean doNotRegisterBeansForever=false;
	/**
	 * Toggled by stopAllMonitoring and startAllMonitoring and read only by isMonitoringEnabled.
	 */
	private boolean monitoringEnabled=true;
	/**
	 * A daemon timer, so it does not keep the JVM alive; onPublicUrlSet schedules at most one
	 * scrubberTask on it.
	 */
	private Timer problemScrubberTimer=new Timer("Problem Scrubber",true);
	private ProblemScrubberTask scrubberTask=null;
	private SmarterServerMonitor ssMonitor=null;
	/**
	 * Sequence number for the notifications sent to ssMonitor; each registration or unregistration
	 * notification takes the next value.
	 */
	private static long registryNotificationCount=0;
	private static final String MONITOR_PREFIX="team.server";
	private static final String OBJECTNAME_MONITORING_TYPE=":type=Monitoring";
	/**
	 * Write-locked around the is-registered check and registerMBean so that check and registration
	 * happen as one step.
	 */
	private ReentrantReadWriteLock serverLock=new ReentrantReadWriteLock();
	/**
	 * Built on first use by getMonitoringObjectName.
	 */
	private ObjectName monitoringObjectName=null;

	/**
	 * One registration request: the item, the key that toObjectName turns into a name, the context
	 * handed back to the item's callbacks, and whether an MBean already holding the name is
	 * replaced.
	 */
	class BeanRegistration {
		public IManagedItem bean;
		public String registrationName;
		public String context = "default";
		public boolean removeIfExists = false;
		
		public BeanRegistration(IManagedItem bean,String regName,String context) {
			this(bean,regName,false,context);
		}
		
		public BeanRegistration(IManagedItem bean,String regName,boolean removeIfExists,String context) {
			this.bean=bean;
			this.registrationName=regName;
			this.removeIfExists=removeIfExists;
			// A null context keeps "default", the same context the overloads without a context
			// argument use.
			if(context!=null){
				this.context=context;
			}
		}
	}
	
	/**
	 * Timer task that keeps the number of finished problem activities at or below
	 * getMaxProblemsToKeep by dismissing those that sort last.
	 */
	public class ProblemScrubberTask extends TimerTask {
		
		@Override
		public void run() {
			try {
				Collection<ObjectInstance> problems=queryBeans(JMXQueryUtil.allProblemActivitiesQuery());
				//do not count unfinished activities
				pruneListOfUnfinishedActivites(problems);
				
				int maxProblemsToKeep=getConfiguration().getMaxProblemsToKeep();
				if(problems.size()>maxProblemsToKeep){
					//sort the problems according to the scrubber strategy
					List<ObjectInstance> sortedProblems=sort(problems);
					//dismiss all problems after maxProblemsToKeep
					for(int i=sortedProblems.size()-1;i>=maxProblemsToKeep;i--){
						// Walks from the end down to index maxProblemsToKeep; with a maximum of 10
						// and 13 finished problems it dismisses indexes 12, 11 and 10 and keeps 0
						// to 9.
						dismiss(sortedProblems.get(i).getObjectName());
					}
					sortedProblems.clear();
				}
				problems.clear();
			} catch (Exception ex){
				// Catching everything here matters because an exception escaping run would end the
				// Timer thread and no further scrubbing would happen.
				LOGGER.error("Error occurred scrubbing problems",ex);
			}
		}

		/**
		 * Removes each instance whose ActivityMBean proxy reports a null finish date, so running
		 * activities are neither counted against the limit nor dismissed.
		 */
		private void pruneListOfUnfinishedActivites(Collection<ObjectInstance> problems) {
			Iterator<ObjectInstance> ii=problems.iterator();
			while(ii.hasNext()){
				ObjectInstance next=ii.next();
				// Each proxy call is a separate read on the server; an exception from it, for
				// example for a bean unregistered since the query, ends this run through the catch
				// in run.
				ActivityMBean proxy=JMX.newMBeanProxy(server,next.getObjectName(),ActivityMBean.class);
				Date finish=proxy.getFinishDate();
				if(finish==null){
					//The activity still has some work going - Don't dismiss it
					ii.remove();
				}
			}
		}

		private List<ObjectInstance> sort(
				Collection<ObjectInstance> instances) {
			
			// Copies into a list because Collections.sort needs a List and the query result is a
			// Set.
			List<ObjectInstance> sorted=new ArrayList<ObjectInstance>(instances);
			
			Collections.sort(sorted, new Comparator<ObjectInstance>(){
				
				private String strategy;

				{
					// The strategy is read once, when the comparator is created, so a
					// configuration change takes effect on the next sort.
					strategy=getConfiguration().getProblemScrubberStrategy();
				}
				
				@Override
				public int compare(ObjectInstance o1,
						ObjectInstance o2) {
					
					ActivityMBean bean1=JMX.newMBeanProxy(server, o1.getObjectName(), ActivityMBean.class);
					ActivityMBean bean2=JMX.newMBeanProxy(server, o2.getObjectName(), ActivityMBean.class);
					
					// Finish dates are read through proxies on every comparison, so one sort makes
					// many calls to the server.
					Date d1=bean1.getFinishDate();
					Date d2=bean2.getFinishDate();
					
					//if one of the problems is not finished, do not try and compare
					if(d1==null){
						// A null finish date on o1 sorts it after o2, toward the end that gets
						// dismissed.
						return 1;
					} else if(d2==null){
						return -1;
					}
					
					//default strategy is FIFO
					if(strategy!=null && strategy.toLowerCase().equals("lifo")){
						// For "lifo" in any case the earlier finish sorts first, so the latest
						// finishes end up at the tail and are dismissed; for example d1 earlier
						// than d2 gives -1.
						return d1.before(d2)?-1:1;
					} else {
						//assume FIFO
						return d1.before(d2)?1:-1;
					}
				}});
			
			return sorted;
		}
		
	}

	/**
	 * Set by startup and null before it; deregisterBean, queryBeans and dismissAllProblems check
	 * for null.
	 */
	private MBeanServer server;
	
	/**
	 * Created and registered on first use by getConfiguration.
	 */
	ISmarterServerConfiguration config=null;
	
	/**
	 * A key starting with team.server is parsed as a complete ObjectName; any other key is turned
	 * into a local name by ObjectNameUtils.
	 */
	public ObjectName toObjectName(String key) throws MalformedObjectNameException {
		ObjectName name=null;
		if(key.startsWith(MONITOR_PREFIX)){
			name=new ObjectName(key);
		} else {
			name=createObjectName(key);
		}
		return name;
	}

	private ObjectName createObjectName(String itemRegistrationName) throws MalformedObjectNameException, NullPointerException {
		return ObjectNameUtils.toLocalObjectName(itemRegistrationName);
	}
	
	/**
	 * Returns true only when the name was registered and the unregister succeeded, and only then
	 * is ssMonitor notified; with no server it returns false.
	 */
	public boolean deregisterBean(ObjectName name){
		if(server!=null){
			try {
				if(!server.isRegistered(name)){
					return false;
				}
				server.unregisterMBean(name);
				sendUnregistrationNotificationToMonitor(name);
				return true;
			} catch (MBeanRegistrationException e) {
				LOGGER.debug(MessageFormat.format("Could not unregister bean: \"{0}\"", (name.toString())), e);
				return false;
			} catch (InstanceNotFoundException ex){
				LOGGER.debug(MessageFormat.format("Could not unregister bean: \"{0}\", bean was not found", (name.toString())), ex);
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * The string goes through toObjectName; a malformed name is logged at debug level and gives
	 * false.
	 */
	public boolean deregisterBean(String objectName){
		try {
			return deregisterBean(toObjectName(objectName));
		} catch (MalformedObjectNameException ex){
			LOGGER.debug(MessageFormat.format("Could not unregister bean: \"{0}\"", (objectName)), ex);
			return false;
		}
	}
	
	public void deregisterBean(IManagedItem item){
		deregisterBean(item,"default");
	}
	
	/**
	 * Uses the name the item holds for this context and calls onBeanUnregister only when an MBean
	 * was actually removed, so an item never registered in that context gets no callback.
	 */
	public void deregisterBean(IManagedItem item,String context){
		ObjectName regName=item.getRegistrationName(context);
		if(regName!=null){
			boolean unregistered=deregisterBean(regName);
			if(unregistered){
				item.onBeanUnregister(context,regName);
			}
		}
	}
	
	/**
	 * If the item already has a name for this context it is returned without registering again;
	 * otherwise a non-replacing registration is made, whose result is null when it was queued,
	 * skipped or failed.
	 */
	public ObjectName registerBean(IManagedItem bean,String context,String keyName){
		ObjectName regName=bean.getRegistrationName(context);
		if(regName==null){
			BeanRegistration beanReg=new BeanRegistration(bean,keyName,context);
			//is the bean registered yet?
			regName=registerBean(beanReg);
		}
		return regName;
	}
	
	public ObjectName registerBean(IManagedItem bean){
		return registerBean(bean,"default");
	}
	
	public ObjectName registerBean(IManagedItem bean,String context){
		// The item computes its own registration key for the context.
		return registerBean(bean,context,bean.computeRegistrationName(context));
	}
	
	public ObjectName registerChildBean(IManagedItem bean,String context,ObjectName parent){
		// The child's key is computed from the parent's string form, or from null when there is no
		// parent.
		String regName=bean.computeRegistrationName(context,(parent!=null)?parent.toString():null);
		return registerBean(bean,context,regName);
	}
	
	
	private static Throwable ajc$initFailureCause;
	
	/**
	 * Runs after any ResourceFactory new* call that returns an IManagedRollup subtype and
	 * registers the returned rollup.
	 */
	@AfterReturning(pointcut="call(IManagedRollup+ ResourceFactory.new*(..))" , returning="rollup", argNames="rollup")
	public void ajc$afterReturning$com_ibm_team_server_monitoring_jmx_SmarterServerJMX$1$a8e21eff(IManagedRollup<?> rollup) {
		try {
			//when the error handling aspect applies, errors of this advice are handed to it
			if(ErrorHandling.ajc$if$474a3967(rollupAdviceStaticPart)){
				ErrorHandling errorHandling=ErrorHandling.aspectOf();
				try {
					onRollupCreated(rollup);
				} catch (Throwable t) {
					errorHandling.handleError(t,rollupAdviceStaticPart);
				}
				return;
			}
			onRollupCreated(rollup);
		} catch (Exception e) {
			// Checked exceptions are wrapped in SoftException so the advice can rethrow them
			// without declaring them.
			if (e instanceof RuntimeException)  throw (RuntimeException)e;
			throw new SoftException(e);
		}
	}
	
	/**
	 * A null rollup is ignored.
	 */
	private void onRollupCreated(IManagedRollup<?> rollup) {
		if (rollup!=null) {
			registerBean(rollup);
		}
	}
	
	@After(value="(execution(void SystemMonitor.setConfiguredPublicUrl(..)) && " +
			"args(publicUrl))", argNames="publicUrl")
	public void ajc$after$com_ibm_team_server_monitoring_jmx_SmarterServerJMX$2$6e1a6006(String publicUrl) {
		try {
			if(ErrorHandling.ajc$if$474a3967(publicUrlAdviceStaticPart)){
				ErrorHandling errorHandling=ErrorHandling.aspectOf();
				try {
					onPublicUrlSet(publicUrl);
				} catch (Throwable t) {
					errorHandling.handleError(t,publicUrlAdviceStaticPart);
				}
				return;
			}
			onPublicUrlSet(publicUrl);
		} catch (Exception e) {
			if (e instanceof RuntimeException)  throw (RuntimeException)e;
			throw new SoftException(e);
		}
	}
	
	private void onPublicUrlSet(String publicUrl) {
		// The flag is set before anything else so that the deferred replay and the registrations
		// below can go straight to the server once it exists.
		isPublicUrlSet=publicUrl!=null;
		registerDeferredBeans();
		
		// When the server is not yet available these registrations are queued like any others.
		registerAllResourceTrackingMonitors();
		
		ProblemRulesAdminBean admin = new ProblemRulesAdminBean();
		registerBean(admin);
		
		// The scrubber is scheduled only on the first call; later calls repeat the registrations
		// but not the scheduling.
		if(scrubberTask==null){
			scrubberTask=new ProblemScrubberTask();
			
			// Timer periods are milliseconds; the first run is immediate, since the start time is
			// the current date, and calling getConfiguration may itself register the configuration
			// bean.
			long scrubberInterval=getConfiguration().getProblemScrubberInterval();
			problemScrubberTimer.scheduleAtFixedRate(scrubberTask, new Date(), scrubberInterval);
		}
	}
	
	/**
	 * Runs after AbstractTeamServerServlet.init() returns normally and starts the diagnostics
	 * manager; the suppressed warning covers builds where no such servlet is woven.
	 */
	@SuppressAjWarnings("adviceDidNotMatch")
	@AfterReturning("execution(* AbstractTeamServerServlet.init())")
	public void ajc$afterReturning$com_ibm_team_server_monitoring_jmx_SmarterServerJMX$3$40051ec7() {
		try {
			if(ErrorHandling.ajc$if$474a3967(servletInitAdviceStaticPart)){
				ErrorHandling errorHandling=ErrorHandling.aspectOf();
				try {
					postServletInit();
				} catch (Throwable t) {
					errorHandling.handleError(t,servletInitAdviceStaticPart);
				}
				return;
			}
			postServletInit();
		} catch (Exception e) {
			if (e instanceof RuntimeException)  throw (RuntimeException)e;
			throw new SoftException(e);
		}
	}
	
	
	private void postServletInit() {
		ServerDiagnosticsManager.INSTANCE.start();
	}
	
	public void stopAllMonitoring(){
		// Only changes what isMonitoringEnabled reports; registered beans stay registered.
		monitoringEnabled=false;
	}
	
	public void startAllMonitoring(){
		monitoringEnabled=true;
	}
	
	/**
	 * Registers at once when canRegisterBeans allows it, otherwise queues the request; returns the
	 * name the server assigned, or null when queued, dropped, already taken without replacement,
	 * lacking a bean class, or failed with a logged error.
	 */
	private ObjectName registerBean(BeanRegistration reg) {
		IManagedItem bean=reg.bean;
		boolean removeIfExists=reg.removeIfExists;
		String regName=reg.registrationName;
		ObjectName beanName=null;
		ObjectName fqn=null;
		//can we register immediately?
		if(canRegisterBeans()){
			//figure out the bean class we are registering it for
			Class beanClassToBind=MBeanUtil.findBeanClass(bean);
			// With no bean interface found the item is neither registered nor queued, and null is
			// returned.
			if(beanClassToBind!=null){
				try {
					//source the name of the registration
					beanName=toObjectName(regName);
				
					//does it exist if not and we are removing if it exists then unregister
					if(server.isRegistered(beanName)){
						// A taken name without removeIfExists returns null; with it, the old MBean
						// is unregistered without notifying ssMonitor or calling onBeanUnregister
						// on any item.
						if(!removeIfExists){
							return null;
						} else {
							server.unregisterMBean(beanName);
						}
					}
					Lock writeLock=serverLock.writeLock();
					writeLock.lock();
					try {
						// Checked again under the write lock because another thread may have
						// registered the name since the first check.
						if(!server.isRegistered(beanName)){
							//create the new MBean.
							StandardEmitterMBean notifyBean=new StandardEmitterMBean(
									beanClassToBind.cast(bean), 
									beanClassToBind, 
									bean);
				
				
							//get a reference to the instance registered
							ObjectInstance instance=server.registerMBean(notifyBean, beanName);
							// Uses the name the server reports back rather than the requested one,
							// and that name is what the monitor and the item receive.
							fqn=instance.getObjectName();
						
							//notify the monitor of the creation.
							sendRegistrationNotificationToMonitor(fqn);
							
							// The item is told its registered name together with its context after
							// the monitor has been notified.
							bean.onBeanRegistration(reg.context, fqn);
						}
					} finally {
						writeLock.unlock();
					}
				} catch (MalformedObjectNameException e1) {
					LOGGER.error("Bad Object Name: "+regName,e1);
				} catch (MBeanRegistrationException e) {
					LOGGER.error("Unable to Register Bean: "+regName,e);
				} catch (InstanceNotFoundException e) {
					LOGGER.error("Unable to Find Bean: "+regName,e);
				} catch (InstanceAlreadyExistsException e) {
					//the bean is already registered; nothing to be done
				} catch (NotCompliantMBeanException e) {
					LOGGER.error("Non Compliant: "+regName,e);
				}
			}
		} else {
			// After startup(null) the request is dropped instead of queued.
			if(!doNotRegisterBeansForever){
				//queue it to be processed later
				Lock writeLock=beanListLock.writeLock();
				writeLock.lock();
				try {
					LOGGER.debug(MessageFormat.format("Could not register bean: \"{0}\", adding to deferred queue", regName));
					beansToRegister.add(reg);
				} finally {
					writeLock.unlock();
				}
			}
		}
		return fqn;
	}
	
	

	/**
	 * Builds domain plus ":type=Monitoring" once; if the name is malformed the field stays null
	 * and the next call tries again.
	 */
	private synchronized ObjectName getMonitoringObjectName(){
		if(monitoringObjectName==null){
			StringBuilder b=new StringBuilder();
			b.append(ObjectNameUtils.getDomain());
			b.append(OBJECTNAME_MONITORING_TYPE);
			try {
				this.monitoringObjectName=new ObjectName(b.toString());
			} catch (MalformedObjectNameException ex){}
		}
		return monitoringObjectName;
	}
	
	
	/**
	 * Nothing is sent while ssMonitor is null; startup assigns ssMonitor before registering it, so
	 * its own registration is announced.
	 */
	private void sendRegistrationNotificationToMonitor(ObjectName name) {
		if(ssMonitor!=null){
			ObjectName monitoringObjectName=getMonitoringObjectName();
			if(monitoringObjectName==null){
				// Falls back to the registered name as the notification source when the monitoring
				// name cannot be built.
				monitoringObjectName=name;
			}
			MBeanServerNotification notification=new MBeanServerNotification(
					MBeanServerNotification.REGISTRATION_NOTIFICATION, 
					monitoringObjectName,registryNotificationCount++,name);
			ssMonitor.sendNotification(notification);
		}
	}

	private void sendUnregistrationNotificationToMonitor(ObjectName name) {
		if(ssMonitor!=null){
			ObjectName monitoringObjectName=getMonitoringObjectName();
			if(monitoringObjectName==null){
				monitoringObjectName=name;
			}
			MBeanServerNotification notification=new MBeanServerNotification(
					MBeanServerNotification.UNREGISTRATION_NOTIFICATION,
					monitoringObjectName,registryNotificationCount++,name);
			ssMonitor.sendNotification(notification);
		}
	}
	
	
	private boolean canRegisterBeans(){
		// All three must hold: a server from startup, a non-null public URL, and no startup(null).
		if(server!=null && isPublicUrlSet && !doNotRegisterBeansForever){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Holds the queue's write lock while each entry is registered; every entry is removed
	 * afterwards, including ones that failed, so none is retried.
	 */
	private void registerDeferredBeans() {
		if(canRegisterBeans()){
			Lock writeLock=beanListLock.writeLock();
			writeLock.lock();
			try {
				Iterator iter=beansToRegister.iterator();
				while(iter.hasNext()){
					BeanRegistration reg=(BeanRegistration)iter.next();
					registerBean(reg);
					iter.remove();
				}
			} finally {
				writeLock.unlock();
			}
		} else {
			if(!isPublicUrlSet){
				LOGGER.debug("The public uri has not been set.  Bean registration will be disabled until then.");
			}
		}
		
	}
	 
	/**
	 * Hands the current server, which is null before startup, to the callback and wraps any
	 * exception it throws in InvocationTargetException.
	 */
	public <T> T run(RemoteRunnable<T> runnable) throws InvocationTargetException {
		try {
			return runnable.runWithRemoteServer(server);
		} catch(Exception ex){
			throw new InvocationTargetException(ex);
		}
	}
	
	/**
	 * This is not thread safe to be called elsewhere
	 * @param server
	 */
	public void startup(MBeanServer server) {
		// Deferred beans are replayed before ssMonitor exists, so their registrations are not
		// announced to it; the replay still needs the public URL to have been set.
		this.server=server;
		if(server==null){
			//no beans can be registered at any time on this process
			doNotRegisterBeansForever=true;
			beanListLock.writeLock().lock();
			try {
				//clear the beans that are queued to be registered
				beansToRegister.clear();
			} finally {
				beanListLock.writeLock().unlock();
			}
		} else {
			//can we be online now? register deferred beans
			registerDeferredBeans();
			
			// register the root monitor
			ssMonitor=new SmarterServerMonitor();
			registerBean(ssMonitor);
			
			// register the Cache Manager
			CacheManager.INSTANCE.registerWithMBeanServer(server);
		}
	}
	
	private void registerAllResourceTrackingMonitors() {
		// Registers each monitor the factory reports, queueing them while registration is
		// unavailable.
		for(IManagedMonitor monitor:ManagedMonitorFactory.INSTANCE.allMonitors()){
			registerBean(monitor);
		}
	}

	public boolean isMonitoringEnabled(){
		// Monitoring counts as enabled only when it has not been stopped and a public URL has been
		// set.
		if(monitoringEnabled && isPublicUrlSet){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Matches execution of any setter on an IManagedItem subtype, binding the target item and the
	 * setter's single argument.
	 */
	@Pointcut(value="(execution(* com.ibm.team.server.monitoring.management.IManagedItem+.set*(..)) " +
			"&& (args(param) " +
			"&& this(bean)))", argNames="bean,param")
	private void managedBeanSetterPointcut(IManagedItem bean,Object param){}
	
	public ISmarterServerConfiguration getConfiguration() {
		// The configuration is created and registered on first use; its registration may be queued
		// like any other.
		if(config==null){
			config=new SmarterServerConfiguration();
			registerBean(config);
		}
		return config;
	}
	
	/**
	 * Each key property of the parent must appear with the same value in the child; for example
	 * parent type=A,name=x and child type=A,name=x,sub=y give true, while identical names give
	 * false.
	 */
	private boolean isChild(ObjectName parent,ObjectName child){
		if(parent.compareTo(child)==0){
			return false;
		} else {
			//if all of the key properties on this ObjectName are contained and
			//equal we have a child.
			for(Iterator iter=parent.getKeyPropertyList().entrySet().iterator();iter.hasNext();){
				Map.Entry entry=(Map.Entry)iter.next();
				String propertyName=(String)entry.getKey();
				String parentValue=(String)entry.getValue();
				String childValue=child.getKeyProperty(propertyName);
				if(childValue==null || !childValue.equals(parentValue)){
					return false;
				}
			}
			return true;
		}
	}
	
	/**
	 * Queries the pattern parentObjectName plus ",*", dismisses each match that isChild accepts,
	 * then unregisters the parent directly rather than dismissing it.
	 */
	public void dismissAll(ObjectName parentObjectName){
		//dismiss all the MBeans on the server matching the query
		// and are a child of this one
		
		Set instances=queryBeans(parentObjectName+",*");
		for(Iterator iter=instances.iterator();iter.hasNext();){
			ObjectInstance instance=(ObjectInstance)iter.next();
			ObjectName childObjName=instance.getObjectName();
			if(isChild(parentObjectName,childObjName)){
				dismiss(childObjName);
			}
		}
		
		//now this one
		deregisterBean(parentObjectName);
	}
	
	/**
	 * The dismiss call goes through a proxy; an UndeclaredThrowableException, usually a bean
	 * unregistered in the meantime, is swallowed while other runtime exceptions propagate.
	 */
	private void dismiss(ObjectName objName){
		DismissibleMBean bean=JMX.newMBeanProxy(server, objName, DismissibleMBean.class);
		try {
			bean.dismiss();
		} catch(UndeclaredThrowableException ex){
			//this generally means that the bean was unregistered after
			//we got a reference to it.  Nothing to be done
		}
	}
	
	public void dismissAllProblemsForResourceType(String type){
		//dismiss all problems that are children of Problems for the given resource type
		Set<ObjectInstance> beans=queryBeans(JMXQueryUtil.allProblemsForTypeQuery(type));
		for(ObjectInstance i:beans){
			dismiss(i.getObjectName());
		}
		
		//dismiss all the Poller activities that no longer have any problems
		Set<ObjectInstance> polls=queryBeans(JMXQueryUtil.allProblemActivitiesQuery());
		for(ObjectInstance p:polls){
			ActivityMBean aBean=JMX.newMBeanProxy(server, p.getObjectName(), ActivityMBean.class);
			try {
				if(aBean.queryProblemCount()==0){
					aBean.dismiss();
				}
			} catch (UndeclaredThrowableException ex){
				//this generally means that the bean was unregistered after
				//we got a reference to it.  Nothing to be done
			}
		}
	}

	/**
	 * Returns the server's matches, or an empty immutable set when there is no server or the query
	 * is malformed.
	 */
	public Set<ObjectInstance> queryBeans(String query) {
		if(server!=null){
			try {
				return server.queryMBeans(toObjectName(query), null);
			} catch (MalformedObjectNameException ex) {
				LOGGER.error("Invalid object name computing problem query",ex);
			}
		}
		return Collections.EMPTY_SET;
	}
	
	/**
	 * Will result in a potentially long-running operation to request the MBean Server to enumerate all the MBeans
	 * for this server in memory and check to see if they are problems then individually dismiss each one.
	 */
	public void dismissAllProblems(){
		// Matches by substring, so any name in the domain whose string form contains
		// "type=Problem" is dismissed, at any position among its key properties.
		if(server!=null){
			try {
				//dismiss everything that is a problem from every poller like this - we are going for a 
				//matching substring.  Refer to ObjectName.getCanonicalKeyPropertyListString()
				ObjectName pollerName=new ObjectName(ObjectNameUtils.getDomain()+":*");
				Set<ObjectInstance> results=server.queryMBeans(pollerName, null);
				for(ObjectInstance i:results){
					ObjectName objName=i.getObjectName();
					String theString=objName.toString();
					if(theString.contains("type=Problem")){
						dismiss(objName);
					}
				}
			} catch (MalformedObjectNameException ex){
				LOGGER.error("Invalid object name computing problem query",ex);
			}
		}
	}
	
	/**
	 * Each match is treated as a parent for dismissAll, so its children are dismissed and it is
	 * unregistered.
	 */
	private void queryAndDismissResults(String query){
		Set<ObjectInstance> instances=queryBeans(query);
		for(ObjectInstance i:instances){
			dismissAll(i.getObjectName());
		}
	}
	
	public void dismissAllSessions() {
		queryAndDismissResults(JMXQueryUtil.allSessionsQuery());
	}
	

	
	/**
	 * Returns the instance built during static initialization, or throws NoAspectBoundException
	 * carrying the recorded cause when building it failed.
	 */
	public static SmarterServerJMX aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new org.aspectj.lang.NoAspectBoundException("com_ibm_team_server_monitoring_jmx_SmarterServerJMX",ajc$initFailureCause);
		}
		return ajc$perSingletonInstance;
	}
	
	public static boolean hasAspect() {
		if (ajc$perSingletonInstance == null) {
			return false;
		} else {
			return true;
		}
	}
	
	private static void ajc$postClinit() {
		// Creates the single instance that aspectOf returns.
		ajc$perSingletonInstance = new SmarterServerJMX();
	}
	
	public static SmarterServerJMX ajc$perSingletonInstance;

	static {
		// The advice static parts are built before the instance so they exist before any advice
		// can run; a failure is recorded for aspectOf instead of thrown.
		ajc$preClinit();
		try {
			registryNotificationCount=0l;
			ajc$postClinit();
		} catch (Throwable throwable) {
			ajc$initFailureCause = throwable;
		}
	}
	
	/**
	 * Passed to ErrorHandling to identify which advice failed and to decide whether it applies.
	 */
	private static JoinPoint.StaticPart rollupAdviceStaticPart;
	private static JoinPoint.StaticPart publicUrlAdviceStaticPart;
	private static JoinPoint.StaticPart servletInitAdviceStaticPart;

	/**
	 * Builds one StaticPart per advice, once, from the advice's name, declaring type and parameter
	 * signature.
	 */
	private static void ajc$preClinit() {
		org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("SmarterServerJMX.aj", com.ibm.team.server.monitoring.jmx.SmarterServerJMX.class);
		rollupAdviceStaticPart = factory.makeSJP("adviceexecution", factory.makeAdviceSig("1", "ajc$afterReturning$com_ibm_team_server_monitoring_jmx_SmarterServerJMX$1$a8e21eff", "com.ibm.team.server.monitoring.jmx.SmarterServerJMX", "com.ibm.team.server.monitoring.rollup.IManagedRollup", "rollup", "", "void"), 104);
		publicUrlAdviceStaticPart = factory.makeSJP("adviceexecution", factory.makeAdviceSig("1", "ajc$after$com_ibm_team_server_monitoring_jmx_SmarterServerJMX$2$6e1a6006", "com.ibm.team.server.monitoring.jmx.SmarterServerJMX", "java.lang.String", "publicUrl", "", "void"), 298);
		servletInitAdviceStaticPart = factory.makeSJP("adviceexecution", factory.makeAdviceSig("1", "ajc$afterReturning$com_ibm_team_server_monitoring_jmx_SmarterServerJMX$3$40051ec7", "com.ibm.team.server.monitoring.jmx.SmarterServerJMX", "", "", "", "void"), 324);
	}
}
