// Stand-in for the external-projects plug-in com.ibm.xtools.projects (no registry serves it).
package com.ibm.xtools.projects;

import java.util.Collection;

import org.eclipse.core.resources.IProject;

/**
 * Work contributed to the import of external projects, before and after it.
 */
public interface IExternalProjectsImportHook {

	/**
	 * True when the import must wait for this hook's post-import work to be done.
	 */
	boolean requiresSyncImport();

	void preImport(Collection<IExternalProjectData> projects);

	/**
	 * @param callback when not null, the hook calls it once its work is done
	 */
	void postImport(Collection<IProject> projects, Object context, HookDoneCallback callback);

	/**
	 * Told by a hook that its post-import work is done.
	 */
	interface HookDoneCallback {
		void done(IExternalProjectsImportHook hook, boolean result);
	}
}
