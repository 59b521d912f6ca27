/*
 * Builds a plain-text usage help from a list of command descriptors. generate writes, in order: a
 * localized usage heading, a one-line summary listing every command name, one block per command
 * with its parameters, an examples section, and a closing tip. The heading and labels are resolved
 * once, when the class loads. The includeHidden flag decides whether hidden parameters are listed;
 * commands themselves are never filtered. Each command's name, description, parameters and example
 * come from its ICommandElementDescriptor.
 */
package com.ibm.team.repotools.command.internal.registry;

import com.ibm.team.repotools.command.internal.nls.Messages;
import com.ibm.team.repotools.command.registry.IChoiceElementDescriptor;
import com.ibm.team.repotools.command.registry.ICommandElementDescriptor;
import com.ibm.team.repotools.command.registry.ICommandUsageGenerator;
import com.ibm.team.repotools.command.registry.IParameterElementDescriptor;
import com.ibm.team.repotools.command.registry.IRangeElementDescriptor;
import com.ibm.team.repotools.command.registry.ISelectionElementDescriptor;

import java.util.Iterator;
import java.util.List;

public class CommandUsageGenerator
	implements ICommandUsageGenerator
{
	private static final String NLS_DEFAULT = "_NoId.CommandUsageGenerator.Default"; //$NON-NLS-1$
	private static final String NLS_EXAMPLES = "_NoId.CommandUsageGenerator.Examples"; //$NON-NLS-1$
	private static final String NLS_USAGE = "_NoId.CommandUsageGenerator.Usage"; //$NON-NLS-1$
	private static final String NLS_VALUE = "_NoId.CommandUsageGenerator.Value"; //$NON-NLS-1$
	private static final String NLS_CLEAN_TIP = "_NoId.CommandUsageGenerator.CleanTip"; //$NON-NLS-1$
	
	private static final String CLEAN_TIP;
	private static final String DEFAULT;
	private static final String EXAMPLES;
	private static final String INDENT = "   "; //$NON-NLS-1$
	private static final String USAGE;
	private static final String VALUE;

	private static final char BAR = '|';
	private static final char CLOSE_BRACKET = ']';
	private static final char CLOSE_CHEVERON = '>';
	private static final char CLOSE_PARENTHESIS = ')';
	private static final char EQUALS = '=';
	private static final char HYPHEN = '-';

	private static final char NEW_LINE = '\n';
	private static final char OPEN_BRACKET = '[';
	private static final char OPEN_CHEVERON = '<';
	private static final char OPEN_PARENTHESIS = '(';
	private static final char SPACE = ' ';
	private static final char STAR = '*';

	/**
	 * Resolves the localized labels once per class load, so every generator shares them.
	 */
	static
	{
		DEFAULT = Messages.getString(CommandUsageGenerator.NLS_DEFAULT);
		EXAMPLES = Messages.getString(CommandUsageGenerator.NLS_EXAMPLES);
		USAGE = Messages.getString(CommandUsageGenerator.NLS_USAGE);
		VALUE = Messages.getString(CommandUsageGenerator.NLS_VALUE);
		CLEAN_TIP = Messages.getString(CommandUsageGenerator.NLS_CLEAN_TIP);
	}

	/**
	 * Printed as the program name in the summary line and at the start of each example line.
	 */
	private String application;
	List<ICommandElementDescriptor> descriptors;
	/**
	 * When false, parameters whose isHidden is true are left out of the per-command listing.
	 */
	private boolean includeHidden;

	public CommandUsageGenerator(String application, List<ICommandElementDescriptor> descriptors)
	{
		this(application, descriptors, false);
	}

	public CommandUsageGenerator(String application, List<ICommandElementDescriptor> descriptors, boolean includeHidden)
	{
		this.setApplication(application);
		this.setDescriptors(descriptors);
		this.setIncludeHidden(includeHidden);
	}

	/**
	 * The capacity of 250 characters per command is only a starting size; the buffer grows if
	 * needed.
	 */
	public String generate()
	{
		List<ICommandElementDescriptor> localDescriptors = this.getDescriptors();
		int descriptorCount = localDescriptors.size();
		int buffersize = descriptorCount * 250;
		StringBuffer buffer = new StringBuffer(buffersize);

		this.printOn(buffer, localDescriptors);
		String usageString = buffer.toString();
		return usageString;
	}

	private String getApplication()
	{
		return this.application;
	}

	private List<ICommandElementDescriptor> getDescriptors()
	{
		return this.descriptors;
	}
	
	private boolean getIncludeHidden()
	{
		return this.includeHidden;
	}

	/**
	 * Writes the choices as "<a | b (label)>", where the label is the localized DEFAULT text
	 * placed after the value that matches defaultValue ignoring case. A null defaultValue matches
	 * nothing.
	 */
	private void printBinaryParameterChoicesOn(StringBuffer buffer, IChoiceElementDescriptor choiceDescriptor, String defaultValue)
	{
		buffer.append(OPEN_CHEVERON);
		List<ISelectionElementDescriptor> choiceDescriptors = choiceDescriptor.getSelectionElementDescriptors(false);
		for (Iterator<ISelectionElementDescriptor> i = choiceDescriptors.iterator(); i.hasNext();)
		{
			ISelectionElementDescriptor selectionDescriptor = i.next();
			String value = selectionDescriptor.getValueAttribute();
			buffer.append(value);
			
			boolean valueIsDefault = value.equalsIgnoreCase(defaultValue);
			if (valueIsDefault)
			{
				buffer.append(SPACE);
				buffer.append(OPEN_PARENTHESIS);
				buffer.append(CommandUsageGenerator.DEFAULT);
				buffer.append(CLOSE_PARENTHESIS);
			}
			
			if (i.hasNext())
			{
				buffer.append(SPACE);
				buffer.append(BAR);
				buffer.append(SPACE);
			}
		}
		buffer.append(CLOSE_CHEVERON);
	}

	/**
	 * Square brackets mark a parameter as optional whenever it has a default. The value part is
	 * chosen in this order: choices, then range, then a "<value>" placeholder when there is no
	 * default, otherwise the default itself. For example, name "mode" with default "fast" and no
	 * choice or range prints "[mode=fast]".
	 */
	private void printBinaryParameterOn(StringBuffer buffer, IParameterElementDescriptor parameterDescriptor)
	{
		String name = parameterDescriptor.getNameAttribute();
		String defaultValue = parameterDescriptor.getValueAttribute();
		
		boolean includeBrackets = defaultValue != null;
		if (includeBrackets)
		{
			buffer.append(OPEN_BRACKET);
		}
		buffer.append(name);
		buffer.append(EQUALS);
		IChoiceElementDescriptor choiceDescriptor = parameterDescriptor.getChoiceElementDescriptor();
		IRangeElementDescriptor rangeDescriptor = parameterDescriptor.getRangeElementDescriptor();
		if (choiceDescriptor != null)
		{
			this.printBinaryParameterChoicesOn(buffer, choiceDescriptor, defaultValue);
		}
		else if (rangeDescriptor != null)
		{
			this.printBinaryParameterRangeOn(buffer, rangeDescriptor, defaultValue);
		}
		else if (includeBrackets == false)
		{
			buffer.append(OPEN_CHEVERON);
			buffer.append(VALUE);
			buffer.append(CLOSE_CHEVERON);
		}
		else
		{
			buffer.append(defaultValue);
		}
		if (includeBrackets)
		{
			buffer.append(CLOSE_BRACKET);
		}
	}

	/**
	 * A missing bound prints "*". For example, from 1 with no upper bound prints "<1-*>", and with
	 * default 5 it adds " (label=5)". When both bounds are missing it prints the placeholder and
	 * returns early, so the default is not shown.
	 */
	private void printBinaryParameterRangeOn(StringBuffer buffer, IRangeElementDescriptor rangeDescriptor, String defaultValue)
	{
		String fromAttribute = rangeDescriptor.getFromAttribute();
		String toAttribute = rangeDescriptor.getToAttribute();
		
		buffer.append(OPEN_CHEVERON);
		if (fromAttribute == null && toAttribute == null)
		{
			buffer.append(VALUE);
			buffer.append(CLOSE_CHEVERON);
			return;
		}

		if (fromAttribute == null)
		{
			buffer.append(STAR);
		}
		else
		{
			int from = rangeDescriptor.getFrom();
			buffer.append(from);
		}
		buffer.append(HYPHEN);
		if (toAttribute == null)
		{
			buffer.append(STAR);
		}
		else
		{
			int to = rangeDescriptor.getTo();
			buffer.append(to);
		}
		buffer.append(CLOSE_CHEVERON);
		
		if (defaultValue != null)
		{
			buffer.append(SPACE);
			buffer.append(OPEN_PARENTHESIS);
			buffer.append(CommandUsageGenerator.DEFAULT);
			buffer.append(EQUALS);
			buffer.append(defaultValue);
			buffer.append(CLOSE_PARENTHESIS);
		}
	}

	/**
	 * Adds a leading hyphen only if the name lacks one, so "list" and "-list" both print as
	 * "-list". The name must not be empty, since charAt(0) is read.
	 */
	private void printCommandNameOn(StringBuffer buffer, ICommandElementDescriptor commandDescriptor)
	{
		String name = commandDescriptor.getNameAttribute();
		
		char firstChar = name.charAt(0);
		if (firstChar != '-')
		{
			buffer.append(HYPHEN);
		}
		buffer.append(name);
	}

	/**
	 * The command line is indented two levels; each parameter line below it is indented three
	 * levels by printParameterOn.
	 */
	private void printCommandOn(StringBuffer buffer, ICommandElementDescriptor commandDescriptor)
	{
		buffer.append(CommandUsageGenerator.INDENT);
		buffer.append(CommandUsageGenerator.INDENT);
		this.printCommandNameOn(buffer, commandDescriptor);
		String description = commandDescriptor.getDescriptionAttribute();
		buffer.append(SPACE);
		buffer.append(HYPHEN);
		buffer.append(HYPHEN);
		buffer.append(description);
		buffer.append(NEW_LINE);

		List<IParameterElementDescriptor> parameters = commandDescriptor.getParameterElementDescriptors();
		boolean hasParameters = parameters.isEmpty() == false;
		if (hasParameters == false)
		{
			return;
		}

		for (IParameterElementDescriptor parameterDescriptor : parameters)
		{
			this.printParameterOn(buffer, parameterDescriptor);
		}
	}

	private void printCommandsOn(StringBuffer buffer, List<ICommandElementDescriptor> someCommandDescriptors)
	{
		for (ICommandElementDescriptor commandDescriptor : someCommandDescriptors)
		{
			this.printCommandOn(buffer, commandDescriptor);
		}
		buffer.append(NEW_LINE);
	}

	/**
	 * Every command gets an example line, "app -name", even without an example attribute. A blank
	 * or missing example adds nothing after the name.
	 */
	private void printExampleOn(StringBuffer buffer, ICommandElementDescriptor commandDescriptor)
	{
		String applicationName = this.getApplication();
		String commandName = commandDescriptor.getNameAttribute();
		
		buffer.append(NEW_LINE);		
		buffer.append(CommandUsageGenerator.INDENT);
		buffer.append(applicationName);
		buffer.append(SPACE);

		char firstChar = commandName.charAt(0);
		if (firstChar != '-')
		{
			buffer.append(HYPHEN);
		}
		buffer.append(commandName);

		String example = commandDescriptor.getExampleAttribute();
		if (example == null)
		{
			return;
		}

		example = example.trim();
		int length = example.length();
		if (length == 0)
		{
			return;
		}
		
		buffer.append(SPACE);
		buffer.append(example);
	}

	/**
	 * Examples are built in a separate buffer so the heading can be left out when there is nothing
	 * to show. Because printExampleOn always writes something, the heading is skipped only when
	 * the list is empty.
	 */
	private void printExamplesOn(StringBuffer buffer, List<ICommandElementDescriptor> someCommandDescriptors)
	{
		int descriptorCount = someCommandDescriptors.size();
		int exampleSize = descriptorCount * 35;
		StringBuffer exampleBuffer = new StringBuffer(exampleSize);
		for (ICommandElementDescriptor commandDescriptor : someCommandDescriptors)
		{
			this.printExampleOn(exampleBuffer, commandDescriptor);
		}

		int size = exampleBuffer.length();
		if (size == 0)
		{
			return;
		}

		buffer.append(CommandUsageGenerator.EXAMPLES);
		buffer.append(exampleBuffer);
		buffer.append(NEW_LINE);
	}

	private void printOn(StringBuffer buffer, List<ICommandElementDescriptor> someCommandDescriptors)
	{
		buffer.append(CommandUsageGenerator.USAGE);
		buffer.append(NEW_LINE);
		this.printUsageSummaryOn(buffer, someCommandDescriptors);
		this.printCommandsOn(buffer, someCommandDescriptors);
		this.printExamplesOn(buffer, someCommandDescriptors);
		buffer.append(NEW_LINE);
		buffer.append(CommandUsageGenerator.CLEAN_TIP);
		buffer.append(NEW_LINE);
	}

	/**
	 * Unary parameters print as "[name]"; the others print as name=value forms. The description is
	 * appended only when present.
	 */
	private void printParameterOn(StringBuffer buffer, IParameterElementDescriptor parameterDescriptor)
	{
		boolean includeHidden = this.getIncludeHidden();
		if (includeHidden == false)
		{
			boolean parameterIsHidden = parameterDescriptor.isHidden();
			if (parameterIsHidden)
			{
				return;
			}
		}

		buffer.append(CommandUsageGenerator.INDENT);
		buffer.append(CommandUsageGenerator.INDENT);
		buffer.append(CommandUsageGenerator.INDENT);
		
		boolean parameterIsUnary = parameterDescriptor.isUnary();
		if (parameterIsUnary)
		{
			this.printUnaryParameterOn(buffer, parameterDescriptor);
		}
		else
		{
			this.printBinaryParameterOn(buffer, parameterDescriptor);
		}
		String description = parameterDescriptor.getDescriptionAttribute();
		if (description != null)
		{
			buffer.append(SPACE);
			buffer.append(HYPHEN);
			buffer.append(HYPHEN);
			buffer.append(description);
		}
		buffer.append(NEW_LINE);
	}

	private void printUnaryParameterOn(StringBuffer buffer, IParameterElementDescriptor parameterDescriptor)
	{
		String name = parameterDescriptor.getNameAttribute();
		
		buffer.append(OPEN_BRACKET);
		buffer.append(name);
		buffer.append(CLOSE_BRACKET);
	}

	/**
	 * Prints "   app <-a | -b>" followed by a newline. With no commands it stops after "app " and
	 * writes no newline; printCommandsOn then supplies one.
	 */
	private void printUsageSummaryOn(StringBuffer buffer, List<ICommandElementDescriptor> someCommandDescriptors)
	{
		String applicationName = this.getApplication();
		
		buffer.append(CommandUsageGenerator.INDENT);
		buffer.append(applicationName);
		buffer.append(SPACE);

		boolean haveArguments = someCommandDescriptors.isEmpty() == false;
		if (haveArguments == false)
		{
			return;
		}
		
		buffer.append(OPEN_CHEVERON);

		for (Iterator<ICommandElementDescriptor> i = someCommandDescriptors.iterator(); i.hasNext();)
		{
			ICommandElementDescriptor commandDescriptor = i.next();
			this.printCommandNameOn(buffer, commandDescriptor);

			boolean isLast = i.hasNext() == false;
			if (isLast == false)
			{
				buffer.append(SPACE);
				buffer.append(BAR);
				buffer.append(SPACE);
			}
		}

		buffer.append(CLOSE_CHEVERON);
		buffer.append(NEW_LINE);
	}

	private void setApplication(String value)
	{
		this.application = value;
	}

	private void setDescriptors(List<ICommandElementDescriptor> value)
	{
		this.descriptors = value;
	}
	
	private void setIncludeHidden(boolean value)
	{
		this.includeHidden = value;
	}
}
