/*
 * Adapts the WebSphere PMI request-metrics ARM stack to ITransactionStack through reflection, so
 * this class names none of those classes directly. Each pushed ArmTransaction is wrapped in a
 * PmiRmArmTx made by the factory, and pop unwraps it again. Correlator bytes for linking a child
 * transaction to its parent are read from the wrapper on top. The stack is reached through static
 * methods of PmiRmArmStack, not held by this object.
 */
package com.ibm.team.performance.arm;

import java.lang.reflect.Method;

import org.opengroup.arm40.transaction.ArmTransaction;
import org.opengroup.arm40.transaction.ArmTransactionFactory;

public class WebsphereCorrelatorStack implements ITransactionStack {

	private Method peekMethod;
	private Method popMethod;
	private Method pushMethod;
	private Method createTransMethod;
	private Method setArmTransMethod;
	private Method getArmTransMethod;
	private Method isEmptyMethod;
	private Method getCorrelatorBytes;
	
	/**
	 * Resolves every class and method once, through the class loader of the ARM API. A missing
	 * class or method throws here, and ArmServiceMonitoring then uses a FastStack instead.
	 */
	public WebsphereCorrelatorStack() throws ClassNotFoundException, SecurityException, NoSuchMethodException
	{
		// Look up the WebSphere PMI request metrics stack, factory and transaction classes reflectively.
        ClassLoader classloader = ArmTransactionFactory.class.getClassLoader();
        Class<?> armStackClass = Class.forName("com.ibm.websphere.pmi.reqmetrics.PmiRmArmStack", true, classloader);
        Class<?> armFactoryClass = Class.forName("com.ibm.websphere.pmi.reqmetrics.PmiRmArmTxFactory", true, classloader);
        Class<?> armTransactionClass = Class.forName("com.ibm.websphere.pmi.reqmetrics.PmiRmArmTx", true, classloader);
        peekMethod = armStackClass.getMethod("peekTransaction");
        popMethod = armStackClass.getMethod("popTransaction");
        pushMethod = armStackClass.getMethod("pushTransaction", armTransactionClass);
        isEmptyMethod = armStackClass.getMethod("isEmpty");
        createTransMethod = armFactoryClass.getMethod("createPmiRmArmTx");
        setArmTransMethod = armTransactionClass.getMethod("setArmTransaction", Object.class);
        getArmTransMethod = armTransactionClass.getMethod("getArmTransaction");
        getCorrelatorBytes = armTransactionClass.getMethod("getCorrelatorBytes");
	}
	
	@Override
	public boolean isEmpty() {
		try
		{
			// A null receiver works only because isEmpty and the other stack calls are static on
			// PmiRmArmStack.
			return (Boolean)isEmptyMethod.invoke(null);
		}
		catch (Exception e)
		{
			//If this happens something has gone very wrong
			throw new RuntimeException(e);
		}
	}

	@Override
	public byte[] peekCorrelatorBytes() {
		try
		{
			Object trans = peekMethod.invoke(null);
			// The correlator comes from the WebSphere wrapper rather than from the wrapped
			// ArmTransaction.
			return (byte[])getCorrelatorBytes.invoke(trans);
		}
		catch (Exception e)
		{
			//If this happens something has gone very wrong
			throw new RuntimeException(e);
		}
	}

	@Override
	public ArmTransaction pop() {
		try
		{
			Object trans = popMethod.invoke(null);
			return (ArmTransaction)getArmTransMethod.invoke(trans); 
		}
		catch (Exception e)
		{
			//If this happens something has gone very wrong
			throw new RuntimeException(e);
		}
	}

	@Override
	public void push(ArmTransaction transaction) {
		try
		{
			Object trans = createTransMethod.invoke(null);
			// Wraps the transaction in a fresh PmiRmArmTx so it can go on the WebSphere stack; pop
			// reverses this with getArmTransaction.
			setArmTransMethod.invoke(trans, transaction);
			pushMethod.invoke(null, trans);
		}
		catch (Exception e)
		{
			//If this happens something has gone very wrong
			throw new RuntimeException(e);
		}
	}
}
