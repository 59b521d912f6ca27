package com.ibm.team.repotools.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AbstractCommandTest {

	private Locale defaultLocale;

	@Before
	public void setUp() {
		defaultLocale = Locale.getDefault();
		Locale.setDefault(Locale.ROOT);
	}

	@After
	public void tearDown() {
		Locale.setDefault(defaultLocale);
	}

	/** Records what the command body saw, and what it logged. */
	private static class RecordingCommand extends AbstractCommand {
		final List<String> warnings = new ArrayList<String>();
		IParameters subset;
		int postExecuteCode = -1;

		RecordingCommand() {
			setLog(new ILog() {
				public String getName() { return null; }
				public void logDebug(Object object) { }
				public void logError(Object object, Throwable throwable) { }
				public void logInfo(Object object) { }
				public void logToFile(Object object, Throwable throwable) { }
				public void logWarning(Object object) { warnings.add(String.valueOf(object)); }
			});
		}

		@Override
		protected void collectRequiredParameterNames(List<String> names) {
			names.add("archive"); //$NON-NLS-1$
		}

		@Override
		protected int execute() throws Exception {
			subset = getParameters(Arrays.asList("VERBOSE", "Archive")); //$NON-NLS-1$ //$NON-NLS-2$
			return 7;
		}

		@Override
		protected void postExecute(int rc) {
			postExecuteCode = rc;
		}
	}

	@Test
	public void executeRunsTheBodyWithTheNamedParametersMatchedWithoutCase() throws Exception {
		RecordingCommand command = new RecordingCommand();
		Parameters parameters = new Parameters(new String[] { "Verbose=true", "archive=x.tar", "other=1" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		int rc = command.execute(parameters);

		assertEquals(7, rc);
		assertEquals(7, command.postExecuteCode);
		assertEquals(2, command.subset.size());
		assertEquals("true", command.subset.get("verbose")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("x.tar", command.subset.get("archive")); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(command.subset.exists("other")); //$NON-NLS-1$
		assertTrue(command.warnings.isEmpty());
	}

	@Test
	public void aMissingRequiredParameterOnlyWarns() throws Exception {
		RecordingCommand command = new RecordingCommand();

		int rc = command.execute(new Parameters(new String[] { "verbose=true" })); //$NON-NLS-1$

		assertEquals(7, rc);
		assertEquals(1, command.warnings.size());
		assertTrue(command.warnings.get(0).contains("RecordingCommand")); //$NON-NLS-1$
		assertTrue(command.warnings.get(0).contains("archive")); //$NON-NLS-1$
		assertNull(command.subset.get("archive")); //$NON-NLS-1$
	}
}
