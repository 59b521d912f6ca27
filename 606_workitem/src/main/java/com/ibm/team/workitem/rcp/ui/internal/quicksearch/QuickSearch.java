/*
 * Builds and runs a search box for work items: a drop-down tool item for choosing the repository,
 * project area and result filter, a text field, and a label naming the current search scope.
 * Enter, the drop-down's main button, or the execute command while the field has focus all call
 * executeQuery. That method looks up the text in a background job, either as a work item ID or as
 * a full-text search ANDed with the filter in fCurrentAction. It then opens the editor or a result
 * view on the UI thread. Lookup outcomes return through updateNotFoundStatus into fNotFound, which
 * drives the red label text and swaps the text field's layout data. The constructor registers a
 * preference listener and dispose removes it, so every instance must be disposed.
 */
package com.ibm.team.workitem.rcp.ui.internal.quicksearch;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.QueryEventAdapter;
import com.ibm.team.workitem.client.QueryExecutionStateChangeEvent;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.QueryableAttributes;
import com.ibm.team.workitem.common.expression.SelectClause;
import com.ibm.team.workitem.common.expression.SortCriteria;
import com.ibm.team.workitem.common.expression.Statement;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.expression.VariableAttributeExpression;
import com.ibm.team.workitem.common.expression.variables.StatusVariable;
import com.ibm.team.workitem.common.internal.query.util.QueryUtils;
import com.ibm.team.workitem.common.internal.util.ValidationUtils;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.QueriesUI;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;
import com.ibm.team.workitem.rcp.ui.internal.ProjectAreaPicker;
import com.ibm.team.workitem.rcp.ui.internal.StatusBarUtil;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.actions.ProjectAreaSelectionAction;
import com.ibm.team.workitem.rcp.ui.internal.queries.Queries;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.swt.IFocusService;

public class QuickSearch implements IEclipsePreferences.IPreferenceChangeListener {
	/**
	 * Context activated only while the text field has focus, so the execute command's key binding
	 * applies only inside the search box.
	 */
	private static final String QUICK_SEARCH_CONTEXT= "com.ibm.team.workitem.query.context.quicksearch";
	/**
	 * Command id under which fExecuteHandler is activated while the text field has focus.
	 */
	private static final String QUICK_SEARCH_COMMAND_EXECUTE= "com.ibm.team.workitem.query.command.quicksearch.execute";
	/**
	 * Id under which the text field is registered with the window's focus service.
	 */
	private static final String QUICKSEARCH_TEXT_CONTROL = "com.ibm.team.workitem.quicksearch";
	/**
	 * Minimum text field width used only by the default layout data; the not-found layout leaves
	 * it out so the field can shrink while the message label takes room.
	 */
	private static final int MIN_SEARCHBOX_SIZE= 220;
	/**
	 * OK means no message is shown; the other two values select which red message
	 * setCurrentScopeLabelText writes.
	 */
	private enum NotFoundStatus { NOT_FOUND, NO_PERMISSIONS, OK }

	/**
	 * Base class for the filter entries in the drop-down menu; the chosen one is kept in
	 * fCurrentAction and its expression narrows full-text searches.
	 */
	private abstract class QueryAction extends Action {

		/**
		 * Null means no extra condition, and handleFulltext then uses the full-text expression
		 * alone.
		 */
		public abstract Expression getExpression() throws TeamRepositoryException;

		@Override
		public void run() {
			// Choosing a menu entry only records the filter and refreshes the tooltip; no query
			// runs until the next execution.
			fCurrentAction= this;
			updateTooltip();
		}
		
		/**
		 * Resolves the attribute inside the currently selected project area, returning null when
		 * none is selected, so every caller has to cope with null.
		 */
		protected IQueryableAttribute getWorkItemAttribute(String identifier) throws TeamRepositoryException {
			final IProjectAreaHandle projectArea= fProjectAreaSelectionAction.getProjectArea();
			if (projectArea != null) {
				IAuditableClient auditableClient= (IAuditableClient) ClientUtils.getClientLibrary(projectArea, IAuditableClient.class);
				return QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE).findAttribute(projectArea, identifier, auditableClient, null);
			} else {
				return null;
			}
		}

