package com.ibm.team.server.monitoring;

import com.ibm.team.repository.service.IAsynchronousTask;
import com.ibm.team.repository.servlet.TeamServerServlet;
import com.ibm.team.server.monitoring.config.ISmarterServerConfiguration;
import com.ibm.team.server.monitoring.jmx.SmarterServerJMX;
import com.ibm.team.server.monitoring.management.IManagedMonitor;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.http.HttpRequest;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.annotation.SuppressAjWarnings;

/**
 * Base aspect for server monitors. Each concrete aspect supplies its managed monitor and its
 * isMonitorEnabled test, and the shared pointcuts here select the join points it advises.
 */
@Aspect
@SuppressAjWarnings("adviceDidNotMatch")
public abstract class AbstractMonitor<T extends IManagedMonitor> {

  /**
   * Get the managed monitor object.
   * 
   * @return A {@link IManagedMonitor} object that is based on the type of
   *         monitor.
   */
  public T getManagedMonitor() {
    return (T)getManagedMonitorBody(this);
  }

  /**
   * Called from the constructor during registration, so it must not rely on subclass fields that
   * are set later in construction. A null result is not cached, so the next lookup calls this
   * again.
   */
  protected abstract T doGetManagedMonitor();

  /**
   * Get the managed monitor object adapted to a specific class type.
   * 
   * @param claz The class type to adapt to.
   * @return A {@link IManagedMonitor} object that is based on the type of
   *         monitor.
   */
  public T getManagedMonitor(Class<T> claz) {
    // Returns null when there is no managed monitor or it offers no adapter for claz.
    return (T)getManagedMonitorAdapterBody(this, claz);
  }

  /**
   * Pointcut that selects the External HTTPCLient method execution
   */
  @Pointcut("(execution(* org.apache.commons.httpclient.HttpClient.executeMethod(.., org.apache.commons.httpclient.HttpMethod+, ..)) && (args(*, method, ..) && this(client)))")
  public void baseOldHttpClientExecute(HttpMethod method, HttpClient client) {
  }

  /**
   * Like the older client pointcut above, the request is bound from the second argument. Only
   * overloads whose second runtime argument is the request bind.
   */
  @Pointcut("(execution(* org.apache.http.client.HttpClient.execute(.., org.apache.http.HttpRequest+, ..)) && (args(*, request, ..) && this(client)))")
  public void baseHttpClientExecute(HttpRequest request, org.apache.http.client.HttpClient client) {
  }

  /**
   * Pointcut that selects the http request servlet method execution for 
   * Team Server requests. The doGet, doPost, doPut or service methods
   * are allowed.
   *  
   * @param servlet The {@link TeamServerServlet} that is processing the
   * request is captured by this pointcut.
   * @param request The {@link HttpServletRequest} that is to be processed
   * by the servlet is captured.
   * @param response The {@link HttpServletResponse} that will contain the
   * response to the request is captured.
   */
  @Pointcut("((execution(void com.ibm.team.repository.servlet.AbstractTeamServerServlet.doGet(..)) || " +
            "(execution(void com.ibm.team.repository.servlet.AbstractTeamServerServlet.doPost(..)) || " +
            "(execution(void com.ibm.team.repository.servlet.AbstractTeamServerServlet.doPut(..)) || " +
            "execution(void com.ibm.team.repository.servlet.AbstractTeamServerServlet.service(..)))) && " +
            "(this(servlet) && args(request, response)))")
  protected void baseHttpRequestExec(TeamServerServlet servlet, HttpServletRequest request, HttpServletResponse response) {
  }

  @Pointcut("(execution(void com.ibm.team.repository.servlet.TeamServerServlet.init()) && this(servlet))")
  public void baseInitializeServlet(TeamServerServlet servlet) {
  }

  /**
   * method and args are the two invoke arguments, and proxy is the export proxy record running
   * them.
   */
  @Pointcut("(execution(* org.eclipse.soda.sat.core.internal.record.ExportProxyServiceRecord.invoke(*, *)) " +
            "&& (args(method, args) && this(proxy)))")
  public void baseServiceCall(Object proxy, Method method, Object[] args) {
  }

