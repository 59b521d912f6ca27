package com.ibm.team.apt.internal.client.scripting.facades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.environment.dojo.IDojoTypeContext;
import com.ibm.team.rtc.common.scriptengine.internal.types.ITypeConstructorFunction;
import com.ibm.team.workitem.common.model.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * A plan script compares and reads work item durations through their script facade.
 */
public class DurationScriptTypeTest {

	private Context fContext;
	private Scriptable fScope;

	@SuppressWarnings("unchecked")
	@Before
	public void enter() {
		IDojoTypeContext types = mock(IDojoTypeContext.class);
		when(types.getTypeConstructorFunction(any())).thenReturn(mock(ITypeConstructorFunction.class));
		IScriptEnvironment environment = mock(IScriptEnvironment.class);
		when(environment.adapt(IDojoTypeContext.class)).thenReturn(types);
		fContext = Context.enter();
		fContext.putThreadLocal(IScriptEnvironment.CurrentEnvironmentAccessor.ENVIRONMENT_KEY, environment);
		fScope = fContext.initStandardObjects();
	}

	@After
	public void exit() {
		Context.exit();
	}

	private DurationScriptType<Duration> wrap(Duration duration) {
		return new DurationScriptType<Duration>(fContext, fScope, duration);
	}

	@Test
	public void aScriptComparesDurations() {
		assertEquals(1, wrap(new Duration(5000)).compareTo(new Duration(3000)));
		assertEquals(-1, wrap(new Duration(3000)).compareTo(new Duration(5000)));
		assertEquals(0, wrap(new Duration(3000)).compareTo(new Duration(3000)));
	}

	@Test
	public void anUnspecifiedDurationSortsBelowEverySpecifiedOne() {
		assertEquals(-1, wrap(Duration.UNSPECIFIED).compareTo(new Duration(0)));
		assertEquals(1, wrap(new Duration(0)).compareTo(Duration.UNSPECIFIED));
		assertEquals(0, wrap(Duration.UNSPECIFIED).compareTo(Duration.UNSPECIFIED));
	}

	@Test
	public void theScriptConstructorTruncatesTowardZero() {
		DurationScriptType<Duration> created = new DurationScriptType<Duration>(fContext, fScope, 1500.9);
		assertEquals(1500L, created.getMilliseconds());
	}

	@Test
	public void anUnspecifiedDurationReportsZeroMilliseconds() {
		DurationScriptType<Duration> unspecified = wrap(Duration.UNSPECIFIED);
		assertFalse(unspecified.isSpecified());
		assertEquals(0L, unspecified.getMilliseconds());
	}
}
