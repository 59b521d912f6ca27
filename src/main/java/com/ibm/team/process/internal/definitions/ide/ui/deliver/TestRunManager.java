/*
 * Keeps the result of the most recent JUnit session so callers can ask whether tests ran and which
 * ones failed, and forgets it as soon as Java code changes. Between start and stop, a JUnit
 * listener builds a TestRun for each session and hands it to testsRan when the session finishes.
 * Meanwhile a Java element listener walks each change delta and calls codeChanged on the first
 * change that counts as code. codeChanged clears the recorded run and marks the session in
 * progress to be discarded, so only a session with no code change during it is kept. Queries,
 * testsRan and codeChanged are synchronized on the manager.
 */
package com.ibm.team.process.internal.definitions.ide.ui.deliver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.IElementChangedListener;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.junit.JUnitCore;
import org.eclipse.jdt.junit.TestRunListener;
import org.eclipse.jdt.junit.model.ITestCaseElement;
import org.eclipse.jdt.junit.model.ITestElement;
import org.eclipse.jdt.junit.model.ITestRunSession;

/**
 * Records the results of test runs.
 */
public class TestRunManager {

	/**
	 * Results of one session. Both collections are created lazily and are null while empty, so
	 * readers must check for null.
	 */
	private static class TestRun {
		/**
		 * Maps a failing test class to one failing method; a later failure in the same class
		 * replaces the earlier method.
		 */
		private Map<String, String> fFailedTests;
		/**
		 * Classes with at least one successful test method.
		 */
		private Set<String> fRunTestClasses;
		public TestRun() {
		}
		
		/**
		 * A failure is always recorded. A success with unrunnableTest set removes the class from
		 * an existing failure map and drops the map once it is empty. A success with no method
		 * name is not counted. Example: failures A.x then A.y leave {A=y}. testCaseFinished passes
		 * unrunnableTest as false, so a success there only adds its class to the run set.
		 */
		public void testFinished(String testClassName, String testMethodName, boolean success, boolean unrunnableTest) {
			if (!success) {
				if (fFailedTests == null) {
					fFailedTests= new HashMap<String, String>();
				}
				fFailedTests.put(testClassName, testMethodName);
			} else if (fFailedTests != null && unrunnableTest) {
				fFailedTests.remove(testClassName);
				if (fFailedTests.isEmpty()) {
					fFailedTests= null;
				}
			} else if (success && testMethodName != null) {
				if (fRunTestClasses == null) {
					fRunTestClasses = new HashSet<String>();
				}
				fRunTestClasses.add(testClassName);
			}
		}

		public Map<String, String> getFailedTests() {
			return fFailedTests;
		}

		public Set<String> getRunTestClasses() {
			return fRunTestClasses;
		}
	}

	private class ProcessTestRunListener extends TestRunListener {

		private TestRun fCurrentRun;
		private boolean fIgnore;

		/**
		 * Each session starts a fresh run and clears any ignore flag left from before.
		 */
		public void sessionStarted(ITestRunSession session) {
			fCurrentRun= new TestRun();
			fIgnore= false;
		}
		/**
		 * A run marked as ignored because code changed during the session is dropped; either way
		 * the listener's state is cleared.
		 */
		public void sessionFinished(ITestRunSession session) {
			if (!fIgnore) {
				testsRan(fCurrentRun);
			}
			cleanup();
		}

		/**
		 * Cases that finish outside a started session are ignored. Only a result equal to OK
		 * counts as a success.
		 */
		public void testCaseFinished(ITestCaseElement testCaseElement) {
			if (fCurrentRun != null) {
				boolean success= testCaseElement.getTestResult(false).equals(ITestElement.Result.OK);
				fCurrentRun.testFinished(testCaseElement.getTestClassName(), testCaseElement.getTestMethodName(), success, false);
			}
		}
		
		public void ignoreCurrentRun() {
			fIgnore= true;			
		}

		private void cleanup() {
			fCurrentRun= null;
			fIgnore= false;
		}

	}

	private class ElementChangedListener implements IElementChangedListener {
		public void elementChanged(ElementChangedEvent event) {
			processDelta(event.getDelta());
		}
		
