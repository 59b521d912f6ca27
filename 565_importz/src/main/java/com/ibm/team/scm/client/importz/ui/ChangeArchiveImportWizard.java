/*
 * Provides an abstract import wizard that takes a change archive file, checks it and shows
 * statistics about it before the import runs. The file name can come from the workbench selection
 * given to init; otherwise a default is used. The single archive page gets a statistics area that
 * runs a ChangeSetArchiveImporter over the chosen file in a background job and collects its stats.
 * Subclasses supply the IMigrationFactory that the importer uses. Before finishing, aboutToFinish
 * confirms the file exists and opens as a tar file, and only then defers to the superclass.
 */
package com.ibm.team.scm.client.importz.ui;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.content.util.tar.TarFile;
import com.ibm.team.scm.client.importz.ChangeSetArchiveImporter;
import com.ibm.team.scm.client.importz.IChangeArchiveStatistics;
import com.ibm.team.scm.client.importz.IMigrationFactory;
import com.ibm.team.scm.client.importz.internal.SCMImportMessages;
import com.ibm.team.scm.client.importz.spi.ImportData;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * An import wizard which reads an change archive file and imports the change archive into a place.
 */
public abstract class ChangeArchiveImportWizard extends AbstractImportWizard implements IImportWizard {

	/**
	 * Created in addPagesAtBeginning; canFinish dereferences it without a null check, so pages
	 * must be added before canFinish is called.
	 */
	private ConfigureArchiveFileImportPage configureArchiveImportPage;

	/**
	 * Set by init from the first usable selection element; while null, getDefaultFilename falls
	 * back to the shared default.
	 */
	private String initialFilename;

	private final class CVSStatisticsArea extends StatisticsArea {
		private CVSStatisticsArea(Composite parent, ImportConfiguration configuration) {
			super(parent, configuration);
		}

