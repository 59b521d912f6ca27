package com.ibm.team.build.extensions.common.debug;

/**
 * <p> Title: DebugStack </p>
 * <p> Description:
 * 
 * Debug output prefixed with a short dump of the calling stack: the methods
 * entered on the way to the caller, nearest first, each as
 * "class.method(line)". The stack line and the message are written only while
 * the debugger has debugging on, at the level the matching Debug method uses.
 * </p>
 */
public class DebugStack
{
	/**
	 * The number of stack entries in a dump
	 */
	public static final int STACK_DEPTH = 5;

	private static final String STACK_PREFIX = "Stack: "; //$NON-NLS-1$
	private static final String STACK_SEPARATOR = " < "; //$NON-NLS-1$

	private DebugStack()
	{
	}

	/**
	 * Writes the stack dump and then the setup message
	 */
	public static void setup(final IDebugger debugger, final String... msg)
	{
		if (debugger.isDebugOn())
		{
			debugger.log(stack(), debugger.getFlowLevel());

			Debug.setup(debugger, msg);
		}
	}

	/**
	 * Writes the stack dump and then the debug message
	 */
	public static void debug(final IDebugger debugger, final String... msg)
	{
		if (debugger.isDebugOn())
		{
			debugger.log(stack(), debugger.getDebugLevel());

			Debug.debug(debugger, msg);
		}
	}

	/**
	 * Returns the methods entered on the way to the caller of DebugStack, nearest first
	 * 
	 * @return the stack dump line
	 */
	public static String stack()
	{
		final StackTraceElement[] elements = Thread.currentThread().getStackTrace();

		final StringBuilder result = new StringBuilder(STACK_PREFIX);

		int count = 0;

		for (final StackTraceElement element : elements)
		{
			// Leave out the frames of the thread and of this class
			if (Thread.class.getName().equals(element.getClassName()) || DebugStack.class.getName().equals(element.getClassName()))
			{
				continue;
			}

			if (count > 0)
			{
				result.append(STACK_SEPARATOR);
			}

			result.append(element.getClassName()).append('.').append(element.getMethodName());
			result.append('(').append(element.getLineNumber()).append(')');

			if (++count >= STACK_DEPTH)
			{
				break;
			}
		}

		return result.toString();
	}
}