		/**
		 * Condition that restricts results to the selected project area, or null when no area is
		 * selected.
		 */
		protected AttributeExpression getProjectAreaFilter() throws TeamRepositoryException {
			if (fProjectAreaSelectionAction.getProjectArea() != null) {
				return new AttributeExpression(getWorkItemAttribute(IWorkItem.PROJECT_AREA_PROPERTY), AttributeOperation.EQUALS, fProjectAreaSelectionAction.getProjectArea());
			}
			return null;
		}
		
		@Override
		public int getStyle() {
			// Radio style makes the filter entries mutually exclusive, with the check mark taken
			// from isChecked.
			return AS_RADIO_BUTTON;
		}
		
		@Override
		public boolean isChecked() {
			// fillMenu creates new action instances on every fill, so the check mark works only
			// because equals compares classes rather than identity.
			return fCurrentAction.equals(this);
		}
		
		@Override
		public boolean equals(Object obj) {
			// All instances of one filter class count as equal.
			return getClass().equals(obj.getClass());
		}
		
		@Override
		public int hashCode() {
			return getClass().hashCode();
		}
		
	}
	
	/**
	 * Filter for open items: the state attribute matched against a status variable, ANDed with the
	 * project area condition when both exist.
	 */
	private class QueryAllOpenAction extends QueryAction {
		@Override
		public Expression getExpression() throws TeamRepositoryException {
			final Expression stateFilter= getStateFilter();
			final Expression projectAreaFilter= getProjectAreaFilter();
			// If either part is null, the state filter alone is returned, and that is null when
			// the state attribute cannot be resolved.
			if (projectAreaFilter != null && stateFilter != null) {
				return new Term(Term.Operator.AND, new Expression[] { projectAreaFilter, stateFilter } );
			} else {
				return stateFilter;
			}
		}

		private Expression getStateFilter() throws TeamRepositoryException {
			final IQueryableAttribute stateAttribute= getWorkItemAttribute(IWorkItem.STATE_PROPERTY);
			if (stateAttribute != null) {
				return new VariableAttributeExpression(stateAttribute, AttributeOperation.EQUALS, new StatusVariable(5));
			}
			return null;
		}

		@Override
		public ImageDescriptor getImageDescriptor() {
			return ImagePool.QUERY_ICON;
		}
		
		@Override
		public String getText() {
			return Messages.QuickSearch_FILTER_ALL_OPEN;
		}
	}

	/**
	 * Filter covering every item in the selected project area; with no area selected it adds no
	 * condition.
	 */
	private class QueryAllAction extends QueryAction {
		@Override
		public Expression getExpression() throws TeamRepositoryException {
			return getProjectAreaFilter();
		}

		@Override
		public ImageDescriptor getImageDescriptor() {
			return ImagePool.QUERY_ICON;
		}
		
		@Override
		public String getText() {
			return Messages.QuickSearch_FILTER_ALL;
		}
	}
	
	/**
	 * Menu entry that stores a preference to hide the search bar after the user confirms;
	 * preferenceChange then applies the new value.
	 */
	private class HideAction extends Action {
		public HideAction() {
			super(Messages.QuickSearch_HIDE);
		}
		
		@Override
		public void run() {
			if (MessageDialog.openConfirm(fWorkBenchWindow.getShell(), Messages.QuickSearch_HIDE, Messages.QuickSearch_CONFIRM)) {
				WorkItemRCPUIPlugin.getDefault().setQuickSearchTrimVisibilityPreference(false);
			}
		}
	}

	/**
	 * Executes the search; it is activated and deactivated only through activateContext.
	 */
	private IHandler fExecuteHandler= new AbstractHandler() {
		public Object execute(ExecutionEvent event) throws ExecutionException {
			executeQuery();
			return null;
		}
	};

	private Composite fQuickContainer;
	private Text fQuickSearchText;
	private IWorkbenchWindow fWorkBenchWindow;
	private final ResourceManager fResourceManager;
	private final Image fProjectAreaIcon;
	private final Image fRepositoryIcon;
	private IContextActivation fContextActivation;
	private IHandlerActivation fHandlerActivation;
	/**
	 * Set in the constructor before any widget exists and never null afterwards; updateTooltip and
	 * the menu check marks read it.
	 */
	private QueryAction fCurrentAction;
	/**
	 * Event time of the last focus gain, compared with mouse-down times to recognise the click
	 * that gave the field focus.
	 */
	private int fFocusGainedTime;
	private ControlDecoration fControlDecoration;
	private ProjectAreaSelectionAction fProjectAreaSelectionAction;
	private CLabel fCurrentScopeLabel;
	/**
	 * True while more than one project area is connected, which selects the message forms that
	 * name the scope.
	 */
	private boolean fShowingCurrentScopeLabel;
	/**
	 * Guards showNotFoundMessage and hideNotFoundMessage so each transition swaps the layout data
	 * only once.
	 */
	private NotFoundStatus fNotFound= NotFoundStatus.OK;
	/**
	 * Layout data for normal display, including the minimum width.
	 */
	private GridDataFactory fQuickSearchTextDefaults;
	/**
	 * Same alignment and indent as the defaults but without the minimum width, applied while a
	 * not-found message is shown.
	 */
	private GridDataFactory fQuickSearchTextNotFound;
	
	/**
	 * fCurrentAction must be assigned before createQuickSearch, because updateTooltip inside it
	 * reads the filter's text.
	 */
	public QuickSearch(Composite parent, IWorkbenchWindow workbenchWindow) {
		fWorkBenchWindow= workbenchWindow;
		fCurrentAction= new QueryAllOpenAction();
		fResourceManager= new LocalResourceManager(JFaceResources.getResources());
		fProjectAreaIcon = JazzResources.getImageWithDefault(fResourceManager, ImagePool.PROJECT_AREA);
		fRepositoryIcon = JazzResources.getImageWithDefault(fResourceManager, ImagePool.TEAM_REPOSITORY);
		createQuickSearch(parent);
		WorkItemRCPUIPlugin.getDefault().getEclipsePreferences().addPreferenceChangeListener(this);
	}
	
	/**
	 * Context deactivation and listener removal come first, then the widgets, then the resource
	 * manager, which owns the two scope icons.
	 */
	public void dispose() {
		activateContext(false);
		WorkItemRCPUIPlugin.getDefault().getEclipsePreferences().removePreferenceChangeListener(this);
		fQuickContainer.dispose();
		if (fProjectAreaSelectionAction != null) {
			fProjectAreaSelectionAction.dispose();
		}
		fResourceManager.dispose();
	}

	public Composite getControl() {
		return fQuickContainer;
	}
	
	public Text getTextBox() {
		return fQuickSearchText;
	}
	
	/**
	 * The inner composite holds three columns in order: the drop-down toolbar, the text field and
	 * the scope label.
	 */
	private void createQuickSearch(Composite parent) {
		// create container:
		fQuickContainer= new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(fQuickContainer);
		fQuickContainer.setBackground(parent.getBackground());

		// create search box:
		Composite quickTextBox= new Composite(fQuickContainer, SWT.NONE);
		GridData layoutData= new GridData(SWT.FILL, SWT.CENTER, true, false);
		quickTextBox.setLayoutData(layoutData);
		quickTextBox.setLayout(new GridLayout(3, false));
		((GridLayout) quickTextBox.getLayout()).marginHeight= 0;
		((GridLayout) quickTextBox.getLayout()).marginTop= "win32".equals(SWT.getPlatform()) ? 2 : 0; //$NON-NLS-1$
		((GridLayout) quickTextBox.getLayout()).horizontalSpacing= 0;
		quickTextBox.setBackground(quickTextBox.getParent().getBackground());
		
		// create project area selector
		fProjectAreaSelectionAction = new ProjectAreaSelectionAction("query", true) {

			@Override
			protected void fillMenu(Menu menu) {
				super.fillMenu(menu);
				// The separator is added only when the superclass already put entries in the menu,
				// so the menu never starts with a separator.
				if (menu.getItemCount() > 0) {
					new Separator("QueriesStart").fill(menu, -1);  //$NON-NLS-1$
				}
				QueryAction all= new QueryAllAction();
				new ActionContributionItem(all).fill(menu, -1);

				QueryAction allOpen= new QueryAllOpenAction();				
				new ActionContributionItem(allOpen).fill(menu, -1);
				new Separator().fill(menu, -1);
				new ActionContributionItem(new HideAction()).fill(menu, -1);			
			}

			@Override
			protected void updateConnectionStatus() {
				super.updateConnectionStatus();
				// Label and tooltip updates are posted with asyncExec, and the runnable checks
				// disposal again because the field can be disposed before it runs.
				if (fQuickSearchText != null && !fQuickSearchText.isDisposed()) {
					fQuickSearchText.getDisplay().asyncExec(new Runnable() { 
						public void run() {
							if (fQuickSearchText == null || fQuickSearchText.isDisposed()) {
								return;
							}
							updateConnectionLabel();
							updateTooltip();
						}
					});
				}
				// Scope visibility depends on how many project areas are connected, so it is
				// refreshed in a UI job after each connection change.
				UIJob job= new UIJob(Messages.QuickSearch_UPDATE_QUICKSEARCH_BAR) {
					public IStatus runInUIThread(IProgressMonitor monitor) {
						updateCurrentScope();
						return Status.OK_STATUS;
					}
				};
				job.schedule();
			}
			
			@Override
			protected void projectAreaSelected(IProjectAreaHandle projectAreaHandle) {
				updateTooltip();
				updateCurrentScopeLabel();
			}
			
			@Override
			protected void repositorySelected(ITeamRepository currentTeamRepository)	{
				updateTooltip();
				updateCurrentScopeLabel();
			}
			
			@Override
			public void defaultProjectAreaChanged(IProjectAreaHandle before, IProjectAreaHandle after) {
				updateConnectionStatus();
				if (after != null) {
					Object origin= after.getOrigin();				
					if (origin instanceof ITeamRepository) {
						if (before == null || !origin.equals(before.getOrigin())) {
							// remove 'not found' and 'no permission' error
							hideNotFoundMessage(); 
						}
					}
				}
			}

			@Override
			public void run() {
				executeQuery();
				updateConnectionStatus();
			}
			
		};
		
		fProjectAreaSelectionAction.setImageDescriptor(ImagePool.QUERY_OBJECT);
		fProjectAreaSelectionAction.setToolTipText(Messages.QuickSearch_SEARCH_BY_ID_OR_TEXT_TOOLTIP);
		ToolBar toolBar= new ToolBar(quickTextBox, SWT.FLAT | SWT.SHADOW_OUT);
		toolBar.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));		
		toolBar.setBackground(toolBar.getParent().getBackground());
		new DropDownToolItem(toolBar, fProjectAreaSelectionAction);
		toolBar.pack();
		
		// create search text field:
		fQuickSearchText= new Text(quickTextBox, SWT.SINGLE | SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL);
		fQuickSearchText.setMessage(Messages.QuickSearch_TEXTFIELD_MESSAGE);
		// The indent leaves room beside the field for the control decoration that shows validation
		// problems.
		int indent = Utils.getDecorationIndent(fQuickSearchText);
		fQuickSearchTextDefaults= GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).indent(indent, 0).minSize(MIN_SEARCHBOX_SIZE, 0);
		fQuickSearchTextNotFound= GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).indent(indent, 0);
		fQuickSearchTextDefaults.applyTo(fQuickSearchText);
		fQuickSearchText.addFocusListener(new FocusAdapter() {
			
			public void focusGained(FocusEvent e) {
				// Kept so the mouse listener can tell that a click was the one that delivered
				// focus.
				fFocusGainedTime= e.time;
				fQuickSearchText.selectAll();
				// Activating the context and handler only while focused makes the execute
				// command's binding work only from this field.
				activateContext(true);
			}
			
			public void focusLost(FocusEvent e) {
				activateContext(false);
			}
		});
		// not handled by focus listener:
		fQuickSearchText.addMouseListener(new MouseAdapter() {
			
			public void mouseDown(MouseEvent e) {
				// Equal timestamps mark the click that gave focus, so select-all is applied again
				// for that click.
				if (fFocusGainedTime == e.time) {
					fQuickSearchText.selectAll();
				}
			}
		});
		fQuickSearchText.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Only a plain Enter with no modifier keys runs the search.
				if (e.stateMask == 0 && e.keyCode == SWT.CR) {
					executeQuery();
					updateConnectionLabel();
				}
			}
		});
		fControlDecoration= new ControlDecoration(fQuickSearchText, SWT.CENTER | SWT.LEAD);
		// Stays hidden until updateValidationStatus receives a status that is not OK.
		fControlDecoration.hide();
		fControlDecoration.setShowHover(true);
		
		fQuickSearchText.addModifyListener(new ModifyListener() {
			
			public void modifyText(ModifyEvent e) {
				// Any edit clears an earlier not-found message. The scope label is refreshed
				// because typing an ID switches the scope from project area to repository.
				hideNotFoundMessage();
				IStatus validationStatus= ValidationUtils.validatePhraseSearch(fQuickSearchText.getText());
				updateCurrentScopeLabel();
				updateValidationStatus(validationStatus);
			}
		});
		
		// Lets the workbench track focus on the text field under the QUICKSEARCH_TEXT_CONTROL id.
		IFocusService focusService= (IFocusService) fWorkBenchWindow.getService(IFocusService.class);
		focusService.addFocusTracker(fQuickSearchText, QUICKSEARCH_TEXT_CONTROL);
		
		// With no repository, the field shows the not-connected message and is disabled.
		if (fProjectAreaSelectionAction.getTeamRepository() == null) {
			updateConnectionLabel();
		}
		
		// create current scope label:
		fCurrentScopeLabel= new CLabel(quickTextBox, SWT.NONE) {
            // Truncates from the end instead of the default shortening. For example, if "Project
            // Alpha" is too wide, it tries "Project Alph", then "Project Al" and so on, until the
            // remaining text plus "..." fits.
            protected String shortenText(GC gc, String text, int width) {
                if (gc.textExtent(text, SWT.DRAW_TRANSPARENT).x <= width) {
                	return text;
                }
                final String ellipsis= "..."; //$NON-NLS-1$
                final int ellipseWidth= gc.textExtent(ellipsis, SWT.DRAW_TRANSPARENT).x;
                // Each pass cuts one more character from the already shortened text. If nothing
                // fits, the loop ends at the first character, and a one-character text skips the
                // loop and keeps its whole text.
                for(int length= text.length(), end= length - 1; end > 0; end--) {
                    text= text.substring(0, end);
                    int textWidth= gc.textExtent(text, SWT.DRAW_TRANSPARENT).x;
                    if (textWidth + ellipseWidth <= width) {
                    	return text + ellipsis;
                    }
                }
                // nothing fits: return the shortest text with ellipsis
                return text + ellipsis; 
            }
		};
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(fCurrentScopeLabel);
		GridData data= (GridData) fCurrentScopeLabel.getLayoutData();
		// Lets the label take the width the toolbar and text field leave free.
		data.grabExcessHorizontalSpace= true;
		updateCurrentScope();
		updateTooltip();
	}
	
	/**
	 * True only when Queries.getWorkItemId can read the text as an ID; null or empty text is never
	 * an ID.
	 */
	private static boolean isID(String queryString) {
		if (queryString == null || queryString.length() == 0)
			return false;
		Integer id= Queries.getWorkItemId(queryString);
		if (id != null)
			return true;
		return false;
	}

	/**
	 * Only acts when the connected-area count crosses the boundary of one. For example, going from
	 * one to two areas sets the flag and relabels, while going from two to three changes nothing.
	 */
	private void updateCurrentScope() {
		int numberOfConnectedProjectAreas= ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(null).size();
		if (numberOfConnectedProjectAreas > 1 && !fShowingCurrentScopeLabel) {
			fShowingCurrentScopeLabel= true;
			updateCurrentScopeLabel();
		} else if (numberOfConnectedProjectAreas <= 1 && fShowingCurrentScopeLabel) {
			fShowingCurrentScopeLabel= false;
			updateCurrentScopeLabel();
		}
	}

	/**
	 * An ID search, or a search with no project area selected, targets the repository, which
	 * matches executeQuery, whose ID lookup does not use the project area.
	 */
	private void updateCurrentScopeLabel() {
		if (fCurrentScopeLabel == null)
			return;
		String projectAreaDisplayName= getProjectAreaDisplayName();
		if (isID(fQuickSearchText.getText()) || projectAreaDisplayName == null) {
			// search goes against repository
			String repositoryDisplayName= getRepositoryDisplayName(fProjectAreaSelectionAction.getTeamRepository());
			if (repositoryDisplayName != null) {
				fCurrentScopeLabel.setImage(fRepositoryIcon);
				setCurrentScopeLabelText(repositoryDisplayName);
			}
		} else {
			// search goes against project area
			if (projectAreaDisplayName != null) {
				fCurrentScopeLabel.setImage(fProjectAreaIcon);
				setCurrentScopeLabelText(projectAreaDisplayName);
			}
		}
		// The label's text and image change its width, so the parent is laid out again.
		fCurrentScopeLabel.getParent().layout(true);
	}

	/**
	 * The first non-OK status stays until hideNotFoundMessage resets it, so a later failure does
	 * not replace the message.
	 */
	private void showNotFoundMessage(NotFoundStatus status) {
		if (fNotFound != NotFoundStatus.OK) // do not reset message
			return;
		fNotFound= status;
		fQuickSearchTextNotFound.applyTo(fQuickSearchText);
		updateCurrentScopeLabel();
	}
	
	private void hideNotFoundMessage() {
		if (fNotFound == NotFoundStatus.OK) // cannot reset, message gone already
			return;
		fNotFound= NotFoundStatus.OK;
		fQuickSearchTextDefaults.applyTo(fQuickSearchText);
		updateCurrentScopeLabel();
	}

	/**
	 * Writes the message for the not-found or no-permission case, with the scope name only when
	 * several project areas are connected; otherwise it writes the plain scope name in black.
	 */
	private void setCurrentScopeLabelText(String text) {
		if (fNotFound != NotFoundStatus.OK) {
			if (fNotFound == NotFoundStatus.NOT_FOUND) {
				if (fShowingCurrentScopeLabel) {
					fCurrentScopeLabel.setText(NLS.bind(Messages.QuickSearch_NOT_FOUND_IN, text));
				} else {
					fCurrentScopeLabel.setText(Messages.QuickSearch_NOT_FOUND);
				}	
			} else { // NO_PERMISSIONS
				if (fShowingCurrentScopeLabel) {
					fCurrentScopeLabel.setText(NLS.bind(Messages.QuickSearch_NOT_PERMITTED_IN, text));
				} else {
					fCurrentScopeLabel.setText(Messages.QuickSearch_NOT_PERMITTED);
				}
			}
			fCurrentScopeLabel.setForeground(fQuickSearchText.getDisplay().getSystemColor(SWT.COLOR_RED));
		} else {
			fCurrentScopeLabel.setText(text);
			fCurrentScopeLabel.setForeground(fQuickSearchText.getDisplay().getSystemColor(SWT.COLOR_BLACK));
		}
	}

	/**
	 * Returns without doing anything when the field is disposed, the trimmed text is empty or no
	 * repository is connected. The project area is captured now, so later selection changes do not
	 * affect this run.
	 */
	private void executeQuery() {
		if (fQuickSearchText.isDisposed())
			return;
		final String queryString= fQuickSearchText.getText().trim();
		if (queryString.length() == 0) {
			return;
		}
		ITeamRepository repository= fProjectAreaSelectionAction.getTeamRepository();
		if (repository == null) {
			return;
		}
		final IWorkItemClient workItemClient= (IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class);
		final IQueryClient queryClient= (IQueryClient) repository.getClientLibrary(IQueryClient.class);
		final IProjectAreaHandle projectArea= fProjectAreaSelectionAction.getProjectArea();
		// The lookup runs in runInBackground; runInUI then opens the editor or result view with
		// whatever the lookup stored in the two fields.
		UIUpdaterJob job= new UIUpdaterJob(Messages.QuickSearch_EXECUTE_QUERY_JOB_NAME) {
			
			private Expression fCombinedExpression;
			private IWorkItemHandle fWorkItemHandle;
			
			@Override
			public IStatus runInBackground(IProgressMonitor monitor) {
				try {
					// Text that reads as a work item ID is looked up directly; all other text
					// becomes a full-text search.
					final Integer id= Queries.getWorkItemId(queryString);
					if (id != null) {
						return handleWorkItemId(id, monitor);
					} else {
						return handleFulltext(monitor);
					}
				} catch (TeamRepositoryException e) {
					return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", IStatus.ERROR, Messages.QuickSearch_CREATE_EXPRESSION_ERROR, e); //$NON-NLS-1$
				}
			}

			private IStatus handleFulltext(IProgressMonitor monitor) throws TeamRepositoryException {
				// The full-text expression is built against attributes of a project area, so a
				// search without a selected area fails with an error status.
				IProjectAreaHandle attributeProjectArea= projectArea; // use selected scope
				if (attributeProjectArea == null) {
					// we have no connected project areas
					return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", Messages.QuickSearch_NO_CONNECTED_PROJECT_AREAS); //$NON-NLS-1$
				}
				
				Expression fulltextPart= QueryUtils.createFullTextExpression(workItemClient.getAuditableCommon(), attributeProjectArea, queryString, monitor);
				// The filter is read from fCurrentAction at the time the job runs, not when the
				// search was started.
				if (fCurrentAction.getExpression() != null) {
					fCombinedExpression= new Term(Term.Operator.AND, new Expression[] { fulltextPart, fCurrentAction.getExpression() } );
				} else {
					fCombinedExpression= fulltextPart;					
				}
				
				// The listener compares expressions by identity, so it reacts only to the
				// statement built from this search's fCombinedExpression, and it removes itself
				// only after that match.
				queryClient.addQueryListener("com.ibm.team.workitem.query.event.ExecutionDone", new QueryEventAdapter() { //$NON-NLS-1$
					protected void executionStateChanged(QueryExecutionStateChangeEvent event) {
						Expression embedded= (Expression) event.getExecutable();
						if (event.getExecutable() instanceof Statement) {
							embedded= ((Statement) event.getExecutable()).getConditions();
						}
						if (embedded == fCombinedExpression) {
				            // Any result count above zero clears the message; zero shows
				            // not-found.
				            updateNotFoundStatus(event.getResultCount() > 0 ? NotFoundStatus.OK : NotFoundStatus.NOT_FOUND);
				            queryClient.removeQueryListener("com.ibm.team.workitem.query.event.ExecutionDone", this); //$NON-NLS-1$
						}
					}
				});
	            return Status.OK_STATUS;
			}
			
			// A permission failure becomes NO_PERMISSIONS; other repository exceptions reach
			// runInBackground and end the job with an error status.
			private IStatus handleWorkItemId(int id, IProgressMonitor monitor) throws TeamRepositoryException {
				try {
					fWorkItemHandle= workItemClient.findWorkItemById(id, IWorkItem.SMALL_PROFILE, monitor);
					// A null handle means no item has that ID.
					updateNotFoundStatus(fWorkItemHandle != null ? NotFoundStatus.OK : NotFoundStatus.NOT_FOUND); 
				} catch (PermissionDeniedException e) {
					updateNotFoundStatus(NotFoundStatus.NO_PERMISSIONS);
				}
				return Status.OK_STATUS;
			}
			
			@Override
			public IStatus runInUI(IProgressMonitor monitor) {
				// Only one of the two fields is set per run, because the background step takes
				// either the ID branch or the full-text branch.
				if (fCombinedExpression != null) {
					SortCriteria sortOrder= new SortCriteria("score", false); //$NON-NLS-1$
					// The statement wraps the same fCombinedExpression object that the query
					// listener matches by identity.
					Statement statement= new Statement(new SelectClause(), fCombinedExpression, new SortCriteria[] { sortOrder } );
					// The result view's name combines the filter's menu text with the searched
					// text.
					String name= NLS.bind(Messages.QuickSearch_QUERY_NAME_FORMAT, fCurrentAction.getText(), queryString);
					QueriesUI.showQueryResults(fWorkBenchWindow, workItemClient.getTeamRepository(), projectArea, name, statement);
				}
				if (fWorkItemHandle != null) {
					WorkItemUI.openEditor(fWorkBenchWindow.getActivePage(), fWorkItemHandle);
				}
				return super.runInUI(monitor);
			}
		};
		// A non-system job is shown to the user in the progress views.
		job.setSystem(false);
		job.schedule();
	}

	/**
	 * Acts only on a change of state: it replaces the text with the not-connected message and
	 * disables the field, or clears the field and re-enables it once a repository appears.
	 */
	private void updateConnectionLabel() {
		if (fQuickSearchText.isDisposed()) {
			return;
		}		
		if (fQuickSearchText.isEnabled() && fProjectAreaSelectionAction.getTeamRepository() == null) {
			fQuickSearchText.setText(Messages.QuickSearch_NOT_CONNECTED_MESSAGE);
			fQuickSearchText.setEnabled(false);
		} else if (!fQuickSearchText.isEnabled() && fProjectAreaSelectionAction.getTeamRepository() != null) {
			fQuickSearchText.setText(""); //$NON-NLS-1$
			fQuickSearchText.setEnabled(true);
		}
	}

	/**
	 * The tooltip names the filter, the scope (the project area, or the repository when no area is
	 * selected) and the repository, and the scope label shows the same text.
	 */
	private void updateTooltip() {
		ITeamRepository repository= fProjectAreaSelectionAction.getTeamRepository();
		if (fCurrentAction == null || repository == null) {
			fProjectAreaSelectionAction.setToolTipText(Messages.QuickSearch_NOT_CONNECTED_MESSAGE);
			return;
		}
		String repo= getRepositoryDisplayName(repository);
		String scope= getProjectAreaDisplayName();
		if (scope == null) {
			scope= repo;
		}
		scope = scope.trim();
		String tooltipText= NLS.bind(Messages.QuickSearch_TOOLTIP_FORMAT, fCurrentAction.getText(), scope, repo);
		fProjectAreaSelectionAction.setToolTipText(tooltipText);
		fCurrentScopeLabel.setToolTipText(tooltipText);
	}

	/**
	 * Asks ProjectAreaPicker for a name that tells the selected area apart from the other
	 * connected areas.
	 */
	private String getProjectAreaDisplayName() {
		IProjectAreaHandle projectArea= fProjectAreaSelectionAction.getProjectArea();
		if (projectArea != null) {
			final List<IProjectAreaHandle> areas = ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(null);
			return ProjectAreaPicker.getUnambiguousProjectName(areas, projectArea);
		} else {
			return null;
		}
	}

	/**
	 * Falls back to the repository URI when the name is null or empty.
	 */
	private String getRepositoryDisplayName(ITeamRepository repository) {
		if (repository == null) {
			return null;
		}
		String repo= repository.getName();
		if (repo == null || repo.equals("")) { //$NON-NLS-1$
			repo= repository.getRepositoryURI();	
		}
		repo= repo.trim();
		return repo;
	}
	
	/**
	 * May be called from the background job, so the UI change is posted with asyncExec. A non-OK
	 * status also beeps.
	 */
	private void updateNotFoundStatus(final NotFoundStatus status) {
		if (!fQuickSearchText.isDisposed()) {
			fQuickSearchText.getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (!fQuickSearchText.isDisposed() && status == NotFoundStatus.OK) {
						hideNotFoundMessage(); 
					} else if (!fQuickSearchText.isDisposed()) {
						fQuickSearchText.getDisplay().beep();
						showNotFoundMessage(status);
					}
				}
			});
		}
	}
	
	/**
	 * Idempotent in both directions: each activation is made only if none is held, and is kept so
	 * that exactly that activation can be deactivated and cleared.
	 */
	private void activateContext(boolean activate) {
		IHandlerService handlerService= (IHandlerService)fWorkBenchWindow.getWorkbench().getService(IHandlerService.class);
        IContextService contextService = (IContextService)fWorkBenchWindow.getWorkbench().getService(IContextService.class);
        if (activate) {
        	if (fContextActivation == null) {
        		fContextActivation= contextService.activateContext(QUICK_SEARCH_CONTEXT, null, true);
        	}
        	if (fHandlerActivation == null) {
        		fHandlerActivation= handlerService.activateHandler(QUICK_SEARCH_COMMAND_EXECUTE, fExecuteHandler);
        	}
        } else {
        	if (fContextActivation != null) {
        		contextService.deactivateContext(fContextActivation);
        		fContextActivation= null;
        	}
        	if (fHandlerActivation != null) {
        		handlerService.deactivateHandler(fHandlerActivation);
        		fHandlerActivation= null;
        	}
        }
	}
	
	/**
	 * The decoration image is chosen from the status through Utils.getDecorationId, and its hover
	 * shows the status message.
	 */
	private void updateValidationStatus(IStatus status) {
		if (status.isOK()) {
			fControlDecoration.hide();
		} else {
			final String fieldDecorationId= Utils.getDecorationId(status);
			final FieldDecoration decoration= FieldDecorationRegistry.getDefault().getFieldDecoration(fieldDecorationId);
			fControlDecoration.setDescriptionText(status.getMessage());
			fControlDecoration.setImage(decoration.getImage());
			fControlDecoration.show();
		}
	}

	/**
	 * Any value other than "false" shows the bar, including a null value when the key is removed.
	 */
	public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
		if (event.getKey().equals("com.ibm.team.workitem.rcp.ui.SearchBarGroup")) { //$NON-NLS-1$
			setQuickSearchTrimVisibility(!"false".equals(event.getNewValue())); //$NON-NLS-1$
		}
	}

	/**
	 * Shows or hides the container through StatusBarUtil under the same group id the preference
	 * key uses.
	 */
	public void setQuickSearchTrimVisibility(boolean visible) {
		StatusBarUtil.setVisible(fQuickContainer, "com.ibm.team.workitem.rcp.ui.SearchBarGroup", visible); //$NON-NLS-1$
	}
	
}