		protected void showStatistics() {
			try {
				// Runs the runnable forked and cancelable. Because the work happens off the UI
				// thread, setStatistics is posted back to the display with asyncExec.
				getContainer().run(true, true, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException,
							InterruptedException {
						try {
							final IChangeArchiveStatistics stats = getStatistics(monitor);
							// A null result means the archive file was missing and an error was
							// already shown, so the area is left unchanged.
							if (stats != null) {
								Display.getDefault().asyncExec(new Runnable() {
									public void run() {
										setStatistics(stats.toDescriptionString());
									}
								});
							}
						} catch (IOException e) {
							// IRunnableWithProgress only allows InvocationTargetException and
							// InterruptedException, so checked errors are wrapped here and
							// unwrapped with getTargetException below.
							throw new InvocationTargetException(e);
						} catch (TeamRepositoryException e) {
							throw new InvocationTargetException(e);
						}
					}
				});
			} catch (InvocationTargetException e) {
				ImportLoggingHelper.displayError(SCMImportMessages.ChangeArchiveImportWizard_0,
						e.getTargetException());
			} catch (InterruptedException e) {
				/* cancelled by the user */
			}
		}
	}

	/**
	 * Create a new importer
	 */
	public ChangeArchiveImportWizard() {
		super();
		setWindowTitle(SCMImportMessages.ChangeArchiveImportWizard_1);
		setNeedsProgressMonitor(true);
	}

	protected ImportConfiguration createConfiguration() {
		return new ImportConfiguration(getSourceRepositoryKind(), true);
	}

	protected String getDefaultFilename() {
		if (initialFilename != null) {
			return initialFilename;
		} else {
			return AbstractImportWizard.DEFAULT_FILENAME;
		}
	}

	/**
	 * Add pages to this wizard
	 */
	protected void addPagesAtBeginning() {
		// The anonymous subclass overrides createStatisticsGroup, whose base version returns null,
		// so this page shows the statistics area.
		configureArchiveImportPage = new ConfigureArchiveFileImportPage(
				"ConfigureArchiveFileImportPage", //$NON-NLS-1$
				SCMImportMessages.ChangeArchiveImportWizard_3, getBanner(), getConfiguration()) {
			protected StatisticsArea createStatisticsGroup(Composite composite,
					ImportConfiguration configuration) {
				return new CVSStatisticsArea(composite, configuration);
			}
		};
		configureArchiveImportPage.setDescription(SCMImportMessages.ChangeArchiveImportWizard_4);
		addPage(configureArchiveImportPage);
	}

	public boolean canFinish() {
		// Finishing is blocked while the archive page is incomplete, whatever the other pages
		// report.
		if (!configureArchiveImportPage.isPageComplete()) {
			return false;
		}
		return super.canFinish();
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		super.init(workbench, selection);

		// Takes the first element that resolves to a file: a File directly, else an IAdaptable
		// adapting to IFile with a non-null location, else one adapting to File. An IFile without
		// a location falls through to the File adapter, and later elements are ignored.
		for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
			Object element = iterator.next();
			if (element instanceof File) {
				initialFilename = ((File) element).getAbsolutePath();
				break;
			}
			if (!(element instanceof IAdaptable))
				continue;
			IAdaptable adaptable = (IAdaptable) element;
			IFile file = (IFile) adaptable.getAdapter(IFile.class);
			if (file != null) {
				IPath path = file.getLocation();
				if (path != null) {
					initialFilename = path.toOSString();
					break;
				}
			}
			File f = (File) adaptable.getAdapter(File.class);
			if (f != null) {
				initialFilename = f.getAbsolutePath();
				break;
			}
		}
	}

	/**
	 * Returns null, after showing an error, when the file does not exist; otherwise it imports the
	 * archive through ImportData and returns the importer's statistics.
	 */
	private IChangeArchiveStatistics getStatistics(IProgressMonitor monitor) throws IOException,
			TeamRepositoryException {
		String filename = getConfiguration().getArchiveFilename();
		File file = new File(filename);

		if (!file.exists()) {
			ImportLoggingHelper.displayError(
					SCMImportMessages.ChangeArchiveImportWizard_Error,
					NLS.bind(SCMImportMessages.ChangeArchiveImportWizard_6, filename));
			return null;
		}

		IMigrationFactory factory = getMigrationFactory();
		ImportData data = new ImportData();
		data.setArchiveFile(file);

		// Stays false if openArchive throws or returns false, so the archive is closed only when
		// this call reported opening it.
		boolean closeArchive = false;
		try {
			closeArchive = data.openArchive(null);

			ChangeSetArchiveImporter importer = new ChangeSetArchiveImporter(factory, data);
			importer.importChangeSetArchive(null, null, true, monitor);
			return importer.getStats();
		} finally {
			if (closeArchive) {
				data.closeArchive();
			}
		}
	}

	/**
	 * Subclass hook that supplies the factory passed to ChangeSetArchiveImporter when statistics
	 * are gathered.
	 */
	protected abstract IMigrationFactory getMigrationFactory();

	/**
	 * Before the importer starts, ensure that the archive exists and can be opened as a tar file.
	 */
	protected boolean aboutToFinish() {
		// Returning false from here keeps the wizard open after the error is shown.
		String filename = getConfiguration().getArchiveFilename();
		File file = new File(filename);

		if (!file.exists()) {
			ImportLoggingHelper.displayError(
					SCMImportMessages.ChangeArchiveImportWizard_Error,
					NLS.bind(SCMImportMessages.ChangeArchiveImportWizard_8, filename));
			return false;
		} else {
			TarFile tarFile = null;
			try {
				// The tar file is opened only to prove the archive is readable and is closed right
				// away; a failure on close is ignored because only the open mattered.
				tarFile = new TarFile(file);
			} catch (IOException e) {
				ImportLoggingHelper.displayError(
						SCMImportMessages.ChangeArchiveImportWizard_Error,
						NLS.bind(SCMImportMessages.ChangeArchiveImportWizard_10, filename));
				return false;
			} finally {
				if (tarFile != null) {
					try {
						tarFile.close();
					} catch (IOException e) {
						// Ignore
					}
				}
			}

		}
		// Reached only when the file exists and opened as a tar file.
		return super.aboutToFinish();
	}

}
