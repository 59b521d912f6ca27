/*
 * Checks that a ColorizeTagScriptType built inside a script context unwraps to a ColorizeTag. The
 * tag's color is parsed from a hex color string, and its priority is the number passed in. Each
 * test enters a script Context holding a mocked script environment and exits it afterwards.
 */
package com.ibm.team.apt.internal.ide.ui.scripting.facades;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ibm.team.apt.internal.ide.ui.common.quickquery.ColorizeTag;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.environment.dojo.IDojoTypeContext;
import com.ibm.team.rtc.common.scriptengine.internal.types.ITypeConstructorFunction;

import org.eclipse.swt.graphics.RGB;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * A script builds a colorize tag from a plan mode's colorize configuration: the stored color string
 * becomes the tag's color.
 */
public class ColorizeTagScriptTypeTest {

	private Context fContext;
	private Scriptable fScope;

	@Before
	public void enterEnvironment() {
		// The mocked environment adapts to a type context whose type lookups all return one mocked
		// constructor function. It is stored in the context's thread-local slot so code running on
		// this thread can reach it.
		ITypeConstructorFunction constructor = mock(ITypeConstructorFunction.class);
		IDojoTypeContext types = mock(IDojoTypeContext.class);
		when(types.getTypeConstructorFunction(any())).thenReturn(constructor);
		IScriptEnvironment environment = mock(IScriptEnvironment.class);
		when(environment.adapt(IDojoTypeContext.class)).thenReturn(types);
		fContext = Context.enter();
		fContext.putThreadLocal(IScriptEnvironment.CurrentEnvironmentAccessor.ENVIRONMENT_KEY, environment);
		fScope = fContext.initStandardObjects();
	}

	@After
	public void exitEnvironment() {
		// Context.exit pairs with Context.enter in the setup; without it the thread would carry
		// its entered context into the next test.
		Context.exit();
	}

	private ColorizeTag create(String color) {
		return (ColorizeTag) new ColorizeTagScriptType(fContext, fScope, "marker", color, 2).unwrap();
	}

	@Test
	public void storedColorBecomesTheTagColor() {
		ColorizeTag tag = create("#8DC63F");
		// The hex string is read as three byte pairs: 8D, C6 and 3F give red 141, green 198 and
		// blue 63.
		assertEquals(new RGB(0x8D, 0xC6, 0x3F), tag.getColor());
		assertEquals(2, tag.getPriority());
	}
}
