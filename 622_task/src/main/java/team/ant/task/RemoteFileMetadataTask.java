package team.ant.task;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.enterprise.systemdefinition.common.IPropertyResolver;
import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.toolkit.util.ISystemDefinitionConstants;
import com.ibm.team.filesystem.common.IFileItem;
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

import team.ant.type.RemoteFileMetadataRule;

/**
 * This class is used as a RTC/Ant task. All of its "doXxxxxYyyyy" methods are
 * called by its superclass (AbstractRemoteFileMetadataTask) using the "Template Method"
 * design pattern.
 */
public class RemoteFileMetadataTask extends AbstractRemoteFileMetadataTask {
	private boolean clean = false;
	/**
	 * This is a per-file flag, reset before each file's rules, so cleaning happens at most once
	 * however many rules run.
	 */
	private boolean cleaned = false;

	/**
	 * Runs the superclass processing for this task.
	 * 
	 * @throws TeamRepositoryException
	 */
	@Override
	protected void doProcess() throws TeamRepositoryException {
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

		log(Messages.RMT_FILE_TASK_ENTER+ISystemDefinitionConstants.FORMAT_NEWLINE);

		/*-----------------------------------------------------------------------*
		 * For each component in the content list...
		 *-----------------------------------------------------------------------*/

		for (IComponent component : contentList.keySet()) {

			componentName = component.getName();
			componentHandle = (IComponentHandle) component.getItemHandle();

			// Format the checkout comment.
			commentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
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
						folderMap.put(versionable.getItemHandle().getItemId().getUuidValue(), (IFolder) versionable);
					} else {
						IFolder parent = folderMap.get(versionable.getParent().getItemId().getUuidValue());

						if (dbg.isItems()) Debug.items(dbg, new String[]{simpleName, mnm, "File", versionable.getName()}); //$NON-NLS-1$

						// Each file is cleaned at most once, by the first rule
						// processed for it.
						cleaned = false;
						processRules(parent, versionable);
					}
				}
			}
		}

		log(Messages.RMT_FILE_TASK_LEAVE+ISystemDefinitionConstants.FORMAT_NEWLINE);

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

		// True if cleaning removed anything or a property was set below.
		boolean result = false;

		/*
		 * Clear all the metadata for the running processRules() if needed.
		 */

		if (clean && !cleaned) {
			// result becomes true only if properties were actually removed. The flag and the log
			// entry are set even for a file with no properties.
			if (versionable.getUserProperties().size() > 0) {
				for (String key : versionable.getUserProperties().keySet()) {
					versionable.removeUserProperty(key);
				}
				result = true;
			}
			cleaned = true;

			log(NLS.bind(Messages.RMT_FILE_RULE_CLEARED, versionable.getName()));
		}

		String metadataKey = getPropertyName();
		String metadataValue = getPropertyValue();

		/*
		 * Normalize the value entered if there is a property resolver for the
		 * key.
		 */

		if (!importAsis && metadataKey != null) {
			if (resolverMap.containsKey(metadataKey)) {
				IPropertyResolver resolver = resolverMap.get(metadataKey);
				// Update tasks store the resolver's as-is form, and that form is compared with the
				// stored value below.
				String value = resolver.getValueAsis(metadataValue);
				if (value != null) {
					metadataValue = value;
				}
			}
		}

		/*
		 * Store our metadata for the item.
		 */

		if (metadataValue != null) {
			// The property is written only when it differs, so an identical value adds nothing to
			// the change set.
			if (!metadataValue.equals(versionable.getUserProperties().get(metadataKey))) {
				versionable.setUserProperty(metadataKey, metadataValue);
				result = true;

				log(NLS.bind(Messages.RMT_FILE_RULE_MATCHED, metadataKey, versionable.getName()));
			} else {
				log(NLS.bind(Messages.RMT_FILE_RULE_PRESENT, metadataKey, versionable.getName()));
			}
		} else {
			// With no value, the key is stored with an empty string. If it already holds exactly
			// "", nothing changes.
			if ("".equals(versionable.getUserProperties().get(metadataKey))) { //$NON-NLS-1$
				log(NLS.bind(Messages.RMT_FILE_RULE_PRESENT, metadataKey, versionable.getName()));
			} else {
				versionable.setUserProperty(metadataKey, ""); //$NON-NLS-1$
				result = true;

				log(NLS.bind(Messages.RMT_FILE_RULE_MATCHED, metadataKey, versionable.getName()));
			}
		}

		if (dbg.isFlow()) Debug.leave(dbg, new String[]{simpleName, mnm});
		return result;
	}

	/**
	 * One of the "helper" methods called by processRules(), this method is
	 * called to compare the rule's line delimiter value with the object's, and
	 * return the rule's value if different or null if the same.
	 * 
	 * @param versionable
	 * @param fmr
	 * @return null if lines are the same, else the rule's lineDelimiter.
	 * @throws TeamRepositoryException
	 */
	@Override
	protected String doProcessLine(IVersionable versionable, RemoteFileMetadataRule fmr) throws TeamRepositoryException {
		// A rule with no line delimiter never asks for a change.
		if (fmr.getLineDelimiter() == null) {
			return null;
		} else {
			// The cast requires a file. doContentList passes only non-folders to processRules. The
			// delimiter's toString() form is compared with the rule's string.
			if (((IFileItem) versionable).getContent().getLineDelimiter().toString().equals(fmr.getLineDelimiter())) {
				return null;
			} else {
				return fmr.getLineDelimiter();
			}
		}
	}

	/**
	 * One of the "helper" methods called by processRules(), this method is
	 * called to compare the rule's content type value with the object's, and
	 * return the rule's value if different or null if the same.
	 * 
	 * @param versionable
	 * @param fmr
	 * @return null if the content type is the same, else the rule's contentType.
	 * @throws TeamRepositoryException
	 */
	@Override
	protected String doProcessType(IVersionable versionable, RemoteFileMetadataRule fmr) throws TeamRepositoryException {
		if (fmr.getContentType() == null) {
			return null;
		} else {
			// null means no change is needed, whether the rule gives no content type or the file
			// already has it.
			if (((IFileItem) versionable).getContentType().equals(fmr.getContentType())) {
				return null;
			} else {
				return fmr.getContentType();
			}
		}
	}

	/**
	 * Returns the clean attribute.
	 * 
	 * @return boolean
	 */
	public final boolean getClean() {
		return clean;
	}

	/**
	 * Sets whether all user properties of a file are removed before its
	 * metadata is stored.
	 * 
	 * @param clean
	 */
	public final void setClean(boolean clean) {
		this.clean = clean;

		if (dbg.isFlow()) Debug.inout(dbg, new String[]{simpleName, new Mnm(){}.get(), LogString.valueOf(clean)});
	}
}