		/**
		 * Returns false once it has called codeChanged, which stops the walk, and true when
		 * nothing in this delta counts as a code change. A container is descended into only when
		 * its delta is CHANGED with flags exactly F_CHILDREN. For example, a project delta whose
		 * flags combine F_CHILDREN with any other flag is treated as a code change at once.
		 */
		private boolean processDelta(IJavaElementDelta delta) {
			
			int kind= delta.getKind();
			int details= delta.getFlags();
			
			int type= delta.getElement().getElementType();
			switch (type) {
				case IJavaElement.JAVA_MODEL :
				case IJavaElement.JAVA_PROJECT :
				case IJavaElement.PACKAGE_FRAGMENT_ROOT :
				case IJavaElement.PACKAGE_FRAGMENT :
					if (kind != IJavaElementDelta.CHANGED || details != IJavaElementDelta.F_CHILDREN) {
						codeChanged();
						return false;
					}
					IJavaElementDelta[] affectedChildren= delta.getAffectedChildren();
					if (affectedChildren == null){
						return true;
					}
					for (int i = 0; i < affectedChildren.length; i++) {
						if (!processDelta(affectedChildren[i]))
							return false;
					}
					return true;
					
				case IJavaElement.COMPILATION_UNIT :
					// Compilation unit deltas with this flag bit set are skipped; any other change
					// to a compilation unit counts as a code change.
					if ((details & 0x10000) != 0)
						return true;
					codeChanged();
					return false;
					
				// Class file changes never invalidate the recorded run.
				case IJavaElement.CLASS_FILE :
					return true;
					
				// Every other element type is treated as a code change.
				default :
					codeChanged();
					return false;
			}
		}
	}
	
	private ProcessTestRunListener fTestRunListener;
	private ElementChangedListener fElementChangedListener;
	private TestRun fRecordedTestRun;
	
	public TestRunManager() {
		fTestRunListener= new ProcessTestRunListener();
		fElementChangedListener= new ElementChangedListener();
	}
	
	/**
	 * Listeners must be registered for any run to be recorded; stop removes the same instances.
	 */
	public void start() {
		JUnitCore.addTestRunListener(fTestRunListener);
		JavaCore.addElementChangedListener(fElementChangedListener);
	}

	public void stop() {
		JUnitCore.removeTestRunListener(fTestRunListener);
		JavaCore.removeElementChangedListener(fElementChangedListener);
	}
	
	/**
	 * Returns false when no session has been recorded or the session had no successful test. A
	 * null class name asks whether any test class succeeded.
	 */
	public synchronized boolean wereTestsRun(String testClassName) {
		if (fRecordedTestRun != null) {
			Set<String> runTestClasses= fRecordedTestRun.getRunTestClasses();
			if (runTestClasses != null) {
				return (testClassName == null ) || runTestClasses.contains(testClassName);
			}
		}
		return false;
	}
	
	/**
	 * Returns a new map with the failures whose class name equals testClassName ignoring case.
	 * Returns null when there is no recorded run, no failure, or no match.
	 */
	public synchronized Map<String, String> getFailedTests(String testClassName) {
		if (fRecordedTestRun != null) {
			Map<String, String> result= new HashMap<String, String>();
			Map<String, String> failedTests= fRecordedTestRun.getFailedTests();
			if (failedTests != null) {
				for (Iterator<Map.Entry<String, String>> e= failedTests.entrySet().iterator();e.hasNext();) {
					Map.Entry<String, String> entry= e.next();
					String failedTestClassName= (String) entry.getKey();
					if (testClassName.equalsIgnoreCase(failedTestClassName)) {
						result.put(entry.getKey(), entry.getValue());
					}
				}
				if (!result.isEmpty()) {
					return result;
				}
			}
		}
		return null;
	}
	
	private synchronized void testsRan(TestRun run) {
		fRecordedTestRun= run;
	}
	/**
	 * Called from the Java element listener. It both forgets the finished run and spoils the
	 * session in progress, so results never outlive a code change.
	 */
	private synchronized void codeChanged() {
		fRecordedTestRun= null;
		fTestRunListener.ignoreCurrentRun();
	}
}
