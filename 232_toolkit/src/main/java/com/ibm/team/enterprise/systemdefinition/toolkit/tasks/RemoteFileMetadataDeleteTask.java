package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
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
import java.util.Iterator;
import java.util.Map;

/**
 * This class is responsible for deleting the user property from the remote
 * file. Provides a boolean attribute {@code clean} to
 * control the clean up process.
 */
public class RemoteFileMetadataDeleteTask extends AbstractRemoteFileMetadataTask {

	// Properties
	private boolean clean = false;
	/**
	 * Per-file guard so the full clean runs at most once per file, even when doProcessItem is
	 * called several times for it.
	 */
	private boolean cleaned = false;

	/**
	 * Process the task.
	 * 
	 * @throws TeamRepositoryException
	 *         error occurred in doProcess()
	 */
	@Override
	protected void doProcess() throws TeamRepositoryException {
		final String mnm = dbg.isOn() ? new Mnm() {/* inner class */}.get() : null;
		if (dbg.isFlow()) Debug.enter(dbg, simpleName, mnm);

		super.doProcess();

		if (dbg.isFlow()) Debug.leave(dbg, simpleName, mnm);
	}

	/**
	 * Walk the content list and process the rules for each remote file.
	 * 
	 * @throws TeamRepositoryException
	 *         error occurred in doContentList()
	 * @see com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractRemoteFileMetadataTask#doContentList()
	 */
	@Override
	protected void doContentList() throws TeamRepositoryException {
		final String mnm = dbg.isOn() ? new Mnm() {/* inner class */}.get() : null;
		if (dbg.isFlow()) Debug.enter(dbg, simpleName, mnm);
		log(String.valueOf(Messages.RMT_FILEDELETE_TASK_ENTER) + ISystemDefinitionConstants.FORMAT_NEWLINE);

		for (Iterator<IComponent> componentIterator = contentList.keySet().iterator(); componentIterator.hasNext();) {
			final IComponent component = componentIterator.next();
			componentName = component.getName();
			componentHandle = (IComponentHandle) component.getItemHandle();
			// Taken once per component, so every file in a component shares the same comment text
			// and timestamp.
			commentDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")).format(new Date());
			commentText = NLS.bind(Messages.RMT_FILE_TASK_COMMENT, componentName, commentDate);
			// Reset so no change set carries over from the previous component.
			changeSetHandle = null;

			for (Iterator<IVersionable> projectIterator = contentList.get(component).keySet()
					.iterator(); projectIterator.hasNext();) {
				final IVersionable project = projectIterator.next();
				projectName = project.getName();

				// Rebuilt for each project, so parent lookup only finds folders of that project.
				final Map<String, IFolder> folderMap = new HashMap<String, IFolder>();
				IFolder parent = null;
				IVersionable remoteFile = null;

				for (int i = 0; i < contentList.get(component).get(project).size(); i++) {
					remoteFile = contentList.get(component).get(project).get(i);

					// Folders are only recorded, never processed. A file finds its parent only if
					// the parent folder came earlier in the list; otherwise parent is null.
					if (remoteFile instanceof IFolder) {
						folderMap.put(remoteFile.getItemHandle().getItemId().getUuidValue(), (IFolder) remoteFile);
						continue;
					}

					parent = folderMap.get(remoteFile.getParent().getItemId().getUuidValue());

					if (dbg.isItems()) Debug.items(dbg, simpleName, mnm, "File", remoteFile.getName());
					// Reset before each file so the clean step applies again to the next file.
					cleaned = false;

					processRules(parent, remoteFile);
				}
			}
		}

		log(String.valueOf(Messages.RMT_FILEDELETE_TASK_LEAVE) + ISystemDefinitionConstants.FORMAT_NEWLINE);
		if (dbg.isFlow()) Debug.leave(dbg, simpleName, mnm);
	}

	/**
	 * Invoked for each remote file in the content list. <br>
	 * The {@code clean} attribute enables clean up of all of the metadata on the file.
	 * 
	 * @see com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractRemoteFileMetadataTask#doProcessItem(com.ibm.team.scm.common.IFolder,
	 *      com.ibm.team.scm.common.IVersionable)
	 */
	@Override
	protected boolean doProcessItem(IFolder parent, IVersionable versionable) throws TeamRepositoryException {
		final String mnm = dbg.isOn() ? new Mnm() {/* inner class */}.get() : null;
		if (dbg.isFlow()) Debug.enter(dbg, simpleName, mnm);
		boolean isChanged = false;

		/*
		 * Delete all remote file metadata by removing each user property
		 */
		if (clean && !cleaned) {
			// isChanged is set only when properties existed, so a file without metadata is not
			// reported as changed.
			if (versionable.getUserProperties().size() > 0) {
				for (Iterator<String> iterator = versionable.getUserProperties().keySet().iterator(); iterator
						.hasNext();) {
					final String key = iterator.next();
					versionable.removeUserProperty(key);
				}
				isChanged = true;
			}

			// Set even when there was nothing to remove, so the cleared message is logged once per
			// file.
			cleaned = true;
			log(NLS.bind(Messages.RMT_FILEDELETE_RULE_CLEARED, versionable.getName()));
		}

		/*
		 * Delete the metadata
		 */
		String key = getPropertyName();
		String value = getPropertyValue();

		// The resolver is applied only when importAsis is off and one is registered for the key; a
		// null result keeps the original value.
		if (!importAsis && key != null && resolverMap.containsKey(key)) {
			IPropertyResolver resolver = resolverMap.get(key);

			String resolvedValue = resolver.getValueAsis(value);
			if (resolvedValue != null) value = resolvedValue;
		}

		if (key != null && versionable.getUserProperties().containsKey(key)) {
			// With a value, the property is removed only on an exact match. With a null value, it
			// is removed whatever it holds.
			if (value != null) {
				if (value.equals(versionable.getUserProperties().get(key))) {
					versionable.removeUserProperty(key);

					isChanged = true;
					log(NLS.bind(Messages.RMT_FILEDELETE_RULE_MATCHED, key, versionable.getName()));
				}
			} else {
				versionable.removeUserProperty(key);

				isChanged = true;
				log(NLS.bind(Messages.RMT_FILEDELETE_RULE_MATCHED, key, versionable.getName()));
			}
		}

		if (dbg.isFlow()) Debug.leave(dbg, simpleName, mnm);
		// True when any property was removed by the clean step or by the rule.
		return isChanged;
	}

	/**
	 * @return the clean flag
	 */
	public final boolean getClean() {
		return clean;
	}

	/**
	 * @param flag
	 *            the {@code boolean} flag to set in clean
	 */
	public final void setClean(boolean flag) {
		clean = flag;
		if (dbg.isFlow())
			Debug.inout(dbg, simpleName, new Mnm() {/* inner class */}.get(), LogString.valueOf(clean));
	}
}
