package com.ibm.team.performance.arm;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.monitoring.AbstractServiceExecutionMonitor;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.opengroup.arm40.transaction.ArmApplication;
import org.opengroup.arm40.transaction.ArmApplicationDefinition;
import org.opengroup.arm40.transaction.ArmErrorCallback;
import org.opengroup.arm40.transaction.ArmIdentityProperties;
import org.opengroup.arm40.transaction.ArmIdentityPropertiesTransaction;
import org.opengroup.arm40.transaction.ArmInterface;
import org.opengroup.arm40.transaction.ArmTransaction;
import org.opengroup.arm40.transaction.ArmTransactionDefinition;
import org.opengroup.arm40.transaction.ArmTransactionFactory;

/**
 * Implementation of an IServiceExecutionMonitor that reports service calls as OpenGroup ARM transactions.
 */
public class ArmServiceMonitoring extends AbstractServiceExecutionMonitor<ArmTransaction> {

	/** The arm application name. */
	private static final String APPLICATION_NAME = "Jazz Server"; //$NON-NLS-1$
	/** The arm application group name */
	private static final String APPLICATION_GROUP = "Jazz Server Group"; //$NON-NLS-1$
	/** The arm application instance name */
	private static final String APPLICATION_INSTANCE = "Jazz Server Instance"; //$NON-NLS-1$

	/** The arm correlator name */
	private static final String APPLICATION_CONTEXT = "JAZZ_CONTEXT"; //$NON-NLS-1$
	/** The arm identity property name for the version */
	private static final String APPLICATION_ID_VERSION = "Version"; //$NON-NLS-1$

	/** The arm transaction factory for the Eclipse TPTP implementation */
	private static final String TPTP_FACTORY_CLASS = "org.eclipse.tptp.trace.arm.internal.transaction.ArmTransactionFactoryImpl"; //$NON-NLS-1$
	
	/** The arm identity property names for the transactions */
	private final String[] identityNames;
	
	/** A set to true when the monitoring failed to start */
	private boolean monitoringDisabled = false;
	/** A set to true when tptp monitoring is being used */
	private boolean isTptpMonitoring = false;
	/** An arm factory for generating transactions */
	private ArmTransactionFactory transactionFactory;
	/** The arm OpenGroup application definition that applies to this application */
	private ArmApplicationDefinition applicationDefinition;
	/** The arm OpenGroup application */
	private ArmApplication application;
	/** The result from the last transaction start call */
	private int lastStartResult = 0;
	/** The result from the last transaction stop call */
	private int lastStopResult = 0;
	
	/** The logger for this class */
	private static Log logger = LogFactory.getLog(ArmServiceMonitoring.class);

	/** A thread local to store the current transaction stack **/
	private static ThreadLocal<ITransactionStack> transactionStack = new ThreadLocal<ITransactionStack>() {
		@Override
		protected ITransactionStack initialValue() {
			// Runs once per thread on first use, so each thread gets its own stack and repeats the
			// WebSphere class lookup itself.
			return initTransactionStack();
		}
	};
	/**
	 * The cache for known transaction definitions; this is used to avoid generating new definitions on each call.
	 */
	private Map<String, ArmTransactionDefinition> transactionDefintions = new HashMap<String, ArmTransactionDefinition>();

	/**
	 * Construct an ArmServiceMonitoring and initialize all of the arm framework pieces.
	 */
	public ArmServiceMonitoring() {
		// Monitoring is on only when this system property names an ARM factory class; without it
		// the instance stays disabled and no factory is created.
		String factory = System.getProperty("Arm40.ArmTransactionFactory"); //$NON-NLS-1$
		if (factory == null)
		{
			// OpenGroup Arm disabled
			monitoringDisabled = true;
			identityNames = null;
		}
		else
		{
			// The identity names chosen here must line up with the identity values built in
			// startTransaction: one combined name for TPTP, otherwise service and method
			// separately.
			if (TPTP_FACTORY_CLASS.equals(factory))
			{
				isTptpMonitoring = true;
				identityNames = new String[] {"org.eclipse.tptp.trace.arm.identityProperty.transactionName"}; //$NON-NLS-1$
			}
			else
			{
				identityNames = new String[] {"Service", "Method"}; //$NON-NLS-1$ //$NON-NLS-2$
			}
			try
			{
				// The factory is loaded through the ARM API's own class loader so the
				// implementation and the interfaces it returns share one loader.
				Class<?> clazz = Class.forName(factory,true,ArmTransactionFactory.class.getClassLoader());
				transactionFactory = (ArmTransactionFactory)clazz.newInstance();
				// Reports every error code the ARM implementation sets on any of its objects.
				transactionFactory.setErrorCallback(new ArmErrorCallback() {
					public void errorCodeSet(ArmInterface errorObject, String interfaceName, String methodName) {
						String message = errorObject.getErrorMessage(errorObject.getErrorCode());
						logger.error(message);
					}});
				String serverVersion = ArmMonitoringActivator.getBundleVersion();
				ArmIdentityProperties appIdProps = transactionFactory.newArmIdentityProperties(new String[] {APPLICATION_ID_VERSION}, new String[] {serverVersion}, new String[] {APPLICATION_CONTEXT});
				applicationDefinition = transactionFactory.newArmApplicationDefinition(APPLICATION_NAME, appIdProps, null);
				application = transactionFactory.newArmApplication(applicationDefinition, APPLICATION_GROUP, APPLICATION_INSTANCE, new String[] { APPLICATION_CONTEXT });
			}
			catch (Throwable t)
			{
				// Any failure, including a missing class or linkage error, turns monitoring off
				// for the life of this instance rather than failing service calls.
				logger.error(Messages.getServerString("ArmServiceMonitoring.FailedToStartMonitoring"), t); //$NON-NLS-1$
				monitoringDisabled = true;
			}
		}
	}

