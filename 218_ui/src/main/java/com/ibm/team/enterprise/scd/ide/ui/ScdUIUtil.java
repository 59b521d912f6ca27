package com.ibm.team.enterprise.scd.ide.ui;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.common.ui.EESharedImages;
import com.ibm.team.enterprise.scd.common.IntegerValidator;
import com.ibm.team.enterprise.scd.common.LongValidator;
import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.enterprise.scd.common.model.IScanResult;
import com.ibm.team.enterprise.scd.common.model.ScanState;
import com.ibm.team.enterprise.scd.common.model.ScanStatus;
import com.ibm.team.enterprise.scd.ide.ui.helper.StreamScanConfigurationPair;
import com.ibm.team.enterprise.scd.internal.client.IScdClient;
import com.ibm.team.enterprise.scd.internal.ide.ui.nls.Messages;
import com.ibm.team.filesystem.ui.views.TeamPlaceEditorInput;
import com.ibm.team.filesystem.ui.views.TeamPlacePart2;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.labelProviders.BaseLabelProvider;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.IContentManager;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Utility functions for streams, scan configurations, and scan results
 * 
 */
public class ScdUIUtil {

	public static LongValidator delayIntervalValidator = new LongValidator(1l, Long.MAX_VALUE, false);
	public static LongValidator maxWaitTimeValidator = new LongValidator(1l, Long.MAX_VALUE, false);
	public static IntegerValidator scanResultsToKeepValidator = new IntegerValidator(1, Integer.MAX_VALUE, false);

	/**
	 * The argument is milliseconds since the epoch, formatted in the default locale's date-time
	 * style. Any formatting failure yields an empty string instead of an exception.
	 */
	public static String convertToDateTime(long date) {
		try {
			return DateFormat.getDateTimeInstance().format(new Date(date));
		} catch (Exception e) {
			return ""; //$NON-NLS-1$
		}
		
	}

	/**
	 * Return the project area associated with the stream of the provided scan configuration
	 * @param scanConfiguration The scan configuration to search with
	 * @param monitor
	 * @return The IProjectAreaHandle for the provided scan configuration
	 * @throws TeamRepositoryException
	 */
	public static IProjectAreaHandle getProjectArea(IScanConfiguration scanConfiguration, IProgressMonitor monitor) throws TeamRepositoryException {
		// Returns null when there is no stream, when the stream's owner is not a process area, or
		// when the process area cannot be fetched.
		if(scanConfiguration == null || scanConfiguration.getStream() == null) {
			return null;
		}
		
		IWorkspace  stream;
		
		// A stream that is already a full item is used as is. Otherwise only the owner property is
		// fetched, because getOwner is the only property read below.
		if(scanConfiguration.getStream() instanceof IWorkspace) {
			stream = (IWorkspace)scanConfiguration.getStream();
		} else {
			Object object = ((ITeamRepository)scanConfiguration.getStream().getOrigin()).itemManager().fetchPartialItem(
					scanConfiguration.getStream(), IItemManager.DEFAULT, Collections.singletonList(IWorkspace.OWNER_PROPERTY), monitor);
			stream = (IWorkspace)object;
		}
		if (stream == null) {
			return null;
		}
		
		IAuditableHandle auditableHandle = stream.getOwner();
		if (!(auditableHandle instanceof IProcessAreaHandle)) {
			return null;
		}
		
		IProcessAreaHandle processAreaHandle = (IProcessAreaHandle)auditableHandle;
		ITeamRepository repository = (ITeamRepository)processAreaHandle.getOrigin();

		// This fetch passes no monitor, so the caller's monitor cannot cancel or track it.
		IProcessArea processArea = (IProcessArea)repository.itemManager().fetchCompleteItem(processAreaHandle, IItemManager.DEFAULT, null);
		if (processArea == null) {
			return null;
		}
		
		return processArea.getProjectArea();
	}

	public static RGB getRGB(String key) {
		// The color registry returns null for a key it does not hold.
		return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry().getRGB(key);
	}

