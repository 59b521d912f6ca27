/*
 * Import wizard whose input is an existing change-set archive file. It places an archive
 * configuration page first, and that page's statistics area runs getStatistics in the wizard
 * container. getStatistics opens the archive, runs a ChangeSetArchiveImporter over it and passes
 * the statistics text back to the UI thread. init takes a starting filename from the workbench
 * selection, and getDefaultFilename returns it.
 */
package com.ibm.team.scm.client.importz.internal.ui;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.importz.IChangeSetArchiveCreator;
import com.ibm.team.scm.client.importz.IMigrationFactory;
import com.ibm.team.scm.client.importz.internal.ChangeSetArchiveImporter;
import com.ibm.team.scm.client.importz.internal.IChangeArchiveStatistics;
import com.ibm.team.scm.client.importz.internal.SCMImportMessages;
import com.ibm.team.scm.client.importz.spi.ImportData;
import com.ibm.team.scm.client.importz.spi.MigrationFactory;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ChangeArchiveImportWizard extends AbstractImportWizard implements
		IImportWizard {

	private ConfigureArchiveFileImportPage configureArchiveImportPage;
	private String initialFilename;

	/**
	 * This class displays the change archive statistics
	 */
	private final class EmbeddedStatisticsArea extends StatisticsArea {
		private EmbeddedStatisticsArea(Composite parent,
				ImportConfiguration configuration) {
			super(parent, configuration);
		}

		protected void showStatistics() {
			try {
				// Runs on a separate thread and can be cancelled. IOException and
				// TeamRepositoryException are wrapped in InvocationTargetException so the outer
				// catch shows the underlying cause. Cancellation is ignored silently.
				getContainer().run(true, true, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor)
							throws InvocationTargetException,
							InterruptedException {
						try {
							final IChangeArchiveStatistics stats = getStatistics(monitor);
							// A null result means the file was missing and an error has already
							// been shown, so there is nothing to display.
							if (stats != null) {
								// The runnable executes off the UI thread, so the widget update is
								// posted to the display thread.
								Display.getDefault().asyncExec(new Runnable() {
									public void run() {
										setStatistics(stats
												.toDescriptionString());
									}
								});
							}
						} catch (IOException e) {
							throw new InvocationTargetException(e);
						} catch (TeamRepositoryException e) {
							throw new InvocationTargetException(e);
						}
					}
				});
			} catch (InvocationTargetException e) {
				ImportLoggingHelper.displayError(
						SCMImportMessages.ChangeArchiveImportWizard_0, e
								.getTargetException());
			} catch (InterruptedException e) {
			}
		}

		@Override
		protected void updateEnablements() {
		}
	}

	public ChangeArchiveImportWizard() {
		setWindowTitle(SCMImportMessages.ChangeArchiveImportWizard_1);
		setNeedsProgressMonitor(true);
	}

	@Override
	protected ImportConfiguration createConfiguration() {
		return new ImportConfiguration(getSourceRepositoryKind(), true);
	}

	@Override
	protected String getDefaultFilename() {
		// A filename taken from the selection in init takes precedence over DEFAULT_FILENAME.
		if (initialFilename != null) {
			return initialFilename;
		}
		return DEFAULT_FILENAME;
	}

	@Override
	protected void addPagesAtBeginning() {

		configureArchiveImportPage = new ConfigureArchiveFileImportPage(
				"ConfigureArchiveFileImportPage", //$NON-NLS-1$
				SCMImportMessages.ChangeArchiveImportWizard_3, getBanner(),
				getConfiguration()) {

			// Overrides the page hook, whose base version returns null and so adds no statistics
			// area.
			protected StatisticsArea createStatisticsGroup(Composite composite,
					ImportConfiguration configuration) {
				return new EmbeddedStatisticsArea(composite, configuration);
			}

		};
		configureArchiveImportPage
				.setDescription(SCMImportMessages.ChangeArchiveImportWizard_4);
		addPage(configureArchiveImportPage);
	}

	@Override
	public boolean canFinish() {
		// The archive page has to be complete before the wizard-wide checks are consulted.
		if (!configureArchiveImportPage.isPageComplete()) {
			return false;
		}
		return super.canFinish();
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		super.init(workbench, selection);
		// The first selected item that yields a path wins. Each item is tried in order as a plain
		// File, then as an IFile with a local location, then through a File adapter. Items that
		// are not adaptable are skipped, and an IFile whose location is null falls through to the
		// File adapter.
		for (Iterator<?> iter = selection.iterator(); iter.hasNext();) {
			Object item = iter.next();
			if (item instanceof File) {
				initialFilename = ((File) item).getAbsolutePath();
				break;
			} else if (!(item instanceof IAdaptable)) {
				continue;
			}

			IAdaptable adaptable = (IAdaptable) item;

			IFile file = (IFile) adaptable.getAdapter(IFile.class);
			if (file != null) {
				IPath location = file.getLocation();
				if (location != null) {
					initialFilename = location.toOSString();
					break;
				}
			}

			File javaFile = (File) adaptable.getAdapter(File.class);
			if (javaFile != null) {
				initialFilename = javaFile.getAbsolutePath();
				break;
			}
		}
	}

	private IChangeArchiveStatistics getStatistics(IProgressMonitor monitor)
			throws IOException, TeamRepositoryException {
		String filename = getConfiguration().getArchiveFilename();

		File f = new File(filename);
		// A missing file shows an error with its name and returns null instead of throwing.
		if (!f.exists()) {
			ImportLoggingHelper
					.displayError(
							SCMImportMessages.ChangeArchiveImportWizard_Error,
							NLS
									.bind(
											SCMImportMessages.ChangeArchiveImportWizard_6,
											filename));
			return null;
		}

		IMigrationFactory factory = getMigrationFactory();
		boolean success = false;
		ImportData importData = new ImportData();
		importData.setArchiveFile(f);
		try {
			// success records whether the archive opened, so the finally block closes it only in
			// that case.
			success = importData.openArchive(null);

			ChangeSetArchiveImporter importer = new ChangeSetArchiveImporter(
					factory, importData);

			importer
					.importChangeSetArchive(null, null, true, monitor);

			// The statistics are read from the importer after its run over the archive has
			// finished.
			return importer.getStats();
		} finally {
			if (success) {
				importData.closeArchive();
			}
		}
	}

	protected IMigrationFactory getMigrationFactory() {
		// Each call returns a new anonymous factory that reports a name from the messages and
		// whose archive creator is null.
		return new MigrationFactory() {

			@Override
			public String getName() {

				return SCMImportMessages.MigrationFactory_0;
			}

			@Override
			public IChangeSetArchiveCreator createChangeSetArchiveCreator() {
				return null;
			}

		};
	}

	@Override
	protected ImportOperation createImportOperation() {
		// The operation receives a new migration factory and the configuration shared by the
		// wizard's pages.
		return new ImportOperation(SCMImportMessages.ChangeArchiveImportWizard_2,
				getMigrationFactory(), getConfiguration());
	}

	@Override
	protected String getSourceRepositoryKind() {
		return SCMImportMessages.ChangeArchiveImportWizard_5;
	}

	@Override
	protected ImageDescriptor getBanner() {
		// The banner image is loaded from this plugin's icons folder by plugin id.
		return AbstractUIPlugin.imageDescriptorFromPlugin(
				"com.ibm.team.scm.client.importz", //$NON-NLS-1$
				"icons/wizban/change_archi_import_wizban.gif"); //$NON-NLS-1$
	}
}
