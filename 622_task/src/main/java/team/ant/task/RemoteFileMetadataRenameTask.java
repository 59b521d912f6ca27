package team.ant.task;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.enterprise.systemdefinition.common.IPropertyResolver;
import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.toolkit.util.ISystemDefinitionConstants;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is used as a RTC/Ant task. All of its "doXxxxxYyyyy" methods are
 * called by its superclass (AbstractRemoteFileMetadataTask) using the "Template Method"
 * design pattern.
 */
public class RemoteFileMetadataRenameTask extends AbstractRemoteFileMetadataTask {
	/**
	 * Runs the superclass processing for this task.
	 * 
	 * @throws TeamRepositoryException
	 */
	@Override
	protected void doProcess() throws TeamRepositoryException {
		// Tracing is built only when debugging is on, so mnm is null otherwise and only read
		// inside the dbg checks.
		String mnm = dbg.isOn() ? new Mnm(){}.get() : null; //$NON-NLS-1$
		if (dbg.isFlow()) Debug.enter(dbg, new String[]{simpleName, mnm});

		super.doProcess();

		if (dbg.isFlow()) Debug.leave(dbg, new String[]{simpleName, mnm});
	}

	/**
	 * The main driver for this task, called by doProcess() in the superclass.
	 * 
	 * @throws TeamRepositoryException
	 */
	@Override
	protected void doContentList() throws TeamRepositoryException {
		String mnm = dbg.isOn() ? new Mnm(){}.get() : null; //$NON-NLS-1$
		if (dbg.isFlow()) Debug.enter(dbg, new String[]{simpleName, mnm});

		log(Messages.RMT_FILERENAME_TASK_ENTER+ISystemDefinitionConstants.FORMAT_NEWLINE);

		/*-----------------------------------------------------------------------*
		 * For each component in the content list...
		 *-----------------------------------------------------------------------*/

		for (IComponent component : contentList.keySet()) {

			// These are instance fields, set per component before processRules runs for any of its
			// files.
			componentName = component.getName();
			componentHandle = (IComponentHandle) component.getItemHandle();

			// Format the checkout comment.
			commentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
			// One comment per component, with a millisecond timestamp such as 2024-01-31
			// 09:15:02.417 for the date part.
			commentText = NLS.bind(Messages.RMT_FILE_TASK_COMMENT, componentName, commentDate);

			// For the first file update, changeSetHandle is null, so it will
			// open a new change set in the workspace.
			// After the first file update, changeSetHandle is set to the open
			// change set on return from processRules().
			//
			// All subsequent updates are added to the same change set.
			changeSetHandle = null;

			for (IVersionable project : contentList.get(component).keySet()) {

				projectName = project.getName();

				Map<String, IFolder> folderMap = new HashMap<String, IFolder>();

				for (IVersionable versionable : contentList.get(component).get(project)) {
					if (versionable instanceof IFolder) {
						// Folders are keyed by UUID string so a file's getParent() item id can
						// find its folder.
						folderMap.put(versionable.getItemHandle().getItemId().getUuidValue(), (IFolder) versionable);
					} else {
						// The parent is found only if its folder came earlier in this project's
						// list; otherwise parent is null when handed to processRules.
						IFolder parent = folderMap.get(versionable.getParent().getItemId().getUuidValue());

						if (dbg.isItems()) Debug.items(dbg, new String[]{simpleName, mnm, "File", versionable.getName()}); //$NON-NLS-1$

						processRules(parent, versionable);
					}
				}
			}
		}

		log(Messages.RMT_FILERENAME_TASK_LEAVE+ISystemDefinitionConstants.FORMAT_NEWLINE);

		if (dbg.isFlow()) Debug.leave(dbg, new String[]{simpleName, mnm});
	}

	/**
	 * The main driver for this task, called by processRules() in the
	 * superclass.
	 * 
	 * @param parent
	 * @param versionable
	 * @return true if the IFileItem was changed, else false.
	 * @throws TeamRepositoryException
	 */
	@Override
	protected boolean doProcessItem(IFolder parent, IVersionable versionable) throws TeamRepositoryException {
		String mnm = dbg.isOn() ? new Mnm(){}.get() : null; //$NON-NLS-1$
		if (dbg.isFlow()) Debug.enter(dbg, new String[]{simpleName, mnm});

		boolean result = false;

		String metadataKey = getPropertyName();
		String metadataValue = getPropertyValue();

		/*
		 * Normalize the value entered if there is a property resolver for the
		 * key.
		 */

		if (!importAsis && metadataKey != null) {
			if (resolverMap.containsKey(metadataKey)) {
				IPropertyResolver resolver = resolverMap.get(metadataKey);
				// The value is replaced only when the resolver returns non-null; otherwise the
				// entered value is used as is.
				String value = resolver.getValueAsis(metadataValue);
				if (value != null) {
					metadataValue = value;
				}
			}
		}

		/*
		 * If the item has the metadata name, rename the key unless the new
		 * name is already present.
		 */

		if (versionable.getUserProperties().containsKey(metadataKey)) {
			String propertyName = getPropertyRename();
			String propertyValue = (String) versionable.getUserProperties().get(metadataKey);

			// An existing property under the new name is never overwritten; the item is left
			// unchanged and false is returned. This also covers a rename to the same name, since
			// that key is always present here.
			if (versionable.getUserProperties().containsKey(propertyName)) {
				log(NLS.bind(Messages.RMT_FILERENAME_RULE_PRESENT, propertyName, versionable.getName()));
			} else {
				// With a value given, the key is renamed only when its stored value equals the
				// normalized value; with no value, any stored value is renamed.
				if (metadataValue != null) {
					if (metadataValue.equals(propertyValue)) {
						// The old key is removed and the stored value is moved under the new name
						// unchanged.
						versionable.removeUserProperty(metadataKey);
						versionable.setUserProperty(propertyName, propertyValue);
						result = true;
						log(NLS.bind(Messages.RMT_FILERENAME_RULE_MATCHED, metadataKey, versionable.getName()));
					}
				} else {
					versionable.removeUserProperty(metadataKey);
					versionable.setUserProperty(propertyName, propertyValue);
					result = true;
					log(NLS.bind(Messages.RMT_FILERENAME_RULE_MATCHED, metadataKey, versionable.getName()));
				}
			}
		}

		if (dbg.isFlow()) Debug.leave(dbg, new String[]{simpleName, mnm});
		// True tells processRules the item was changed.
		return result;
	}
}
