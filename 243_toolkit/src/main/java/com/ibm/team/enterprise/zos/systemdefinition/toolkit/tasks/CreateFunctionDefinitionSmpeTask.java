/*
 * Creates or updates one packaging function definition in the project area from Ant attributes
 * (id, MCS description and the inherited name) and from nested scoped property elements. Ant calls
 * setId, setMcsDescription and add before execute runs. execute then fills functionIdMap with the
 * id and name of every function definition already in the project area, validates the input
 * against it, and hands off to the inherited createFunctionDefinition. The protected overrides are
 * the base class hooks that make a packaging function, copy the id and description onto it, and
 * merge the collected scoped properties into it.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.tasks;

import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingFunction;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.PackagingFactory;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IScopedProperty;
import com.ibm.team.enterprise.systemdefinition.common.model.ModelFactory;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractFunctionDefinitionTask;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.ScopedPropertyType;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * An Ant task that is used to create z/OS SMP/E function definitions and
 * the (scoped) properties 
 * that comprise of that function definition.
 */

public class CreateFunctionDefinitionSmpeTask extends AbstractFunctionDefinitionTask
	{

	/** 
	 * The Function ID
	 */
	private String id;

	/** 
	 * The MCS description for this function.
	 */
	private String mcsDescription;

	/**
	 * Maps the id of each existing function definition in the project area to its name;
	 * setFunctionIdMap fills it and validate reads it to reject an id already used under another
	 * name.
	 */
	private final Map<String,String> functionIdMap = new HashMap<String,String>();
	/**
	 * Nested scoped properties in the order Ant added them; validate checks each name and
	 * addScopedProperties merges them into the definition.
	 */
	private final List<ScopedPropertyType> scopedProperties = new ArrayList<ScopedPropertyType>();

	/**
	 * Create the z/OS SMP/E Function Definition
	 */
	public void execute()
		{
		try
			{
			initialize();
			// The map must be filled before validate, because the duplicate id check in validate
			// reads it.
			setFunctionIdMap();
			// validate logs every failing rule first, so one run reports all problems before this
			// single exception stops the task.
			if (!validate())
				throw new TeamRepositoryException(Messages.FND_INVALID_FUNCTION_DEFINITION);
			createFunctionDefinition();
			}
		catch (Exception e)
			{
			// Any failure, including the validation exception, is printed and rethrown as a
			// BuildException so Ant fails the build.
			e.printStackTrace();
			throw new BuildException(e);
			}
		}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractFunctionDefinitionTask#addFunctionDefinition(com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition)
	 */
	protected void addFunctionDefinition(IFunctionDefinition functionDefinition)
		{
		// The cast assumes the base class passes an IPackagingFunction, as made by
		// createNewFunctionDefinition or getFunctionDefinitionWorkingCopy; any other type throws
		// ClassCastException here.
		IPackagingFunction packagingFunction = (IPackagingFunction) functionDefinition;
		packagingFunction.setId(getId());
		packagingFunction.setMcsDescription(getMcsDescription());
		}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractFunctionDefinitionTask#addScopedProperties(com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition)
	 */
	protected final void addScopedProperties(IFunctionDefinition functionDefinition) throws TeamRepositoryException
		{
		boolean found;
		IPackagingFunction packagingFunction = (IPackagingFunction) functionDefinition;
		// Merges by name: each existing property with a matching name has its value and condition
		// overwritten, and a new property is added only when none matched. Example: existing A=1,
		// nested A=2 and B=3, gives A=2 plus a new B=3. If B is nested twice, the first adds it
		// and the second overwrites it.
		for (ScopedPropertyType newProperty : scopedProperties)
			{
			found = false;
			for (final Object object : packagingFunction.getScopedProperties())
				{
				final IScopedProperty oldProperty = (IScopedProperty)object;
				if (oldProperty.getName().equals(newProperty.getName()))
					{
					found = true;
					oldProperty.setValue(newProperty.getValue());
					oldProperty.setCondition(newProperty.getCondition());
					}
				}
			if (!found)
				{
				final IScopedProperty scopedProperty = ModelFactory.eINSTANCE.createScopedProperty();
				scopedProperty.setName(newProperty.getName());
				scopedProperty.setValue(newProperty.getValue());
				scopedProperty.setCondition(newProperty.getCondition());
				PackagingFactory.addScopedProperty(packagingFunction, scopedProperty);
				}
			}
		}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractFunctionDefinitionTask#createNewFunctionDefinition()
	 */
	protected IFunctionDefinition createNewFunctionDefinition()
		{
		return PackagingFactory.createFunctionDefinition();
		}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractFunctionDefinitionTask#getFunctionDefinitionWorkingCopy(com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition)
	 */
	protected IFunctionDefinition getFunctionDefinitionWorkingCopy(IFunctionDefinition functionDefinition)
		{
		// Wraps the working copy of the stored definition so the hooks above can edit it as a
		// packaging function.
		return PackagingFactory.createFunctionDefinition((IFunctionDefinition)functionDefinition.getWorkingCopy());
		}

	private final void setFunctionIdMap() throws TeamRepositoryException
		{
		final Set<IFunctionDefinition> functions = initTask.getFunctionDefinitionsInThisProjectArea();
		for(final IFunctionDefinition function : functions)
			{
			// If two existing definitions share an id, the one iterated later wins the entry.
			functionIdMap.put(function.getId(), function.getName());
			}
		}

	/**
	 * Checks every rule instead of stopping at the first failure, logs each failure at error
	 * level, and returns false if any failed.
	 */
	private boolean validate()
		{
		boolean ok = true;
		if (!Verification.isNonBlank(getId()))
			{
			log(NLS.bind(Messages.FND_REQUIRED_FUNCTION_ATTRIBUTE, "id"), Project.MSG_ERR); //$NON-NLS-1$
			ok = false;
			}
		if (!Verification.isNonBlank(getMcsDescription()))
			{
			log(NLS.bind(Messages.FND_REQUIRED_FUNCTION_ATTRIBUTE, "mcsDescription"), Project.MSG_ERR); //$NON-NLS-1$
			ok = false;
			}
		else if (!Verification.isNonAlphaNumeric(getMcsDescription()))
			{
			log(NLS.bind(Messages.FND_ALPHANUM_FUNCTION_ATTRIBUTE, "mcsDescription"), Project.MSG_ERR); //$NON-NLS-1$
			ok = false;
			}
		else if (getMcsDescription().length() > 64)
			{
			log(NLS.bind(Messages.FND_NOTVALID_FUNCTION_ATTRIBUTE, "mcsDescription"), Project.MSG_ERR); //$NON-NLS-1$
			ok = false;
			}
		if (!Verification.isNonBlank(getName()))
			{
			log(NLS.bind(Messages.FND_REQUIRED_FUNCTION_ATTRIBUTE, "name"), Project.MSG_ERR); //$NON-NLS-1$
			ok = false;
			}
		// Runs only when all earlier checks passed, so id and name are non-blank here. Example:
		// with the map holding F1 to Base, id F1 with name Base passes as an update of the same
		// definition, and id F1 with name Other fails. An id not in the map makes get return null,
		// but containsKey is false, so it passes.
		if (ok && (!getName().equals(functionIdMap.get(getId())) && functionIdMap.containsKey(getId())))
			{
			log(NLS.bind(Messages.FND_DUPLICATE_FUNCTION_ID, getId(), getName(), functionIdMap.get(getId())), Project.MSG_ERR);
			ok = false;
			}
		for (final ScopedPropertyType scopedProperty : scopedProperties)
			{
			// Only the property name is required; value and condition are not checked.
			if (!Verification.isNonBlank(scopedProperty.getName()))
				{
				log(NLS.bind(Messages.FND_REQUIRED_FUNCTION_SCOPEDPROPERTY_ATTRIBUTE, "name"), Project.MSG_ERR); //$NON-NLS-1$
				ok = false;
				}
			}
		return ok;
		}

	/**
	 * Returns the id attribute.  
	 * @return the id
	 */
	public String getId()
		{
		return id;
		}

	/**
	 * Sets the id attribute.
	 * @param id the id to set
	 */
	public void setId(String id)
		{
		this.id = id;
		}

	/**
	 * Returns the mcsDescription attribute.  
	 * @return the mcsDescription
	 */
	public String getMcsDescription()
		{
		return mcsDescription;
		}

	/**
	 * Sets the mcsDescription attribute.
	 * @param mcsDescription the mcsDescription to set
	 */
	public void setMcsDescription(String mcsDescription)
		{
		this.mcsDescription = mcsDescription;
		}

	/**
	 * Adds a nested ScopedPropertyType with scoped properties to this function definition
	 * @param scopedProperty
	 * @throws TeamRepositoryException
	 */
	public final void add(ScopedPropertyType scopedProperty) throws TeamRepositoryException
		{
		// Ant calls this once per nested scoped property element, and list order sets the merge
		// order.
		scopedProperties.add(scopedProperty);
		}
	}