  @Pointcut("(execution(void com.ibm.team.repository.service.internal.scheduler.AsynchronousTaskRunner.runTask(*)) && " +
            "args(task))")
  public void baseAsyncTask(IAsynchronousTask task) {
  }

  /**
   * Captures the main http web request for the server. 
   * 
   * @param servlet The servlet handling the request.
   * @param request The http servlet request.
   * @param response The http servlet response.
   */
  @Pointcut("(baseHttpRequestExec(*, *, *) && (this(servlet) && args(request, response)))")
  protected void httpRequestExec(TeamServerServlet servlet, HttpServletRequest request, HttpServletResponse response) {
  }
  
  /**
   * This method is used to tell AspectJ that we are in a runtime dependent
   * scope. It used internally.
   */
  @Pointcut("if(true)")
  protected void scope() {
  }

  /**
   * Pointcut used to test if monitoring is enabled for the current scope.
   */
  @Pointcut("(isMonitorEnabled() && (if(void java.lang.Object.if_()) && scope()))")
  protected void monitorEnabled() {
  }

  /**
   * Performs the actual monitor enabled test, defined by each concrete
   * aspect.
   */
  @Pointcut("")
  protected abstract void isMonitorEnabled();

  /**
   * Filled lazily by getManagedMonitor. Registration in the constructor already fetches it, so it
   * is normally set once construction ends.
   */
  private T managedMonitor = null;

  /**
   * Construct an abstract monitor and then initialize it. The default 
   * implementation only registers the managed monitor with the JMX MBean
   * server.
   */
  public AbstractMonitor() {
    // Any concrete monitor is registered with the JMX bean server as soon as it is constructed.
    initialize();
  }
  
  /**
   * Register the managed monitor with the MBean server.
   */
  protected void registerManagedMonitor()
  {
    registerManagedMonitorBody(this);
  }
  
  /**
   * Initializes the monitor by registering its managed monitor.
   */
  private void initialize() {
    initializeBody(this);
  }
  
  /**
   * Returns the current configuration.
   * @return {@link ISmarterServerConfiguration} object with the current configuration.
   */
  protected ISmarterServerConfiguration getConfiguration() {
    return getConfigurationBody(this);
  }
  
  /**
   * Tells AspectJ whether the current scope is valid.
   * @return Whether an execution context exists for the current scope.
   */
  public static final boolean scopeActive() {
    // True only while an ExecutionContext aspect is bound for the current scope.
    return ExecutionContext.hasAspect();
  }
  
  /**
   * The actual getManagedMonitor method body.
   */
  final private static IManagedMonitor getManagedMonitorBody(AbstractMonitor monitor) {

    // doGetManagedMonitor keeps being called until it returns a non-null value, which is then kept
    // for the life of this aspect.
    if (monitor.managedMonitor == null) {
      monitor.managedMonitor = monitor.doGetManagedMonitor();
    }

    return monitor.managedMonitor;
  }

  /**
   * The actual getManagedMonitor method body.
   */
  final private static IManagedMonitor getManagedMonitorAdapterBody(AbstractMonitor monitor, Class claz) {

    IManagedMonitor monitorAdapter  = null;

    IManagedMonitor mbean = monitor.getManagedMonitor();

    // If we have a bean, we can do this.
    if (mbean != null) {
      monitorAdapter = (IManagedMonitor) mbean.getAdapter(claz);
    }

    return monitorAdapter;
  }

  /**
   * The actual registerManagedMonitor method body.
   */
  final private static void registerManagedMonitorBody(AbstractMonitor monitor) {
    // Get the bean to register.
    IManagedMonitor bean = monitor.getManagedMonitor();

    // Registration goes through the single SmarterServerJMX aspect. Whatever getManagedMonitor
    // returned, including null, is passed on.
    SmarterServerJMX.aspectOf().registerBean(bean);
  }
  
  /**
   * Perform the actual initialization for this monitor.
   */
  final private static void initializeBody(AbstractMonitor monitor) {
    monitor.registerManagedMonitor();
  }

  /**
   * Get the configuration.
   */
  final private static ISmarterServerConfiguration getConfigurationBody(AbstractMonitor monitor) { 
    // Read from the shared SmarterServerJMX aspect on every call; nothing is cached here.
    return SmarterServerJMX.aspectOf().getConfiguration();
  }
}
