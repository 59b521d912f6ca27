/*
 * Holds one command definition read from a configuration element and checks the parameters
 * supplied for it. initialize reads the command's attributes and creates an empty map and list of
 * parameter descriptors. processChild then fills both from each "parameter" child, and
 * checkElement requires name, class and description. validateParameters fills in defaults first,
 * then rejects unknown names, invalid values and missing required parameters, in that order. Both
 * collections are locked on themselves for every access, and getCommand builds the command class
 * instance once, under a lock on this object.
 */
package com.ibm.team.repotools.command.internal.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repotools.command.ICommand;
import com.ibm.team.repotools.command.IParameters;
import com.ibm.team.repotools.command.IParameters.IParameter;
import com.ibm.team.repotools.command.internal.nls.Messages;
import com.ibm.team.repotools.command.registry.ICommandElementDescriptor;
import com.ibm.team.repotools.command.registry.IParameterElementDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class CommandElementDescriptor extends AbstractElementDescriptor
	implements ICommandElementDescriptor
{
	/**
	 * Message keys resolved through Messages when each validation error is built.
	 */
	private static final String INVALID_PARAMETER_VALUES = "_NoId.CommandElementDescriptor.InvalidParameterValues"; //$NON-NLS-1$

	private static final String MISSING_PARAMETERS = "_NoId.CommandElementDescriptor.MissingParameters"; //$NON-NLS-1$

	private static final String UNRECOGNIZED_PARAMETERS = "_NoId.CommandElementDescriptor.UnrecognizedParameters"; //$NON-NLS-1$
	
	private String nameAttribute;
	private String classAttribute;
	private String exampleAttribute;
	private String hiddenAttribute;

	/**
	 * Set lazily by getCommand; it stays null until the first successful creation.
	 */
	private ICommand command;
	/**
	 * Keyed by lowercased parameter name, so lookups ignore case, and each name is held at most
	 * once.
	 */
	private Map<String, IParameterElementDescriptor> parameterElementDescriptorMap;
	/**
	 * Keeps parameters in the order they were added, which is the order usage output and default
	 * filling follow.
	 */
	private List<IParameterElementDescriptor> parameterElementDescriptorList;

	public CommandElementDescriptor(IConfigurationElement configurationElement)
	{
		super(configurationElement, "command"); //$NON-NLS-1$
	}
	
	/**
	 * Map first, then list: a duplicate name is rejected by the map with a warning, but it is
	 * still appended to the list.
	 */
	private void addParameterDescriptor(IParameterElementDescriptor parameterElementDescriptor)
	{
		addParameterDescriptorToMap(parameterElementDescriptor);
		addParameterDescriptorToList(parameterElementDescriptor);
	}

	private void addParameterDescriptorToList(IParameterElementDescriptor parameterElementDescriptor)
	{
		List<IParameterElementDescriptor> localArgumentElementDescriptorList = this.getParameterElementDescriptorList();
		synchronized (localArgumentElementDescriptorList)
		{
			localArgumentElementDescriptorList.add(parameterElementDescriptor);
		}
	}
	
	/**
	 * The key is the lowercased name, so "Verbose" and "verbose" count as the same parameter and
	 * the second one is only logged.
	 */
	private void addParameterDescriptorToMap(IParameterElementDescriptor parameterElementDescriptor)
	{
		String key = parameterElementDescriptor.getNameAttribute();
		key = this.createKey(key);

		Map<String, IParameterElementDescriptor> localArgumentElementDescriptorMap = this.getParameterElementDescriptorMap();
		synchronized (localArgumentElementDescriptorMap)
		{
			boolean keyExists = localArgumentElementDescriptorMap.containsKey(key);
			if (keyExists)
			{
				String commandName = this.getNameAttribute();
				String messagePattern = "The <{0} name=\"{1}\"> contains multiple <{2}> elements named \"{3}\".  Command parameter names must be unique."; //$NON-NLS-1$
				String message = NLS.bind(messagePattern, "command", new Object[] { commandName, "parameter", key }); //$NON-NLS-1$ //$NON-NLS-2$
				this.logWarning(message);
				return;
			}
			localArgumentElementDescriptorMap.put(key, parameterElementDescriptor);
		}
	}
	
	private void checkClassAttribute()
	{
		String value = this.getClassAttribute();
		this.checkAttributeIsSet(value, "class"); //$NON-NLS-1$
	}
	
	private void checkDescriptionAttribute()
	{
		String value = this.getDescriptionAttribute();
		this.checkAttributeIsSet(value, "description"); //$NON-NLS-1$
	}

	@Override
	protected void checkElement()
	{
		super.checkElement();
		this.checkNameAttribute();
		this.checkClassAttribute();
		this.checkDescriptionAttribute();
	}
	
	/**
	 * Runs after checkForUnrecognizedParameters, so every supplied name has a descriptor here and
	 * the lookup does not return null. Unary parameters take no value and are skipped. All
	 * failures are gathered into one exception rather than reported one at a time.
	 */
	private void checkForIllegalParameterValues(IParameters parameters)
	{
		int size = parameters.size();
		List<IParameter> invalidArguments = new ArrayList<IParameter>(size);
		for (IParameter argument : parameters)
		{
			String argumentName = argument.getName();
			IParameterElementDescriptor descriptor = this.getParameterElementDescriptor(argumentName);
			boolean argumentIsUnary = descriptor.isUnary();
			if (argumentIsUnary)
			{
				continue;
			}
			String argumentValue = argument.getValue();
			boolean isValid = descriptor.isValid(argumentValue);
			if (isValid == false)
			{
				invalidArguments.add(argument);
			}
		}
		
		boolean isEmpty = invalidArguments.isEmpty();
		if (isEmpty)
		{
			return;
		}
		
		String errorMessage = this.createInvalidParametersErrorMessage(invalidArguments);
		throw new IllegalArgumentException(errorMessage);
	}

	/**
	 * A parameter counts as required only when it is neither hidden nor unary. Defaults have
	 * already been filled in by setDefaultArgumentValues, so a parameter with a default is never
	 * reported missing.
	 */
	private void checkForMissingParameterValues(IParameters parameters)
	{
		List<IParameterElementDescriptor> descriptors = this.getParameterElementDescriptors();
		int size = descriptors.size();
		List<String> missingArguments = new ArrayList<String>(size);
		for (IParameterElementDescriptor descriptor : descriptors)
		{
			boolean argumentIsHidden = descriptor.isHidden();
			if (argumentIsHidden)
			{
				continue;
			}
			boolean argumentIsUnary = descriptor.isUnary();
			if (argumentIsUnary)
			{
				continue;
			}
			String argumentName = descriptor.getNameAttribute();
			boolean exists = parameters.exists(argumentName);
			if (!exists)
			{
				missingArguments.add(argumentName);
			}
		}
		
		boolean isEmpty = missingArguments.isEmpty();
		if (isEmpty)
		{
			return;
		}
		
		String errorMessage = this.createMissingParametersErrorMessage(missingArguments);
		throw new IllegalArgumentException(errorMessage);
	}

	/**
	 * Supplied names are compared exactly against the lowercased keys from getParameterNames. For
	 * example, a supplied "Verbose" is not found in ["verbose"] and is reported.
	 */
	private void checkForUnrecognizedParameters(IParameters parameters)
	{
		List<String> legalArgumentNames = this.getParameterNames();
		List<String> parameterNames = parameters.getAllNames();
		int size = parameterNames.size();
		List<String> unrecognizedArguments = new ArrayList<String>(size);
		for (String argumentName : parameterNames)
		{
			boolean isLegal = legalArgumentNames.contains(argumentName);
			if (!isLegal)
			{
				unrecognizedArguments.add(argumentName);
			}
		}
		
		boolean isEmpty = unrecognizedArguments.isEmpty();
		if (isEmpty)
		{
			return;
		}
		
		String errorMessage = this.createUnrecognizedParametersErrorMessage(unrecognizedArguments);
		throw new IllegalArgumentException(errorMessage);
	}

	private void checkNameAttribute()
	{
		String value = this.getNameAttribute();
		this.checkAttributeIsSet(value, "name"); //$NON-NLS-1$
	}

	/**
	 * Orders commands by name, case-sensitively.
	 */
	public int compareTo(ICommandElementDescriptor anotherDescriptor)
	{
		String someName = this.getNameAttribute();
		String anotherName = anotherDescriptor.getNameAttribute();
		int status = someName.compareTo(anotherName);
		return status;
	}

	private ICommand createCommand()
		throws CoreException
	{
		ICommand command = (ICommand)this.createInstance("class"); //$NON-NLS-1$
		return command;
	}

	/**
	 * Each parameter is rendered by its own toString and the results are joined with ", ", e.g.
	 * "a=1, b=2", then bound into the localized message.
	 */
	private String createInvalidParametersErrorMessage(List<IParameter> invalidArguments)
	{
		StringBuffer text = new StringBuffer(100);
		int size = invalidArguments.size();
		for (int i = 0; i < size; i++)
		{
			IParameter argument = invalidArguments.get(i);
			text.append(argument);
			if (i < (size -1))
			{
				text.append(", "); //$NON-NLS-1$
			}
		}
		String textValue = text.toString();

		String message = NLS.bind(Messages.getString(INVALID_PARAMETER_VALUES), textValue);
		return message;
	}
	
	private String createKey(String name)
	{
		String key = name.toLowerCase();
		return key;
	}
	
	/**
	 * Quotes each name and joins them, e.g. ["x","y"] becomes "\"x\", \"y\"", for the localized
	 * missing-parameters message.
	 */
	private String createMissingParametersErrorMessage(List<String> missingArguments)
	{
		StringBuffer text = new StringBuffer(100);
		int size = missingArguments.size();
		for (int i = 0; i < size; i++)
		{
			String missingArgument = missingArguments.get(i);
			text.append('"');
			text.append(missingArgument);
			text.append('"');
			if (i < (size - 1))
			{
				text.append(", "); //$NON-NLS-1$
			}
		}
		String textValue = text.toString();

		String message = NLS.bind(Messages.getString(MISSING_PARAMETERS), textValue);
		return message;
	}

	/**
	 * Same quoting and joining as the missing-parameters message, bound into the
	 * unrecognized-parameters pattern.
	 */
	private String createUnrecognizedParametersErrorMessage(List<String> unrecognizedArguments)
	{
		StringBuffer text = new StringBuffer(100);
		int size = unrecognizedArguments.size();
		for (int i = 0; i < size; i++)
		{
			String unrecognizedArgument = unrecognizedArguments.get(i);
			text.append('"');
			text.append(unrecognizedArgument);
			text.append('"');
			if (i < (size - 1))
			{
				text.append(", "); //$NON-NLS-1$
			}
		}
		
		String textValue = text.toString();

		String message = NLS.bind(Messages.getString(UNRECOGNIZED_PARAMETERS), textValue);
		return message;
	}

	public String getClassAttribute()
	{
		return this.classAttribute;
	}

	/**
	 * If createCommand throws, command stays null and the next call tries again. Locking on this
	 * means concurrent callers share a single instance.
	 */
	public ICommand getCommand()
		throws CoreException
	{
		synchronized (this)
		{
			if (this.command == null)
			{
				ICommand command = this.createCommand();
				this.setCommand(command);
			}

			return this.command;
		}
	}

	/**
	 * Read from the element on every call instead of being cached in a field like the other
	 * attributes.
	 */
	public String getDescriptionAttribute()
	{
		return this.getAttribute("description"); //$NON-NLS-1$
	}

	public String getExampleAttribute()
	{
		return this.exampleAttribute;
	}

	public String getHiddenAttribute()
	{
		return this.hiddenAttribute;
	}

	public String getNameAttribute()
	{
		return this.nameAttribute;
	}

	/**
	 * Matching ignores case because the name goes through the same lowercasing as the map keys.
	 * Returns null for an unknown name.
	 */
	public IParameterElementDescriptor getParameterElementDescriptor(String name)
	{
		if (name == null)
		{
			throw new IllegalArgumentException("name must not be null"); //$NON-NLS-1$
		}

		Map<String, IParameterElementDescriptor> localArgumentElementDescriptorMap = this.getParameterElementDescriptorMap();
		String key = this.createKey(name);
		synchronized (localArgumentElementDescriptorMap)
		{
			IParameterElementDescriptor descriptor = localArgumentElementDescriptorMap.get(key);
			return descriptor;
		}
	}
	
	private List<IParameterElementDescriptor> getParameterElementDescriptorList()
	{
		return this.parameterElementDescriptorList;
	}

	private Map<String, IParameterElementDescriptor> getParameterElementDescriptorMap()
	{
		return this.parameterElementDescriptorMap;
	}

	/**
	 * Returns a copy made under the list lock, so callers can iterate it while descriptors are
	 * being added.
	 */
	public List<IParameterElementDescriptor> getParameterElementDescriptors()
	{
		List<IParameterElementDescriptor> localArgumentElementDescriptorList = this.getParameterElementDescriptorList();
		synchronized (localArgumentElementDescriptorList)
		{
			int size = localArgumentElementDescriptorList.size();
			List<IParameterElementDescriptor> result = new ArrayList<IParameterElementDescriptor>(size);
			result.addAll(localArgumentElementDescriptorList);
			return result;
		}
	}

	/**
	 * Returns the lowercased keys sorted, as a new list, not the names as they were declared.
	 */
	public List<String> getParameterNames()
	{
		Map<String, IParameterElementDescriptor> localArgumentElementDescriptorMap = this.getParameterElementDescriptorMap();
		synchronized (localArgumentElementDescriptorMap)
		{
			Set<String> keySet = localArgumentElementDescriptorMap.keySet();
			int size = keySet.size();
			List<String> result = new ArrayList<String>(size);
			result.addAll(keySet);
			Collections.sort(result);
			return result;
		}
		
	}
	
	/**
	 * Creates the collections that processChild and every parameter lookup use, so it must run
	 * before any child is processed.
	 */
	@Override
	protected void initialize()
	{
		super.initialize();

		this.setNameAttribute(this.getAttribute("name")); //$NON-NLS-1$
		this.setClassAttribute(this.getAttribute("class")); //$NON-NLS-1$
		// "hidden" defaults to "false" when absent; isHidden parses it later.
		this.setHiddenAttribute(this.getAttribute("hidden", Boolean.FALSE.toString())); //$NON-NLS-1$
		this.setExampleAttribute(this.getAttribute("example")); //$NON-NLS-1$

		int capacity = this.estimateHashedCollectionSize(6);
		this.setParameterElementDescriptorMap(new HashMap<String, IParameterElementDescriptor>(capacity));

		this.setParameterElementDescriptorList(new ArrayList<IParameterElementDescriptor>(6));
	}

	/**
	 * Boolean.parseBoolean is true only for "true" in any case; any other value, including null,
	 * gives false.
	 */
	public boolean isHidden()
	{
		String hiddenValue = this.getHiddenAttribute();
		boolean hidden = Boolean.parseBoolean(hiddenValue);
		return hidden;
	}

	private void printClassAttributeOn(StringBuffer buffer)
	{
		String value = this.getClassAttribute();
		this.printOn(buffer, "class", value); //$NON-NLS-1$
	}

	private void printHiddenAttributeOn(StringBuffer buffer)
	{
		String value = this.getHiddenAttribute();
		this.printOn(buffer, "hidden", value); //$NON-NLS-1$
	}

	private void printNameAttributeOn(StringBuffer buffer)
	{
		String value = this.getNameAttribute();
		this.printOn(buffer, "name", value); //$NON-NLS-1$
	}

	@Override
	protected void printOn(StringBuffer buffer)
	{
		super.printOn(buffer);
		this.printNameAttributeOn(buffer);
		this.printClassAttributeOn(buffer);
		this.printHiddenAttributeOn(buffer);
		this.printParametersOn(buffer);
	}

	/**
	 * Prints nothing at all when there are no parameters.
	 */
	private void printParametersOn(StringBuffer buffer)
	{
		Map<String, IParameterElementDescriptor> descriptors = this.getParameterElementDescriptorMap();
		synchronized (descriptors)
		{
			boolean isEmpty = descriptors.isEmpty();
			if (isEmpty)
			{
				return;
			}

			this.printOn(buffer, "parameters", descriptors); //$NON-NLS-1$
		}
	}

	/**
	 * Only "parameter" children are handled here; every other child goes to the superclass.
	 */
	@Override
	protected void processChild(IConfigurationElement element)
	{
		String elementName = element.getName();
		if (elementName.equals("parameter")) //$NON-NLS-1$
		{
			IParameterElementDescriptor descriptor = new ParameterElementDescriptor(element);
			this.addParameterDescriptor(descriptor);
			return;
		}

		super.processChild(element);
	}

	private void setClassAttribute(String value)
	{
		this.classAttribute = value;
	}

	private void setCommand(ICommand command)
	{
		this.command = command;
	}

	/**
	 * Only parameters that are absent, not unary, and declare a value attribute get filled. For
	 * example, a missing "port" with value "80" is set to "80"; a missing unary flag stays absent.
	 */
	private void setDefaultArgumentValues(IParameters parameters)
	{
		List<IParameterElementDescriptor> descriptors = this.getParameterElementDescriptors();
		for (IParameterElementDescriptor descriptor : descriptors)
		{
			String name = descriptor.getNameAttribute();
			boolean nameIncluded = parameters.exists(name);
			if (nameIncluded)
			{
				continue;
			}
			boolean isUnary = descriptor.isUnary();
			if (isUnary)
			{
				continue;
			}
			String defaultValue = descriptor.getValueAttribute();
			if (defaultValue == null)
			{
				continue;
			}
			parameters.set(name, defaultValue);
		}
	}

	private void setExampleAttribute(String value)
	{
		this.exampleAttribute = value;
	}

	private void setHiddenAttribute(String value)
	{
		this.hiddenAttribute = value;
	}
	
	private void setNameAttribute(String value)
	{
		this.nameAttribute = value;		
	}

	private void setParameterElementDescriptorList(List<IParameterElementDescriptor> value)
	{
		this.parameterElementDescriptorList = value;
	}

	private void setParameterElementDescriptorMap(Map<String, IParameterElementDescriptor> value)
	{
		this.parameterElementDescriptorMap = value;
	}
	
	/**
	 * The order matters. Defaults must be in place before the missing check, and unknown names
	 * must be rejected before values are checked, since that check looks up a descriptor for each
	 * name. The first failing check throws IllegalArgumentException and stops the rest.
	 */
	public void validateParameters(IParameters parameters)
		throws IllegalArgumentException
	{
		this.setDefaultArgumentValues(parameters);
		this.checkForUnrecognizedParameters(parameters);
		this.checkForIllegalParameterValues(parameters);
		this.checkForMissingParameterValues(parameters);
	}
}