	public static Color getStatusBackgroundColor(IScanResult scanResult, LocalResourceManager resourceManager) {
		String key = ""; //$NON-NLS-1$
		// The cancelled state is checked before status, so a cancelled scan is always shown as
		// incomplete whatever its status. Any other result that is neither ERROR nor WARNING,
		// including scans not yet complete, maps to the success color.
		if (scanResult.getState() == ScanState.CANCELLED) {
			key = IScanColorConstants.INCOMPLETE_COLOR_BACKGROUND;
		} else if (scanResult.getStatus() == ScanStatus.ERROR) {
			key = IScanColorConstants.ERROR_COLOR_BACKGROUND;
		} else if (scanResult.getStatus() == ScanStatus.WARNING) {
			key = IScanColorConstants.WARNING_COLOR_BACKGROUND;
		} else {
			key = IScanColorConstants.SUCCESS_COLOR_BACKGROUND;
		}
		RGB backgroundRGB = getRGB(key);
		return JazzResources.getColor(resourceManager, backgroundRGB);
	}

	public static Color getStatusForegroundColor(IScanResult scanResult, LocalResourceManager resourceManager) {
		String key = ""; //$NON-NLS-1$
		if (scanResult.getState() == ScanState.CANCELLED) {
			key = IScanColorConstants.INCOMPLETE_COLOR_FOREGROUND;
		} else if (scanResult.getStatus() == ScanStatus.ERROR) {
			key = IScanColorConstants.ERROR_COLOR_FOREGROUND;
		} else if (scanResult.getStatus() == ScanStatus.WARNING) {
			key = IScanColorConstants.WARNING_COLOR_FOREGROUND;
		} else {
			key = IScanColorConstants.SUCCESS_COLOR_FOREGROUND;
		}
		RGB backgroundRGB = getRGB(key);
		return JazzResources.getColor(resourceManager, backgroundRGB);
	}

	public static RGB getStatusTrendRGB(IScanResult scanResult, LocalResourceManager resourceManager) {
		String key = ""; //$NON-NLS-1$
		if (scanResult.getState() == ScanState.CANCELLED) {
			key = IScanColorConstants.INCOMPLETE_COLOR_TREND;
		} else if (scanResult.getStatus() == ScanStatus.ERROR) {
			key = IScanColorConstants.ERROR_COLOR_TREND;
		} else if (scanResult.getStatus() == ScanStatus.WARNING) {
			key = IScanColorConstants.WARNING_COLOR_TREND;
		} else {
			key = IScanColorConstants.SUCCESS_COLOR_TREND;
		}
		return getRGB(key);
	}

	/**
	 * Only COMPLETED results get an image. Every other state, or a status other than OK, ERROR or
	 * WARNING, returns null.
	 */
	public static Image getStatusImage(IScanResult scanResult) {
		Image image = null;
		
		if (scanResult.getState() == ScanState.COMPLETED) {
			// success
			if (scanResult.getStatus() == ScanStatus.OK) {
				image = Activator.getImage( "/icons/obj16/success.gif"); //$NON-NLS-1$
			} 
			else if( scanResult.getStatus() == ScanStatus.ERROR) {
				image = PlatformUI.getWorkbench().getSharedImages().getImage( ISharedImages.IMG_OBJS_ERROR_TSK);
			} else if( scanResult.getStatus() == ScanStatus.WARNING) {
				image = PlatformUI.getWorkbench().getSharedImages().getImage( ISharedImages.IMG_OBJS_WARN_TSK);
			}
		} 
		
		return image;
	}

	/**
	 * Get IAuditable representing the requestor
	 * 
	 * @param requestorHandle Requestor handle
	 * @return Requestor model object representing the specified handle or null if an error occurred
	 */
	public static IAuditable fetchRequestor(IAuditableHandle requestorHandle) {
		
		// Returns null for a null handle, for a handle that is neither a contributor nor a build
		// result, and on any repository error.
		if (requestorHandle != null) {
			
			try {
				ITeamRepository repository = ((ITeamRepository)requestorHandle.getOrigin());
				if (requestorHandle instanceof IContributorHandle) {
					// This is a partial fetch, so only the named property is loaded on the
					// returned item.
					return (IContributor) repository.itemManager().fetchPartialItem(requestorHandle, IItemManager.DEFAULT,
							Arrays.asList(new String[] { IContributor.NAME_PROPERTY }), null); // we just need the name of the contributor
				} else if (requestorHandle instanceof IBuildResultHandle) {
					return (IBuildResult) repository.itemManager().fetchPartialItem(requestorHandle, IItemManager.DEFAULT,
							Arrays.asList(new String[] { IBuildResult.PROPERTY_LABEL } ), null); // we just need the label of the build result
				}
			} catch (TeamRepositoryException e) {
				// For any errors return null
				return null;
			}
			
		}
		
		// Unknown requestor or error retrieving
		return null;
	}
	
