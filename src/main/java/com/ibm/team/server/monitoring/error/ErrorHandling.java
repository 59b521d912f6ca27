/*
 * Catches throwables raised inside the monitoring code and stops them from propagating. Its
 * pointcuts select void-returning advice executions, and method executions in AbstractMonitor
 * subtypes, within the monitoring package. The around advice runs each of these join points. If
 * one throws, handleError counts the error for that join point and the advice returns null.
 * Checked exceptions from calls inside monitors, and from advice outside them, are softened so
 * they need not be declared. One instance is created when the class loads and is returned by
 * aspectOf.
 */
package com.ibm.team.server.monitoring.error;

import com.ibm.team.server.monitoring.util.MutableInteger;

import java.util.Map;
import java.util.WeakHashMap;

import org.aspectj.internal.lang.annotation.ajcDeclareSoft;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.AdviceSignature;
import org.aspectj.runtime.internal.AroundClosure;

@Aspect
public class ErrorHandling  {
	
	/**
	 * Excludes this aspect, its subtypes and ExecutionContext, so the handling never advises
	 * itself.
	 */
	@Pointcut("within(com.ibm.team.server.monitoring..*) && (!within(com.ibm.team.server.monitoring.error.ErrorHandling+) && (!within(com.ibm.team.server.monitoring.ExecutionContext)))")
	public void scope() {
		
	}
	
	@Pointcut("within(com.ibm.team.server.monitoring.AbstractMonitor+)")
	public void inMonitor() {
		
	}

	/**
	 * Matches advice executions whose declared return type is void, tested at run time through
	 * isVoidReturn.
	 */
	@Pointcut("adviceexecution(* *) && if(void java.lang.Object.if_())")
	public void voidReturnAdviceExecution() {
		
	}

	/**
	 * Keys are held weakly, so a count can disappear once its join point's static part is no
	 * longer referenced. The map itself is guarded only by the synchronized handleError.
	 */
	private Map<JoinPoint.StaticPart, MutableInteger> errorCount = new WeakHashMap();
	
	/**
	 * Must be nonzero, because handleError takes the count modulo this value.
	 */
	private int logFrequency = 1000;
	
	public ErrorHandling() {	
	}
	
	@Pointcut("inMonitor() && execution(* *(..))")
	protected void monitorHelperExec() {
		
	}
	
	/**
	 * Matches method and constructor calls made inside a monitor's execute or any doExecute,
	 * except calls to doExecute itself.
	 */
	@Pointcut("((inMonitor() && withincode(* execute(..))) || withincode(* doExecute(..))) && ((call(* *(..))  && !call(* doExecute(..))) || call(new(..)))")
	protected void monitorExecuteCall() {
		
	}
	
	//Void-returning advice executions and method executions in monitors, limited to the monitoring scope.
	@Pointcut("scope() && (voidReturnAdviceExecution() || monitorHelperExec())")
	public void handlingScope() {		
		
	}
	
	/**
	 * On any Throwable the join point yields null instead of throwing; for void join points that
	 * null is never seen.
	 */
	@Around(value = "handlingScope()", argNames = "aroundClosure")
	public Object around(final AroundClosure aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart) {
		try {
			return proceed(aroundClosure);		
		} catch (Throwable t) {
			handleError(t, thisJoinPointStaticPart);
		}
		return null;
	}
	
	/**
	 * The around advice under the name the woven monitors call it by.
	 */
	public Object ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(final AroundClosure aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart) {
		return around(aroundClosure, thisJoinPointStaticPart);
	}
	
	static Object proceed(final AroundClosure closure) throws Throwable {
		// Runs the advised join point with an empty argument array.
		return closure.run(new Object[0]);
	}
	
	@Pointcut("inMonitor() && call(* *(..))")
	public void checkedExceptionCallInMonitor() {
		
	}
	
	
	//Checked exceptions thrown here are softened to runtime exceptions so the monitors
	//don't have to declare them.
	@Pointcut("(scope() && (!inMonitor() && adviceExecution())) || checkedExceptionCallInMonitor()")
	public void softenedScope() {
		
	}
	
	/**
	 * Each java.lang.Exception thrown at these join points is rethrown wrapped in AspectJ's
	 * unchecked SoftException.
	 */
	@ajcDeclareSoft(pointcut = "softenedScope()", exceptionType = "java.lang.Exception")
	void declareSoft() {		
		
	}
	
	/**
	 * Prints the stack trace on every error. With logFrequency 1000, the 1000th, 2000th and each
	 * later multiple at the same join point also print the count and the trace a second time.
	 * Synchronized because the map and its counters are shared across threads.
	 */
	public synchronized void handleError(Throwable t, JoinPoint.StaticPart joinPointStaticPart) {		
		MutableInteger count = (MutableInteger) errorCount.get(joinPointStaticPart);
		t.printStackTrace();
		if (count == null) {
			count = new MutableInteger(1);
			errorCount.put(joinPointStaticPart, count);
		} else {
			count.setValue(count.getValue() + 1);
		}
		if (count.getValue() % logFrequency == 0) {
			System.out.println("error in monitoring; count = " + count.getValue());
			t.printStackTrace();
		}		
	}
	
	//Matches join points of none of the regular kinds, i.e. advice execution.
	@Pointcut("!withincode(* *(..)) && (!call(* *(..)) && (!call(new(..)) && (!staticinitialization(*.<clinit>()) && (!initialization(new(..)) && " +
			"(!execution(* *(..)) && (!execution(new(..)) && (!get(* *) && " +
			"(!set(* *) && (!preinitialization(new(..)) && !handler(*))))))))))")
	void adviceExecution() {
		
	}
	
	/**
	 * A value of 0 makes the next handleError throw ArithmeticException from the modulo.
	 */
	public void setLogFrequency(int logFrequency) {
		this.logFrequency = logFrequency;
	}
	
	public int getLogFrequency() {
		return logFrequency;
	}
	
	public static final boolean isVoidReturn(JoinPoint.StaticPart thisJoinPointStaticPart) {
		// Assumes the signature is an AdviceSignature, which holds because only the
		// adviceexecution pointcut uses this test. Any other signature would throw
		// ClassCastException.
		if (((AdviceSignature)thisJoinPointStaticPart.getSignature()).getReturnType() == Void.TYPE) {
			return true;
		}
		return false;
	}

	/**
	 * The if() test of voidReturnAdviceExecution under the name the woven monitors call it by.
	 */
	public static final boolean ajc$if$474a3967(JoinPoint.StaticPart thisJoinPointStaticPart) {
		return isVoidReturn(thisJoinPointStaticPart);
	}
	
	/**
	 * Throws NoAspectBoundException with the stored cause if construction failed when the class
	 * loaded.
	 */
	public static ErrorHandling aspectOf() {
		if(ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_team_server_monitoring_error_ErrorHandling", ajc$initFailureCause);
		}
		return ajc$perSingletonInstance;
	}
	public static boolean hasAspect() {
		if(ajc$perSingletonInstance != null) {
			return true;
		}else {
			return false;
		}
	}
	private static void ajc$postClinit() {
		ajc$perSingletonInstance = new ErrorHandling();
	}
	static {
		// A failure is stored rather than thrown, so the class still loads.
		try {
			ajc$postClinit();
		} catch (Throwable throwable) {
			ajc$initFailureCause = throwable;
		}
	}
	private static Throwable ajc$initFailureCause;
	public static ErrorHandling ajc$perSingletonInstance;
}
