package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.enterprise.systemdefinition.common.IPropertyResolver;
import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.toolkit.util.ISystemDefinitionConstants;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionable;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * Renames file metadata properties of the files in the content list. A property
 * is renamed only if the new name is not already present and, when the rule has
 * a value, the property value matches it.
 */
public class GlobalFileMetadataRenameTask extends AbstractGlobalFileMetadataTask
{
	@Override
	protected boolean doProcessItem(File file, Map<String, String> map) throws TeamRepositoryException
	{
		String mnm = dbg.isOn() ? new Mnm() {} .get() : null;
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, mnm);

		boolean changed = false;
		String key = getPropertyName();
		String value = getPropertyValue();

		// resolve the rule value unless importAsis is set
		if (!importAsis && key!=null && resolverMap.containsKey(key))
		{
			IPropertyResolver resolver = resolverMap.get(key);

			String text = resolver.getValueAsis(value);
			if (text != null)
			{
				value = text;
			}
		}

		// use rule from task
		if (map.containsKey(key)) // true for null values
		{
			// compare name and value
			String newKey = getPropertyRename();
			String newValue = map.get(key);
			// The rename is skipped when the new name is already present, so an existing property
			// is never overwritten. A null value there still counts as present.
			if (map.containsKey(newKey)) // true for null values
			{
				log(NLS.bind(Messages.GMT_FILERENAME_RULE_PRESENT, newKey, new Object[] { file.getName() }));
			}
			else if (value!=null)
			{
				// With a rule value, only files whose stored value equals the resolved rule value
				// are renamed.
				if (value.equals(newValue))
				{
					// rename metadata
					map.remove(key);
					map.put(newKey, newValue);
					changed = true;

					log(NLS.bind(Messages.GMT_FILERENAME_RULE_MATCHED, key, new Object[] { file.getName() }));
				}
			}
			else
			{
				// rename metadata
				map.remove(key);
				map.put(newKey, newValue);
				changed = true;

				log(NLS.bind(Messages.GMT_FILERENAME_RULE_MATCHED, key, new Object[] { file.getName() }));
			}
		}

		if (dbg.isTrace()) Debug.leave(dbg, simpleName, mnm);
		// true tells the caller this file's map was changed.
		return changed;
	}

	@Override
	protected void doProcess() throws TeamRepositoryException
	{
		String mnm = dbg.isOn() ? new Mnm() {} .get() : null;
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, mnm);

		super.doProcess();

		if (dbg.isTrace()) Debug.leave(dbg, simpleName, mnm);
	}

	@Override
	protected void doContentList() throws TeamRepositoryException
	{
		String mnm = dbg.isOn() ? new Mnm() {} .get() : null;
		if (dbg.isTrace()) Debug.enter(dbg, simpleName, mnm);

		log(Messages.GMT_FILERENAME_TASK_ENTER+ISystemDefinitionConstants.FORMAT_NEWLINE);

		// process component in repository
		Iterator<IComponent> components = contentList.keySet().iterator();
		// The content list is walked in its own order. Order does not affect the result, because
		// each file is handled on its own.
		while (components.hasNext())
		{
			IComponent component = components.next();
			componentName = component.getName();

			// process projects in repository
			Iterator<IVersionable> projects = contentList.get(component).keySet().iterator();
			while (projects.hasNext())
			{
				IVersionable project = projects.next();
				projectName = project.getName();

				// process file items in repository
				Iterator<File> files = contentList.get(component).get(project).iterator();
				while (files.hasNext())
				{
					File file = files.next();
					if (dbg.isItems()) Debug.items(dbg, simpleName, mnm, "File", file.getName());

					try
					{
						processRules(file);
					}
					catch (IOException e)
					{
						throw new TeamRepositoryException(e);
					}
				}
			}
		}

		log(Messages.GMT_FILERENAME_TASK_LEAVE+ISystemDefinitionConstants.FORMAT_NEWLINE);

		if (dbg.isTrace()) Debug.leave(dbg, simpleName, mnm);
	}
}