	/**
	 * Get the display name of a requestor
	 * 
	 * @param requestor Requestor
	 * @return The display name of a results requestor. For null requestor, returns the "Background scan" string.
	 */
	public static String getRequestorName(IAuditable requestor) {
		// A null requestor means the scan ran in the background. A non-null requestor of any other
		// type is shown as unknown.
		if (requestor != null) {
			if (requestor instanceof IContributor) {
				return ((IContributor)requestor).getName();
			} else if (requestor instanceof IBuildResult) {
				return NLS.bind(Messages.BUILD_REQUESTOR, ((IBuildResult)requestor).getLabel());
			} else {
				return Messages.UNKNOWN;
			}
		} else {
			return Messages.BACKGROUND_SCAN_REQUESTOR;
		}
		
	}
	
	public static Text createNonEditableText(Composite parent, String value, FormToolkit toolkit) {
		return createNonEditableText(parent,value, SWT.SINGLE, toolkit);
	}
	
	public static Text createNonEditableText(Composite parent, String value, int style, FormToolkit toolkit) {
		// The border style is shared state on the toolkit. It is restored after use so that later
		// widgets from the same toolkit keep their border.
		int savedBorderStyle = toolkit.getBorderStyle();
		toolkit.setBorderStyle(SWT.NULL);
		Text text = toolkit.createText(parent, value, style);
		text.setEditable(false);
		toolkit.setBorderStyle(savedBorderStyle);
		return text;
	}

	public static Label createInfoLabel(Composite parent, FormToolkit toolkit) {
		Label label = toolkit.createLabel(parent, ""); //$NON-NLS-1$
		label.setImage(EESharedImages.getInstance().getImage("IMG_INFO")); //$NON-NLS-1$
		return label;
	}
	
