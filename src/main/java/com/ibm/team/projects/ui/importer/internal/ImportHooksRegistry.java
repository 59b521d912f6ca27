/*
 * Lazily created singleton that loads import hooks from an extension point once, on first use, and
 * passes pre- and post-import notifications to them in the order the extension registry lists
 * them. Without a callback, post-import simply notifies every hook. With one, each hook that
 * requires synchronous import gets a done callback, and a system job runs the caller's callback
 * only after all such hooks have reported and only if none reported failure.
 */
package com.ibm.team.projects.ui.importer.internal;

import com.ibm.xtools.projects.ExternalProjectsPlugin;
import com.ibm.xtools.projects.IExternalProjectData;
import com.ibm.xtools.projects.IExternalProjectsImportHook;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ImportHooksRegistry {

	private static final String IMPORT_HOOK_EXTENSION_POINT = "com.ibm.team.projects.ui.importHook";
	private static final Object HOOK_ELEMENT = "hook";
	private static final String CLASS_ATTR = "class";

	private static ImportHooksRegistry instance = null;
	
	public static ImportHooksRegistry instance() {
		if (instance == null) {
			instance = new ImportHooksRegistry();
		}
		return instance;
	}
	
	private final List<IExternalProjectsImportHook> hooks;
	
	private ImportHooksRegistry() {
		hooks = new ArrayList<>();

		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IExtensionPoint iep = reg.getExtensionPoint(IMPORT_HOOK_EXTENSION_POINT);
		IConfigurationElement[] configurationElements = iep.getConfigurationElements();
		if (configurationElements != null) {
			for (IConfigurationElement ce : configurationElements) {
				// Elements with any other name are ignored; a hook whose class cannot be created
				// is logged and left out, so the others still load.
				if (HOOK_ELEMENT.equals(ce.getName())) {
					try {
						IExternalProjectsImportHook hook = (IExternalProjectsImportHook) ce
								.createExecutableExtension(CLASS_ATTR);
						hooks.add(hook);
					} catch (CoreException e) {
						ExternalProjectsPlugin.DEFAULT.getLog()
								.log(new Status(IStatus.ERROR, ExternalProjectsPlugin.DEFAULT.getBundle().getSymbolicName(),
										"Error instantiating external project provider", e));
					}
				}
			}
		}
		
	}
	
	public boolean requiresSyncImport() {
		return hooks.stream().anyMatch(h -> h.requiresSyncImport());
	}

	public void firePreImport(Collection<IExternalProjectData> projects) {
		hooks.forEach(h -> h.preImport(projects));
	}

	public void firePostImport(Collection<IProject> projects, Object context, Runnable callback) {
		if (callback == null) {
			hooks.forEach(h -> h.postImport(projects, context, null));
		}
		else {
		
			// The callback job can only acquire once every synchronous hook has reported completion
			Semaphore sema = new Semaphore(1 - (int)hooks.stream().filter(h -> h.requiresSyncImport()).count());
			// Stays true unless a hook reports failure; one failure is enough to suppress the
			// callback.
			AtomicBoolean res = new AtomicBoolean(true);
			IExternalProjectsImportHook.HookDoneCallback doneCallback = new IExternalProjectsImportHook.HookDoneCallback() {

				@Override
				public void done(IExternalProjectsImportHook hook, boolean result) {
					if (!result)
						res.set(false);
					// Released on failure too, so a failing hook still lets the job finish; it
					// only prevents the callback.
					sema.release();
				}
			};
			
			hooks.forEach(h -> h.postImport(projects, context,
					h.requiresSyncImport() ? doneCallback : null));

			Job callbackJob = new Job("Post-import callback job") {
				
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						// Blocks the job's worker thread, not the caller, so each synchronous hook
						// must call done for the callback to run.
						sema.acquire();
						if (res.get())
							callback.run();
					} catch (InterruptedException e) {
						return Status.CANCEL_STATUS;
					}
					
					return Status.OK_STATUS;
				}
			};
			callbackJob.setUser(false);
			// Runs as a hidden system job, so the user sees no progress for it.
			callbackJob.setSystem(true);
			callbackJob.schedule();
		}
	}

}
