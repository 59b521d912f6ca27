/*
 * Builds the project properties panel where a source library and an object library are each chosen
 * as a resource definition, and turns those choices into two metadata properties. The constructor
 * checks whether the resource's project is shared and lays out the widgets. initialize must then
 * be called with the stored metadata, so that the team repository is found and each library's UUID
 * is shown. A stored UUID shows as pending until a background label lookup replaces it with a
 * name, while a missing one starts a background job that may derive a UUID from the file
 * extension. getProperties and getErrorStatus report the result back to the page.
 */
package com.ibm.teami.build.ui.property.pages;

import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.enterprise.build.ui.metadata.api.IMetadata;
import com.ibm.team.enterprise.build.ui.property.pages.EnterpriseMetadataPropertiesComposite;
import com.ibm.team.enterprise.ibmi.build.ui.TeamiBuildUIPlugin;
import com.ibm.team.enterprise.ibmi.internal.langdef.ui.dialogs.ResourceDefinitionLabelHelper;
import com.ibm.team.enterprise.ibmi.internal.langdef.ui.dialogs.ResourceDefinitionSelectionDialog;
import com.ibm.team.enterprise.ibmi.systemdefinition.common.IIBMiResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.IResourceDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionContext;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.internal.enterprise.ibmi.build.ui.nls.Messages;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class EnterpriseProjectMetadataPropertiesComposite extends EnterpriseMetadataPropertiesComposite {

	/**
	 * Library selectors passed to ResolveResourceDefExtensionsJob so that jobFinished knows which
	 * row of widgets to update.
	 */
	private final int OBJ=0;
	private final int SRC=1;
	
	private Label pageDescription;

	private Button clearSrcLibButton;
	private Button browseSrcLibButton;
	private Button clearObjLibButton;
	private Button browseObjLibButton;

	protected Text fSrcLibrary;
	protected Text fObjLibrary;

	/**
	 * UUIDs of the chosen resource definitions; null after Clear, in which case getProperties
	 * writes an empty string.
	 */
	protected String fSrcLibUUID;
	protected String fObjLibUUID;
	
	private final IResource fResource;
	/**
	 * Computed once in the constructor; when false, both Browse buttons are disabled and their
	 * handlers do nothing.
	 */
	private final boolean fProjectShared;

	private ITeamRepository fTeamRepository;
	private IShareable fShareable;
	
	/**
	 * Status read by the page; only INFO statuses are assigned in this class, so the page shows
	 * the message but stays valid.
	 */
	private IStatus errorStatus;
	private ResolveResourceDefExtensionsJob resolveSrcExtensions=null;
	private ResolveResourceDefExtensionsJob resolveObjExtensions=null;
	/**
	 * Map from upper-case file extension to resource definition, consulted by the resolve job;
	 * when it is null or empty the job leaves its UUID as it was given.
	 */
	private Map<String, IIBMiResourceDefinition> extensionMap=null;

	/**
	 * Used only by the source library dialog: it keeps definitions that are not archived and whose
	 * usage type is 0, and lets any element that is not a definition handle through.
	 */
	private ViewerFilter filter = new ViewerFilter() {
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if (element instanceof IResourceDefinitionHandle) {
				IResourceDefinitionHandle definition = (IResourceDefinitionHandle)element;

				if (definition.isArchived() == false && definition.getUsageType() == 0) {
					return true;
				} else {
					return false;
				}
			} else {
				return true;
			}
		}			
	};

	/**
	 * Background job that fills in a library UUID when none is stored, by looking up the
	 * resource's file extension; its result is carried in hasUUID and currentUUID and applied to
	 * the widgets in jobFinished.
	 */
	class ResolveResourceDefExtensionsJob extends TeamBuildJob {
		private boolean hasUUID;
		private String currentUUID;
		private int library;
		
		ResolveResourceDefExtensionsJob(boolean hasUUID, String currentUUID, int library) {
			super(Messages.ResolveResourceDefinitionJob_JOB_LABEL, false);
			this.hasUUID=hasUUID;
			this.currentUUID=currentUUID;
			this.library=library;
		}

		@Override
		protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
			setExtensionMap(extensionMap);
			if (extensionMap != null && !extensionMap.isEmpty()) {
				// The lookup key is the upper-cased extension, e.g. an extension "abc" is looked
				// up as "ABC"; a null or blank extension skips the lookup.
				String fileExtension = fResource.getFileExtension();
				IIBMiResourceDefinition resourceValue = null;
				if (fileExtension != null && !fileExtension.trim().equals("")){ //$NON-NLS-1$
					resourceValue = extensionMap.get(fileExtension.toUpperCase());
				}
				if (resourceValue != null) {
					String resourceValueText = resourceValue.getUuid();
					// A matching definition with a null or empty UUID sets hasUUID to false, so
					// the row stays empty.
					hasUUID = (resourceValueText != null && resourceValueText.length() > 0);
					if (hasUUID) {
						currentUUID = resourceValueText;
					}
				}
			}
		
			return Status.OK_STATUS;
		}
		
		@Override
		protected void jobFinished(IStatus status) {
			// SWT widgets may only be touched on the UI thread, so the result is posted there with
			// asyncExec; the buttons disabled before scheduling are enabled again whatever the job
			// found.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (library==SRC) {
						browseSrcLibButton.setEnabled(true);
						clearSrcLibButton.setEnabled(true);
						if (hasUUID) {
							fSrcLibrary.setText(Messages.FolderMetadataPropertiesPage_PENDING);
							fSrcLibUUID = currentUUID;
						}
					} else if (library==OBJ) {
						browseObjLibButton.setEnabled(true);
						clearObjLibButton.setEnabled(true);
						if (hasUUID) {
							fObjLibrary.setText(Messages.FolderMetadataPropertiesPage_PENDING);
							fObjLibUUID = currentUUID;
						}
					}
				}
			});
		}

	}
		
	/**
	 * Returns the project's IShareable adapter, or null for a null project or when the project
	 * does not adapt to it.
	 */
	public static IShareable getSharable(IProject project) {
	    if (project == null) {
	        return null;
	    }
	    Object adaptable = project.getAdapter(IShareable.class);
	    return (IShareable) adaptable;
	}

	public static IShareable getSharable(IResource resource) {
		if (resource == null) {
			return null;
		}
		
	    Object adaptable = resource.getAdapter(IShareable.class);
	    return (IShareable) adaptable;
	}

	/**
	 * A project counts as shared only when it adapts to IShareable and getShare returns a share; a
	 * FileSystemException is treated as not shared.
	 */
	public static boolean isShared(IProject project) {
	    IShareable sharable = getSharable(project);
	    if (sharable == null) {
	        return false;
	    }
	    IShare share = null;
	    try {
	        share = sharable.getShare(new NullProgressMonitor());
	    } catch (FileSystemException e) {
	        // ignore
	    }
	    if (share == null) {
	        return false;
	    }
	    return true;
	}

	/**
	 * Sharing is checked before createContents because the Browse buttons are enabled or disabled
	 * from fProjectShared as they are built; fTeamRepository stays null until initialize.
	 */
	public EnterpriseProjectMetadataPropertiesComposite(Composite parent,  IResource resource) {
		super(parent);
		fResource = resource;
		fProjectShared = isShared(fResource.getProject());
		errorStatus=null;
		createContents();
	}

	public static Text createLabelledText(Composite parent, GridData layoutData, String label) {
		return createLabelledText(parent, layoutData, label, true);
	}
	
	/**
	 * Adds a label and a bordered single-line text to parent, which take the first two cells of a
	 * row in the four-column grid; enabled applies to both widgets.
	 */
	public static Text createLabelledText(Composite parent, GridData layoutData, String labelText, boolean enabled) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(labelText);
		Text text = new Text(parent, SWT.BORDER | SWT.SINGLE);
		if (layoutData != null) {
			text.setLayoutData(layoutData);
		}
		label.setEnabled(enabled);
		text.setEnabled(enabled);
		return text;
	}
	
	protected void createContents() {
		// Four columns per row: label, text, Browse and Clear.
		GridLayout layout= new GridLayout(4, false/* equal width */);
		setLayout(layout);

		// create the label
		this.pageDescription = new Label(this, SWT.WRAP);
		GridData gd = new GridData();
		gd.horizontalSpan=4;
		gd.horizontalAlignment = GridData.FILL;
		pageDescription.setText(Messages.EnterpriseMemberMetadataPropertiesPage_PAGE_DESCRIPTION);
		gd.widthHint = pageDescription.getBounds().width;
		gd.heightHint = pageDescription.getBounds().height;
		pageDescription.setLayoutData(gd);
		pageDescription.setVisible(true);

		// This GridData serves only the source library text; the 10-pixel indent separates the
		// first row from the description.
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalIndent=10;
		
		fSrcLibrary = createLabelledText(this, gd, Messages.ProjectMetadataPropertiesPage_SOURCE_LIB);
		// Read-only, so the text is changed only by Browse, Clear and the background updates.
		fSrcLibrary.setEditable(false);		
		
		browseSrcLibButton = new Button(this, SWT.NONE);
		browseSrcLibButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A TeamRepositoryException from the dialog is swallowed, leaving the previous
				// choice unchanged.
				try {
					if (fProjectShared) {
						// Only the source dialog gets the filter; the object dialog below lists
						// definitions unfiltered.
						ResourceDefinitionSelectionDialog dialog = new ResourceDefinitionSelectionDialog(getShell(),fTeamRepository, null, filter);
						if (dialog.open() == Dialog.OK) {
							ISystemDefinition resourceDef = dialog.getSelectedSystemDefinition();
							if (resourceDef != null) {
								// The UUID is what gets stored; the name is only displayed.
								fSrcLibUUID = resourceDef.getItemId().getUuidValue();
								fSrcLibrary.setText(resourceDef.getName());
								clearSrcLibButton.setEnabled(true);
							}
						}
					}
				} catch (TeamRepositoryException e1) {
					// ignore
				}
			}
		});
		browseSrcLibButton.setText(Messages.BUILDi_SELECTION_BUTTON_LABEL);	
		// Without sharing there is no repository to browse, so the button is disabled and an INFO
		// status is recorded for the page.
		if (!fProjectShared) {
			errorStatus=new Status(IStatus.INFO, TeamiBuildUIPlugin.PLUGIN_ID, Messages.BUILDi_MEMBER_WIZARD_PROJECT_NOT_SHARED_WARNING);
			browseSrcLibButton.setEnabled(false);			
		}
		
		clearSrcLibButton = new Button(this, SWT.NONE);
		clearSrcLibButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fSrcLibUUID = null;
				fSrcLibrary.setText(""); //$NON-NLS-1$
				// Passing no UUID here schedules the resolve job when a repository is known, so
				// after Clear the row may be refilled from the file extension.
				updateSourceLibrary(false, new String());
			}
		});
		clearSrcLibButton.setText(Messages.BUILDi_CLEAR_BUTTON_LABEL);	
		
		// Gets its own GridData instead of reusing the indented one from the source row.
		fObjLibrary = createLabelledText(this, new GridData(GridData.FILL_HORIZONTAL), Messages.ProjectMetadataPropertiesPage_OBJECT_LIB);
		fObjLibrary.setEditable(false);		

		browseObjLibButton = new Button(this, SWT.NONE);
		browseObjLibButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					if (fProjectShared) {
						ResourceDefinitionSelectionDialog dialog = new ResourceDefinitionSelectionDialog(getShell(),fTeamRepository, null);
						if (dialog.open() == Dialog.OK) {
							ISystemDefinition resourceDef = dialog.getSelectedSystemDefinition();
							if (resourceDef != null) {
								fObjLibUUID = resourceDef.getItemId().getUuidValue();
								fObjLibrary.setText(resourceDef.getName());
								clearObjLibButton.setEnabled(true);
							}
						}
					}
				} catch (TeamRepositoryException e1) {
					// ignore
				}
			}
		});

		browseObjLibButton.setText(Messages.BUILDi_SELECTION_BUTTON_LABEL);
		if (!fProjectShared) {
			errorStatus=new Status(IStatus.INFO, TeamiBuildUIPlugin.PLUGIN_ID, Messages.BUILDi_MEMBER_WIZARD_PROJECT_NOT_SHARED_WARNING);
			browseObjLibButton.setEnabled(false);			
		}

		clearObjLibButton = new Button(this, SWT.NONE);
		clearObjLibButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fObjLibUUID = null;
				fObjLibrary.setText(""); //$NON-NLS-1$
				updateObjectLibrary(false, new String());
			}
		});
		clearObjLibButton.setText(Messages.BUILDi_CLEAR_BUTTON_LABEL);	
				
	}

	/**
	 * The repository is found through the project's IShareable; if none is found, both update
	 * methods only set the INFO status and leave the rows empty.
	 */
	public void initialize(IMetadata metadata) {
		fShareable = (IShareable) fResource.getProject().getAdapter(IShareable.class);
		fTeamRepository = com.ibm.team.enterprise.build.ui.property.pages.Utils.getTeamRepository(fShareable);
		
		// Null metadata reads as "", which, like a missing property, counts as no UUID and leads
		// to extension resolution.
		String srcLibUUID = metadata == null ? "" : metadata.getProperty("team.enterprise.source.library"); //$NON-NLS-1$ //$NON-NLS-2$
		String objLibUUID = metadata == null ? "" : metadata.getProperty("team.enterprise.object.library"); //$NON-NLS-1$ //$NON-NLS-2$

		boolean srcLibHasUUID = (srcLibUUID != null && srcLibUUID.length() > 0);
		boolean objLibHasUUID = (objLibUUID != null && objLibUUID.length() > 0);

		updateSourceLibrary(srcLibHasUUID, srcLibUUID);		
		updateObjectLibrary(objLibHasUUID, objLibUUID);		
	}

	/**
	 * With a UUID, the row shows pending at once and a label helper fetches the name in the
	 * background; without one, both buttons are disabled until the resolve job finishes and the
	 * method returns early.
	 */
	private void updateSourceLibrary(boolean hasUUID, String currentUUID) {
		if (fTeamRepository==null) {
			errorStatus=new Status(IStatus.INFO, TeamiBuildUIPlugin.PLUGIN_ID, Messages.BUILDi_MEMBER_WIZARD_PROJECT_NOT_SHARED_WARNING);
		} else {

			if (!hasUUID) {
				resolveSrcExtensions = new ResolveResourceDefExtensionsJob(hasUUID, currentUUID, SRC);
				// The buttons stay disabled while the job runs, so a Browse or Clear made
				// meanwhile is not overwritten by the job's later result.
				clearSrcLibButton.setEnabled(false);
				browseSrcLibButton.setEnabled(false);
				resolveSrcExtensions.schedule();
				return;
			} 

			clearSrcLibButton.setEnabled(true); 

			if (hasUUID) {
				fSrcLibUUID = currentUUID;
				fSrcLibrary.setText(Messages.FolderMetadataPropertiesPage_PENDING);
				ResourceDefinitionLabelHelper labelHelper = getLabelHelper();
				ISystemDefinitionContext context = getResourceDefinitionContext(currentUUID);
				labelHelper.getResourceDefinitionLabelInBackground(context);
			}
		}
	}

	/**
	 * Same steps as updateSourceLibrary, applied to the object library row and its fields.
	 */
	private void updateObjectLibrary(boolean hasUUID, String currentUUID) {
		if (fTeamRepository==null) {
			errorStatus=new Status(IStatus.INFO, TeamiBuildUIPlugin.PLUGIN_ID, Messages.BUILDi_MEMBER_WIZARD_PROJECT_NOT_SHARED_WARNING);
		} else {
			if (!hasUUID) {
				resolveObjExtensions = new ResolveResourceDefExtensionsJob(hasUUID, currentUUID, OBJ);
				clearObjLibButton.setEnabled(false); 
				browseObjLibButton.setEnabled(false); 
				resolveObjExtensions.schedule();
				return;			
			}

			clearObjLibButton.setEnabled(true); 

			if (hasUUID) {
				fObjLibUUID = currentUUID;
				fObjLibrary.setText(Messages.FolderMetadataPropertiesPage_PENDING);
				ResourceDefinitionLabelHelper labelHelper = getLabelHelper();
				ISystemDefinitionContext context = getResourceDefinitionContext(currentUUID);
				labelHelper.getResourceDefinitionLabelInBackground(context);
			}
		}
	}

	private void setExtensionMap(Map<String, IIBMiResourceDefinition> newMap) {
		extensionMap = newMap;
	}

	/**
	 * A new helper is made for each lookup; labelAvailable compares the UUID with both fields, so
	 * a name lands in whichever row still holds that UUID, an answer for a definition the user has
	 * since replaced is dropped, and a disposed text is left alone.
	 */
	protected ResourceDefinitionLabelHelper getLabelHelper() {
		return new ResourceDefinitionLabelHelper() {

			@Override
			public void labelAvailable(String label, String resourceDefUUID) {
				if (resourceDefUUID.equals(fSrcLibUUID) && !fSrcLibrary.isDisposed() && !fSrcLibrary.getText().equals(label)) {
					fSrcLibrary.setText(label);
				}
				if (resourceDefUUID.equals(fObjLibUUID) && !fObjLibrary.isDisposed() && !fObjLibrary.getText().equals(label)) {
					fObjLibrary.setText(label);
				}
			}
			
		};
	}
	
	/**
	 * Context for the label lookup: it carries the UUID and the current repository, with no
	 * project area.
	 */
	protected ISystemDefinitionContext getResourceDefinitionContext(final String resourceDefUUID) {
		return new ISystemDefinitionContext() {
			public String getSystemDefinitionUUID() {
				return resourceDefUUID;
			}
			public ITeamRepository getTeamRepository() {
				return fTeamRepository;
			}
			public IProjectAreaHandle getProjectArea() {
				return null;
			}
		};
	}
	
	/**
	 * Both keys are always written; a cleared or unset library gives an empty string rather than a
	 * missing key, e.g. after Clear on the source row, team.enterprise.source.library maps to "".
	 */
	@Override
	public Properties getProperties() {
		Properties props = new Properties();
		if (fSrcLibUUID != null) {
			props.put("team.enterprise.source.library", fSrcLibUUID); //$NON-NLS-1$
		} else {
			props.put("team.enterprise.source.library", new String()); //$NON-NLS-1$
		}	
		if (fObjLibUUID != null) {
			props.put("team.enterprise.object.library", fObjLibUUID); //$NON-NLS-1$
		} else {
			props.put("team.enterprise.object.library", new String()); //$NON-NLS-1$
		}	
		return props;
	}
	
	/**
	 * Null means no message; otherwise it is the most recently assigned INFO status.
	 */
	public IStatus getErrorStatus() {
		return errorStatus;
	}
	
}
