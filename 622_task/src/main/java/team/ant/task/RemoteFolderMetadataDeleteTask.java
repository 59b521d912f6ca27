package team.ant.task;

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
import java.util.Map;

/**
 * Deletes folder metadata properties that match the rules.
 */
public class RemoteFolderMetadataDeleteTask extends AbstractRemoteFolderMetadataTask {

	/** Boolean that indicates a cleanup of File Metadata is made. */
	private boolean clean;

	/** Boolean that indicates that cleanup has run For the current Version. */
	private boolean cleaned;

	/**
	 * Constructor.
	 */
	public RemoteFolderMetadataDeleteTask() {
		super();
		clean = false;
		cleaned = false;
	}

	/** {@inheritDoc} */
	@Override
	protected void doProcess() throws TeamRepositoryException {
		String m = null;
		if (dbg.isOn())
		{
			m = new Mnm() {}.get();
		}
		/*
		 * 40: doProcess() - enter
		 */
		if (dbg.isFlow())
		{
			Debug.enter(dbg, new String[] { simpleName, m });
		}

		super.doProcess();

		/*
		 * 41: doProcess() - leave
		 */
		if (dbg.isFlow())
		{
			Debug.leave(dbg, new String[] { simpleName, m });
		}
	}

	@Override
	protected void doContentList() throws TeamRepositoryException {
		String m = null;
		if (dbg.isOn())
		{
			m = new Mnm() {}.get();
		}
		/*
		 * 40: doContentList() - enter
		 */
		if (dbg.isFlow())
		{
			Debug.enter(dbg, new String[] { simpleName, m });
		}

		this.log(Messages.RMT_FOLDERDELETE_TASK_ENTER + ISystemDefinitionConstants.FORMAT_NEWLINE);

		/*
		 * 81: doContentList() - Iterate through the contentList.
		 */
		for (IComponent component : contentList.keySet()) {
			componentName = component.getName();
			componentHandle = (IComponentHandle) component.getItemHandle();

			/*
			 * 12: doContentList() - Build the change set comment text.
			 */
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			// Taken once per component, to the millisecond, so each component's comment text
			// carries its own time.
			commentDate = sdf.format(new Date());
			commentText = NLS.bind(Messages.RMT_FILE_TASK_COMMENT, componentName, commentDate);

			// Cleared for each component so no change set handle from the previous component
			// carries over.
			changeSetHandle = null;

			for (IVersionable project : contentList.get(component).keySet()) {
				projectName = project.getName();
				// A new map per project, so a parent lookup never finds a folder from another
				// project.
				Map<String, IFolder> folderMap = new HashMap<String, IFolder>();
				/*
				 * 44: doContentList() - Iterate applying the rules to each
				 * item.
				 */
				for (IVersionable versionable : contentList.get(component).get(project)) {
					if (versionable instanceof IFolder) {
						folderMap.put(versionable.getItemHandle().getItemId().getUuidValue(), (IFolder) versionable);
					}
					/*
					 * 45: doContentList() - Get the parent folder and debug.
					 */
					IFolder parent = folderMap.get(versionable.getParent().getItemId().getUuidValue());
					if (dbg.isItems())
					{
						Debug.items(dbg, new String[] { simpleName, m, "File", versionable.getName() });
					}
					// Reset for every item so that, with clean set, only the first doProcessItem
					// call for this item strips all user properties; any later call for the same
					// item skips that step.
					cleaned = false;
					this.processRules(parent, versionable);
				}
			}
		}

		this.log(Messages.RMT_FOLDERDELETE_TASK_LEAVE + ISystemDefinitionConstants.FORMAT_NEWLINE);

		/*
		 * 51: doContentList() - leave
		 */
		if (dbg.isFlow())
		{
			Debug.leave(dbg, new String[] { simpleName, m });
		}
	}

	/** {@inheritDoc} */
	@Override
	protected boolean doProcessItem(IFolder parent, IVersionable version) throws TeamRepositoryException {
		String m = null;
		if (dbg.isOn())
		{
			m = new Mnm() {}.get();
		}
		/*
		 * 40: doProcessItem() - enter
		 */
		if (dbg.isFlow())
		{
			Debug.enter(dbg, new String[] { simpleName, m });
		}

		boolean result = false;

		/*
		 * 70: doProcessItem() - If the clean flag is set and this item is not yet cleaned.
		 */
		if (clean && !cleaned) {
			// The clean step only counts as a change when the item had at least one user property.
			if (version.getUserProperties().size() > 0) {
				/*
				 * 71: doProcessItem() - Remove all user properties.
				 */
				for (String p : version.getUserProperties().keySet()) {
					version.removeUserProperty(p);
				}
				result = true;
			}
			// Set even when the item had no user properties, so the clean step runs at most once
			// per item whether or not anything was removed.
			cleaned = true;
			/*
			 * 72: doProcessItem() - Log the cleanup.
			 */
			this.log(NLS.bind(Messages.RMT_FOLDERDELETE_RULE_CLEARED, version.getName()));
		}
		/*
		 * 82: doProcessItem() - Get the rule's property name and value.
		 */
		String propertyName = getPropertyName();
		String propertyValue = getPropertyValue();
		// Unless importAsis is set, a resolver for this property turns the rule value into its
		// stored form; a null from the resolver keeps the rule value unchanged.
		if (!importAsis && propertyName != null && resolverMap.containsKey(propertyName)) {
			IPropertyResolver resolver = resolverMap.get(propertyName);
			String valueAsis = resolver.getValueAsis(propertyValue);
			/*
			 * 83: doProcessItem() - If the resolver returned a value.
			 */
			if (valueAsis != null) {
				propertyValue = valueAsis;
			}
		}
		/*
		 * 84: doProcessItem() - If the item has the property.
		 */
		if (propertyName != null && version.getUserProperties().containsKey(propertyName)) {
			/*
			 * 85: doProcessItem() - If the value matches the rules value.
			 */
			if (propertyValue != null) {
				// Exact, case-sensitive match against the stored value. A rule without a value
				// takes the else branch and removes the property whatever its value is.
				if (propertyValue.equals(version.getUserProperties().get(propertyName))) {
					/*
					 * 86: doProcessItem() - Remove the property.
					 */
					version.removeUserProperty(propertyName);
					result = true;
					/*
					 * 87: doProcessItem() - Log the rule name.
					 */
					this.log(NLS.bind(Messages.RMT_FOLDERDELETE_RULE_MATCHED, propertyName,
							version.getName()));
				}
			} else {
				/*
				 * 89: doProcessItem() - Remove the property.
				 */
				version.removeUserProperty(propertyName);
				result = true;
				/*
				 * 90: doProcessItem() - Log the rule.
				 */
				this.log(NLS.bind(Messages.RMT_FOLDERDELETE_RULE_MATCHED, propertyName,
						version.getName()));
			}
		}

		/*
		 * 41: doProcessItem() - leave
		 */
		if (dbg.isFlow())
		{
			Debug.leave(dbg, new String[] { simpleName, m });
		}
		// True when the clean step or the rule removed at least one property from this item.
		return result;
	}

	/**
	 * clean accessor.
	 *
	 * @return clean
	 */
	public final boolean getClean() {
		return clean;
	}

	/**
	 * clean modifier.
	 *
	 * @param cleanProperties
	 */
	public final void setClean(boolean cleanProperties) {
		this.clean = cleanProperties;
		if (dbg.isFlow())
		{
			Debug.inout(dbg, new String[] { simpleName, new Mnm() {}.get(), LogString.valueOf(cleanProperties) });
		}
	}
}
