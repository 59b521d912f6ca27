package com.ibm.team.repository.client.tests.performance;

import com.ibm.team.repository.client.ITeamRepository;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import junit.framework.TestCase;

import org.eclipse.core.runtime.Platform;
import org.eclipse.test.performance.Performance;
import org.eclipse.test.performance.PerformanceMeter;
import org.osgi.framework.Bundle;

/**
 * Subclasses supply test(). run() repeats and times it, with setUp and tearDown around each outer
 * pass.
 */
public abstract class PerformanceTestRunner {
	
	protected abstract void test() throws Exception;
	
	public final void run(ITeamRepository repository, TestCase testCase, int outer, int inner) throws Exception {
		run(repository, testCase, null, outer, inner);
	}
	
	public final void run(TestCase testCase, int outer, int inner) throws Exception {
		run(null, testCase, null, outer, inner);
	}
	
	/**
	 * Runs the target test method a (outer * inner) number of times, measuring the elapsed time.  Each outer
	 * run, #setUp is called, then the inner runs are started.  After the inner runs are stopped #tearDown is
	 * called.
	 * If the JazzPerformanceMeter class is present this will be used in order to support collection of test data to 
	 * the Jazz server.
	 *
	 * @param repository the repository passed to the JazzPerformanceMeter, may be null
	 * @param testCase the target test which controls execution
	 * @param shortName the short name of the scenario, may be null
	 * @param outer the number of outer runs
	 * @param inner the number of test invocations per outer run
	 * @throws Exception
	 */
	public final void run(ITeamRepository repository, TestCase testCase, String shortName, int outer, int inner) throws Exception {
		Performance perf = Performance.getDefault();
		String scenarioTag = getScenarioTag();
		String scenarioId;
		// A non-null tag from getScenarioTag() selects the tagged form of the default scenario ID.
		if (scenarioTag != null) {
			scenarioId = perf.getDefaultScenarioId(testCase, scenarioTag);
		} else {
			scenarioId = perf.getDefaultScenarioId(testCase);
		}
		
		// Falls back to the default Performance meter whenever the tuner bundle, class or method
		// is unavailable.
		PerformanceMeter targetMeter = getJazzPerformanceMeter(repository, scenarioId, shortName);
		if (targetMeter == null) {
			targetMeter = perf.createPerformanceMeter(scenarioId);
		}
		PerformanceMeter meter = new PerformanceMeterDecorator(targetMeter);
			
		try {
			// setUp and tearDown fall outside start/stop, so only the inner test() calls are
			// timed. E.g. outer 2 and inner 25 give 2 measurements of 25 calls each.
			for (int i = 0; i < outer; i++) {
				setUp();
				meter.start();
				for (int j = 0; j < inner; j++) {
					test();
				}
				meter.stop();
				tearDown();
			}
			// Commit happens only after all outer runs finish. An exception skips the commit, but
			// dispose still runs.
			meter.commit();
		}
		finally {
			meter.dispose();
		}
	}
	
	protected void setUp() throws Exception {
		// no-op
	}
	
	protected void tearDown() throws Exception {
		// no-op
	}
	
	protected String getScenarioTag() {
		return null;
	}
	
	/**
	 * Reflection keeps the tuner bundle optional. The listed reflection failures return null, and
	 * other exceptions propagate.
	 */
	private PerformanceMeter getJazzPerformanceMeter(ITeamRepository repo, String scenarioId, String name) {
	    Bundle bundle = Platform.getBundle("com.ibm.team.tuner.client"); //$NON-NLS-1$
	    try {
	    	if(bundle == null) {
	    		return null; // bundle isn't available, load locally
	    	}
	    	Class<?> meterClass = bundle.loadClass("com.ibm.team.tuner.client.JazzPerformanceMeter"); //$NON-NLS-1$
	    	if(meterClass == null) {
	    		return null; 
	    	}
	    	Method method = meterClass.getMethod("doCreate", new Class[]{ITeamRepository.class, String.class, String.class}); //$NON-NLS-1$
	    	if(method == null) {
	    		return null;
	    	}
	    	// doCreate is called as a static method, hence the null receiver.
	    	return (PerformanceMeter) method.invoke(null, new Object[] {repo, scenarioId, name});
	    } catch (NoSuchMethodException e) {
	    } catch (IllegalArgumentException e) {
	    } catch (IllegalAccessException e) {
	    } catch (InvocationTargetException e) {
	    } catch (ClassNotFoundException e) {
	    }
	    return null;
	}
	
}