	/**
	 * Uses the WebSphere request metrics stack when its classes can be found, so these
	 * transactions nest with WebSphere's own; otherwise a plain per-thread stack.
	 */
	private static ITransactionStack initTransactionStack()
	{
		//Do this check one time to see if the correct classes are here.
		try {
			return new WebsphereCorrelatorStack();
		} catch (Exception e) {
			logger.debug(Messages.getServerString("ArmServiceMonitoring.WebSphereTransactionStackMissing"), e); //$NON-NLS-1$
			return new FastStack();
		}
	}
	
	private void logError(String unboundMessage, int errorCode)
	{
		// The error code fills the {0} placeholder of the message.
		String message = NLS.bind(unboundMessage, errorCode, new Object[0]);
		logger.warn(message);		
	}
	
	/**
	 * Start an ARM transaction for the given service and method.
	 * 
	 * @param service The service 
	 * @param method The method to report in an ARM transaction.
	 * @return The created arm transaction, if probing is enabled. Returns null if not enabled.
	 */
	private ArmTransaction startTransaction(String service, Method method)
	{
		if (monitoringDisabled)
		{
			return null;
		}
		String methodName = method.getName();
		// Capacity is exact: "Svc" and "run" give "Svc.run", 3 + 3 + 1 = 7 characters.
		StringBuilder builder = new StringBuilder(service.length() + methodName.length() + 1);
		builder.append(service);
		builder.append('.');
		builder.append(methodName);
		final String transactionKey = builder.toString();
		ArmTransactionDefinition definition;
		// The cache is shared by all threads; the lock ensures each service.method key gets a
		// single definition.
		synchronized (transactionDefintions) {
			definition = transactionDefintions.get(transactionKey);
			if (definition == null)
			{
				String[] identityValues;
				if (isTptpMonitoring)
				{
					identityValues = new String[] { transactionKey };
				}
				else
				{
					identityValues = new String[] { service, methodName };
				}
				ArmIdentityPropertiesTransaction transactionProperties = transactionFactory.newArmIdentityPropertiesTransaction(identityNames, identityValues, null, null);
				definition = transactionFactory.newArmTransactionDefinition(applicationDefinition, transactionKey, transactionProperties, null);
				transactionDefintions.put(transactionKey, definition);
			}
		}
		ArmTransaction trans = transactionFactory.newArmTransaction(application, definition);
		ITransactionStack stack = transactionStack.get();
		int result;
		// An empty stack means an outermost call; otherwise the transaction is started as a child
		// of the one on top, through that one's correlator.
		if (stack.isEmpty())
		{
			result = trans.start();
		}
		else
		{
			result = trans.start(stack.peekCorrelatorBytes());
		}
		if (result != 0)
		{
			// Logs a failure only when its code differs from the previous start result, so a
			// persistent error is not logged on every call.
			if (result != lastStartResult)
			{
				logError(Messages.getServerString("ArmServiceMonitoring.PerformanceTransactionStartFailed"), result); //$NON-NLS-1$	
			}
			// A failed transaction is not pushed and is returned as null, so postInvoke will not
			// stop or pop it.
			trans = null;
		} else {
			stack.push(trans);
		}		
		// A success stores 0, so a later recurrence of an earlier error code is logged again.
		lastStartResult = result;
		return trans;
	}

	/**
	 * Stop the end of the transaction with an indication of whether it completed successfully.
	 * 
	 * @param transaction The transaction to stop.
	 * @param status The transaction completion status (0 when good, 2 when failed).
	 */
	private void stopTransaction(ArmTransaction transaction, int status)
	{
		int result = transaction.stop(status);
		// Stop errors are logged only when the code changes, as with start.
		if (result != 0 && result != lastStopResult)
		{
			logError(Messages.getServerString("ArmServiceMonitoring.PerformanceTransactionStopFailed"), result); //$NON-NLS-1$
		}
		lastStopResult = result;
		
		//Notify the stack so we can tell if transactions were started and stopped correctly.
		ArmTransaction oldTop = transactionStack.get().pop();
		// A mismatch means starts and stops were not properly nested; it is only logged, and the
		// popped entry stays removed.
		if (oldTop != transaction)
		{
			logger.error(NLS.bind("Popped {0} off the stack, but it should have been {1}.  Some transactions must not be stopping correctly", oldTop, new Object[] { transaction })); //$NON-NLS-1$
		}
	}
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public ArmTransaction preInvoke(Object service, Method method, Object[] arguments) {
		// Transactions are named after the implementing class, not the service interface.
		return startTransaction(service.getClass().getName(), method);
	}

	/** 
	 * {@inheritDoc}
	 */
	public void postInvoke(ArmTransaction state, Object service,
			Method method, Object[] arguments, Throwable error) {
		// Null means nothing was pushed in preInvoke, so there is nothing to stop or pop.
		if (state == null)
		{
			// monitoring isn't enabled or the transaction didn't start, so nothing to do
			return;
		}
		// Status 0 reports success; any thrown error reports 2.
		stopTransaction(state, error == null ? 0 : 2);
	}

	/**
	 * {@inheritDoc}
	 */
	public String getPostInvokeFailureMessage() {
		return Messages.getServerString("ArmServiceMonitoring.FailedToExecutePostInvoke"); //$NON-NLS-1$
	}
}