	/**
	 * Create a component selection dialog.
	 * 
	 * @param shell The shell to use as the dialog parent
	 * @param repo Repository for fetching components
	 * @param workspaceHandle the workspace from which to obtain the components 
	 * @param title title for the dialog
	 * @param message message for the dialog
	 * @param excludedComponents list of handles to exclude from dialog possibilities
	 * @return a configured ListSelectionDialog
	 */
	public static ListSelectionDialog getComponentSelectionDialog(Shell shell,
			final ITeamRepository repo, final IWorkspaceHandle workspaceHandle,
			String title, String message, final List<IComponentHandle> excludedComponents) {
		// The job fills this list, and the dialog reads it only after the join below.
		final List<IComponent> components = new ArrayList<IComponent>();

		// A repository error is swallowed, and the job still reports OK. The dialog then lists
		// whatever components were collected, possibly none.
		Job job = new Job("") { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				try {
					IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repo);
					IWorkspaceConnection workspaceConnection = workspaceManager.getWorkspaceConnection(workspaceHandle, monitor);

					IFetchResult result = repo.itemManager().fetchCompleteItemsPermissionAware(
							workspaceConnection.getComponents(), IItemManager.DEFAULT, monitor);
					// Only retrieved items that are components are kept. Excluded components are
					// matched by item id.
					for (Object item: result.getRetrievedItems()) {
						if (item instanceof IComponent) {
							IComponent component = (IComponent) item;
							if (!hasComponent(component, excludedComponents)) {
								components.add((IComponent) item);
							}
						}
					}
					// The sort uses String.compareTo, so for example "Zeta" sorts before "alpha".
					Collections.sort(components, new Comparator<IComponent>() {
						public int compare(IComponent o1, IComponent o2) {
							// sort ascending case sensitive
							return o1.getName().compareTo(o2.getName());
						}
					});
				} catch (TeamRepositoryException e) {
				}
				return Status.OK_STATUS;
			}
		};
		// Join blocks the calling thread until the fetch finishes.
		job.schedule();

		try {
			job.join();
		} catch (InterruptedException e) {
			// forget it and go on with empty list
		}

		ListSelectionDialog dialog = new ListSelectionDialog(shell, components,
				new ArrayContentProvider(), new ComponentLabelProvider(), message);

		dialog.setTitle(title);
		return dialog;
	}

	private static class ComponentLabelProvider extends BaseLabelProvider{
		
		private Image componentImage;
		
		public void updateLabel(ViewerLabel label, Object element) {
			if (element instanceof IComponent) {
				label.setText(((IComponent) element).getName());
			}
			// The image is looked up once and reused for every row. Elements that are not
			// components get the image but no text.
			if (componentImage == null) {
				componentImage =  getImage(ImagePool.COMPONENT);
			}
			label.setImage(componentImage);

		}
	}

    /**
     * Copy the Content to a File
     * @param content The content to copy
     * @param file The File to save the content to
     * @param teamRepository The ITeamRepository object
     * @param monitor The progress monitor
     * @throws TeamRepositoryException For errors
     */
	public static void contentToFile(IContent content, File file, ITeamRepository teamRepository, IProgressMonitor monitor)
			throws TeamRepositoryException {

		/*
		 * Force a progress monitor here so that cancel can be performed while
		 * the content is being retrieved.
		 */
		if (monitor == null) {
			// With a null monitor, cancellation is never requested.
			monitor = new NullProgressMonitor();
		}
		monitor.beginTask(Messages.RETRIEVING_CONTENT, 100);

		// With null content or a null repository, nothing is written and the file is left
		// untouched.
		if (content != null && teamRepository != null) {
			InputStream inputStream = null;
			FileOutputStream outputStream = null;

			try {
				if (!file.exists()) // FindBugs complains about exists check
									// followed by write if create not successful
									// - this is fine in our case
					file.createNewFile();
				// An existing file is truncated, so its old contents are replaced.
				outputStream = new FileOutputStream(file);

				IContentManager scm = teamRepository.contentManager();
				inputStream = scm.retrieveContentStream(content, monitor);

				// read returns -1 only at end of stream. The last chunk may be shorter than the
				// buffer, so only numbytes bytes are written.
				final byte[] buffer = new byte[32000];
				int numbytes = inputStream.read(buffer);

				while (numbytes > -1) {
					// Cancellation is checked between chunks. Bytes already written stay in the
					// file, and the streams are still closed in the finally block.
					if (monitor.isCanceled()) {
						throw new OperationCanceledException();
					}

					outputStream.write(buffer, 0, numbytes);
					numbytes = inputStream.read(buffer);
				}
			}
			/*
			 * If an IOException needs to be thrown, we will just create and
			 * throw a TeamRepositoryException that has the underlying exception
			 * set in its state.
			 */
			catch (IOException ioe) {
				// Setting the origin ties the wrapped IOException to the repository the content
				// came from.
				TeamRepositoryException tre = new TeamRepositoryException(ioe);
				tre.setOrigin(teamRepository);
				throw tre;
			} finally {
				// Close failures are ignored so that one failed close does not stop the other
				// stream from being closed.
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException ioe) {
					} // should never get here
				}

				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException ioe) {
					} // should never get here
				}
			}
		}

	}

	/**
	 * Create the specified temporary File. The file deletion will be attempted on exit
	 * 
	 * @param filename The name of the temporary file to create
	 * @return The temporary File object or null if it could not be created
	 */
	public static File createScdTempFile(String filename) {
		File tmpFile;

		try {
			// Create a new, unique directory
			File tmpDir = File.createTempFile("scd", null); //$NON-NLS-1$
			// The unique temp file name is reused as a directory. Each call then gets its own
			// folder, so the same filename does not collide across calls.
			tmpDir.delete();
			if (!tmpDir.mkdir())
				tmpDir.deleteOnExit();
			// Only the path is built here. The file itself is not created.
			tmpFile = new File(tmpDir, filename);
			tmpFile.deleteOnExit();
		} catch (IOException e) {
			Activator.log(e);
			return null;
		}

		return tmpFile;
	}
	
	public static Hyperlink createWorkspaceLink(Composite parent,  IWorkspace workspace, FormToolkit toolkit, final IWorkbenchPage workbenchPage) {
		// A null workspace gives an empty label and a null href, so activating the link does
		// nothing.
		Hyperlink link = toolkit.createHyperlink(parent, workspace == null ? "" : workspace.getName(), SWT.WRAP); //$NON-NLS-1$
		link.setHref(workspace);
		link.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// The workspace is read back from the event's href rather than from the method
				// parameter.
				IWorkspace workspace = (IWorkspace)e.getHref();
				if(workspace != null) {
					TeamPlaceEditorInput input = TeamPlaceEditorInput.newForEdit(AbstractPlaceWrapper.newWrapper(workspace));
					TeamPlacePart2.open(workbenchPage, input);
				}
			}
		});
		return link;
	}
	
	public static Spinner createSpinner(Composite parent, int initial, int min, int max) {
        Spinner spinner = new Spinner(parent, SWT.BORDER);
        spinner.setMinimum(min);
        spinner.setMaximum(max);
        // SWT clamps the selection into the spinner's range. For example, an initial value of 0
        // with a minimum of 1 shows 1.
        spinner.setSelection(initial);
        return spinner;
	}
	
    /**
     * SWT.NONE means the table has no sort column yet, and descending is returned in that case.
     */
    public static int getSortDirection(Table table) {
        // default to descending when the table has no sort direction
        return table.getSortDirection() == SWT.NONE ? SWT.DOWN : table.getSortDirection();
    }
    
	
	/**
	 * Get a list of stream scan configuration pairs
	 * @param projectArea project area to get streams from
	 * @param filterOutNoScanConfiguration True if only streams with a scan configuration should be return, false to include with a possible null scan configuration
	 * @param monitor progress monitor
	 * @return List of StreamScanConfigurationPair
	 * @throws TeamRepositoryException error getting the stream scan configuration pairs
	 */
	public static List<StreamScanConfigurationPair> getStreamScanConfigurationPairs(IProjectAreaHandle projectArea, boolean filterOutNoScanConfiguration, IProgressMonitor monitor) throws TeamRepositoryException {
		// The 100 units are split evenly between the stream search and the property fetch. The
		// scan configuration lookup reports no progress.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		ITeamRepository repository = (ITeamRepository)projectArea.getOrigin();
		IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repository);

		// get list of streams associated with the project area
		IWorkspaceSearchCriteria workspaceSearchCriteria = IWorkspaceSearchCriteria.FACTORY.newInstance()
				.setKind(IWorkspaceSearchCriteria.STREAMS);
		// The owner filter covers the given project area and every connected project area selected
		// in the registry.
		workspaceSearchCriteria.getFilterByOwnerOptional().addAll(
				/*Include all connected project areas*/
				ConnectedProjectAreaRegistry.getDefault().getSelectedProcessAreas(projectArea)
		);

		// Integer.MAX_VALUE places no practical cap on the number of streams returned.
		List<IWorkspaceHandle> streamHandles = workspaceManager.findWorkspaces(workspaceSearchCriteria, Integer.MAX_VALUE, progress.newChild(50));
		List<StreamScanConfigurationPair> pairs = new ArrayList<StreamScanConfigurationPair>(streamHandles.size());
		
		// if no streams then no pairs for displaying
		if(streamHandles.size() > 0) {
			IScdClient scdClient = (IScdClient)repository.getClientLibrary(IScdClient.class);
			IScanConfiguration[] scanConfigurations = scdClient.getScanConfigurations(streamHandles.toArray(new IWorkspaceHandle[streamHandles.size()]));
			
			// Create a map of scanConfiguration associated with the stream id (uuid)
			Map<UUID, IScanConfiguration> streamScanConfigurationMap = new HashMap<UUID, IScanConfiguration>();
			for(IScanConfiguration scanConfiguration : scanConfigurations) {
				// The map is keyed by stream item id. If two configurations name the same stream,
				// the later one in the array wins.
				streamScanConfigurationMap.put(scanConfiguration.getStream().getItemId(), scanConfiguration);
			}
			
			// Get the name and stream properties of all the streams
			List<IWorkspace> streams = repository.itemManager().fetchPartialItems(streamHandles, IItemManager.REFRESH,
					Arrays.asList(new String[]{IWorkspace.NAME_PROPERTY, IWorkspace.STREAM_PROPERTY}), progress.newChild(50));
			
			for(IWorkspace stream : streams) {
				IScanConfiguration scanConfiguration = streamScanConfigurationMap.get(stream.getItemId());
				// When the filter is off, streams without a configuration are still included,
				// paired with null.
				if(filterOutNoScanConfiguration && scanConfiguration == null) {
					continue;
				}
				pairs.add(new StreamScanConfigurationPair(stream, scanConfiguration));
			}
		}
		
		return pairs;
	}

	/**
	 * Checks the specified list of components for a component with an itemID
	 * equal to the specified component's itemID
	 * @param aComponent The component to look for
	 * @param components The list of components to check against
	 * @return true if the specified component is in the list
	 */
	static boolean hasComponent(IComponentHandle aComponent, List<IComponentHandle> components) {
		// A null list excludes nothing. Matching is by item id, not object identity.
		if (components != null) {
			for (IComponentHandle component : components) {
				if (component.sameItemId(aComponent)) {
					return true;
				}
			}
		}
		return false;
	}

	
}
