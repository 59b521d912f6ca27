/*
 * Edits a list of work-item approval rules for a process aspect, where each rule has one type
 * (Approval, Review or Verification) and a count of required approvers per role ID. init creates
 * the Model, restoreState fills it from the memento's requires/approval children, and saveState
 * writes it back. createControl builds a table with New, Edit and Remove buttons over that same
 * Model. Roles are gathered by a queued job and handed to the Model, and the table gets its input
 * only once the job posts back to the UI thread; until then every button stays disabled. Edits
 * happen in a modal dialog that works on a copy of a rule, and the copy is written back only when
 * OK is pressed.
 */
package com.ibm.team.process.internal.definitions.ide.ui.deliver.editors;

import com.ibm.icu.text.UTF16;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.internal.common.util.AbstractProcess;
import com.ibm.team.process.internal.definitions.ide.ui.DefinitionsIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.editors.form.AbstractProcessAspect;
import com.ibm.team.process.internal.ide.ui.editors.form.util.Util;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.widgets.ColumnLayout;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Supports configuration of the team process required-work-item aspect
 */
public class RequiredWorkItemApprovalAspectEditor extends OperationDetailsAspectEditor {

    /**
     * Child element of the aspect memento that holds one approval element per rule; Model.readFrom
     * and Model.saveTo use it.
     */
    private static final String TAG_REQUIRES = "requires"; //$NON-NLS-1$

    private static final String TAG_APPROVAL = "approval"; //$NON-NLS-1$
    private static final String ATTR_APPROVAL_TYPE = "type"; //$NON-NLS-1$
    private static final String VAL_APPROVAL_TYPE_APPROVAL = "Approval"; //$NON-NLS-1$
    private static final String VAL_APPROVAL_TYPE_REVIEW = "Review"; //$NON-NLS-1$
    private static final String VAL_APPROVAL_TYPE_VERIFICATION = "Verification"; //$NON-NLS-1$

    /**
     * Each approval element has one approvers child per role, which carries the role ID and the
     * required count.
     */
    private static final String TAG_APPROVERS = "approvers"; //$NON-NLS-1$
    private static final String ATTR_APPROVER_ROLE = "role"; //$NON-NLS-1$
    private static final String ATTR_APPROVER_COUNT = "number-of-approvers"; //$NON-NLS-1$

    /**
     * Upper bound of each role's spinner in the edit dialog; the lower bound is 0, which removes
     * the role from a rule.
     */
    private static final int MAX_APPROVERS = 99;

    /**
     * The three arrays are parallel: index i of DEFINED_APPROVAL_TYPES picks the display label and
     * the intro format at the same index, so they must keep the same order and length.
     */
    final static String[] DEFINED_APPROVAL_TYPES = {
            VAL_APPROVAL_TYPE_APPROVAL, VAL_APPROVAL_TYPE_REVIEW, VAL_APPROVAL_TYPE_VERIFICATION};
    final static String[] APPROVAL_TYPE_LABELS = {
    		Messages.RequiredWorkItemApprovalAspectEditor_approval, 
    		Messages.RequiredWorkItemApprovalAspectEditor_review, 
    		Messages.RequiredWorkItemApprovalAspectEditor_verification };
    final static String[] APPROVAL_TYPE_INTRO_LABEL = {
    		Messages.RequiredWorkItemApprovalAspectEditor_approval_intro, 
    		Messages.RequiredWorkItemApprovalAspectEditor_review_intro, 
    		Messages.RequiredWorkItemApprovalAspectEditor_verification_intro };

    /**
     * Get the index of the given approval type in DEFINED_APPROVAL_TYPES
     * @param approvalType
     * @return the index, or -1 if the type is not defined
     */
    static int getApprovalTypeIndex(String approvalType) {
    	// Linear search with equals, so a null or unknown type yields -1; for example "Review"
    	// gives 1, but "review" gives -1 because the match is case-sensitive.
    	for (int i = 0; i < DEFINED_APPROVAL_TYPES.length; i++) {
    		if (DEFINED_APPROVAL_TYPES[i].equals(approvalType)) {
    			return i;
    		}
    	}
		return -1;
	}

    static String getApprovalTypeLabel(String approvalType) {
		int i = getApprovalTypeIndex(approvalType);
		if (i >= 0) {
			return APPROVAL_TYPE_LABELS[i];
		}
		// An unknown type is shown as its raw stored value instead of a localized label.
		return approvalType;
	}

	/**
	 * Orders Strings by: 
	 * <ul>
	 * <li>The role named "default" is greater than all other roles, and equal to itself
	 * <li>Other role ids sorted by alphabetical order
	 *
     * Role ids are compared alphabetically, ignoring case.
     */
    static class RoleIdComparator implements Comparator {
    	
    	final UTF16.StringComparator stringComparator;
		
		RoleIdComparator() {
			// ICU comparator with case ignored (second argument) and default case folding; used as
			// the TreeMap comparator in Approval, it makes IDs that differ only by case a single
			// key.
			stringComparator = new UTF16.StringComparator(false, true, 0);
		}
		
		public int compare(Object left, Object right) {
			String rLeft = (String)left;
			String rRight = (String)right;
			// "default" sorts after every other ID, so sorting dev, default, Admin gives Admin,
			// dev, default; any other pair falls through to the ICU comparison.
			if ("default".equals(rLeft)) { //$NON-NLS-1$
				if ("default".equals(rRight)) { //$NON-NLS-1$
					return 0;
				}
				return 1;
			} else if ("default".equals(rRight)) { //$NON-NLS-1$
				return -1;
			} else {
				return stringComparator.compare(rLeft, rRight);
			}
		}
    }

    /**
     * An approval requirement rule.
     */
	static class Approval {
		/**
		 * New rules start with the Approval type, so the dialog preselects that radio button for
		 * them.
		 */
		public String type = VAL_APPROVAL_TYPE_APPROVAL;
		/**
		 * A Map of required approver counts by role ID.
		 */
		public Map approvers = new TreeMap(new RoleIdComparator());
		
		/**
		 * A role that is absent from the map reads as 0, which matches setCount, since setCount
		 * never stores a zero.
		 */
		public int getCount(String roleId) {
			Integer count = (Integer) approvers.get(roleId);
			return count == null ? 0 : count.intValue();
		}

		public void setCount(String roleId, int count) {
			// Zero removes the entry instead of storing it, so the map holds only nonzero counts
			// and isEmpty means that no role requires any approver.
			if (count == 0) {
				approvers.remove(roleId);
			} else {
				approvers.put(roleId, new Integer(count));
			}
		}
		
		public boolean isEmpty() {
			return approvers.isEmpty();
		}

		/**
		 * Builds the table text. Each entry, in comparator order, becomes one approverFmt piece
		 * (count, role label), the pieces are folded left to right with approversFmt, and the
		 * result is wrapped in the type's intro format. For example, {dev=2, default=1} becomes
		 * approverFmt(2, dev label) joined with approverFmt(1, default label).
		 */
		public String toString(IRole[] allRoles) {
			HashMap roleIdMap = makeRolesByIdMap(allRoles);
			String approversString = ""; //$NON-NLS-1$
			Iterator i = approvers.entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry entry = (Map.Entry)i.next();
				String roleId = (String)entry.getKey();
				IRole role = (IRole)roleIdMap.get(roleId);
				String roleLabel;
				// A role ID that is not among allRoles, such as one saved earlier but no longer
				// defined, is shown as the raw ID.
				if (role == null) {
					roleLabel = roleId;
				} else {
					roleLabel = Util.getText(role);
				}
				Integer count = (Integer)entry.getValue();
				String approverString = NLS.bind(Messages.RequiredWorkItemApprovalAspectEditor_approverFmt, count, roleLabel);
				// The first piece starts the string, and each later piece is combined with the
				// text built so far, so the nesting grows on the left.
				if (approversString.length() == 0) {
					approversString = approverString;
				} else {
					approversString = NLS.bind(Messages.RequiredWorkItemApprovalAspectEditor_approversFmt, approversString, approverString);
				}
			}
			return getApprovalString(type, approversString);
		}

		private String getApprovalString(String approvalType, String allApprovals) {
			int i = getApprovalTypeIndex(approvalType);
			if (i >= 0) {
				return NLS.bind(APPROVAL_TYPE_INTRO_LABEL[i], allApprovals);
			}
			return NLS.bind(Messages.RequiredWorkItemApprovalAspectEditor_approvalFmt, 
					approvalType, allApprovals);
		}

		/**
		 * If two roles share an ID, the later one replaces the earlier one in the map.
		 */
		private HashMap makeRolesByIdMap(IRole[] allRoles) {
			HashMap map = new HashMap();
			for (int i = 0; i < allRoles.length; i++) {
				IRole role = allRoles[i];
				map.put(role.getId(), role);
			}
			return map;
		}

		/**
		 * Returns false when the type attribute is missing, blank or not one of the defined types,
		 * or when no approvers child leaves a nonzero count. Children with a blank role or a
		 * missing count are skipped, and a count of 0 removes any earlier entry for that role. The
		 * type field is assigned before the approvers are read, even if false is returned later.
		 */
		public boolean restoreState(IMemento memento) {
			String type = normalize(memento.getString(ATTR_APPROVAL_TYPE));
			if (!isNotNull(type) || getApprovalTypeIndex(type) < 0) {
				return false;
			}
			this.type = type;
			IMemento[] approversMementos = memento.getChildren(TAG_APPROVERS);
			if (approversMementos != null) {
				for (int i = 0; i < approversMementos.length; i++) {
					IMemento approversMemento = approversMementos[i];
					String role = normalize(approversMemento.getString(ATTR_APPROVER_ROLE));
					Integer requiredApprovers = approversMemento.getInteger(ATTR_APPROVER_COUNT);
					if (isNotNull(role) && requiredApprovers != null) {
						setCount(role, requiredApprovers.intValue());
					}
				}
			}
			return !isEmpty();
		}

		/**
		 * Writes the type and then one approvers child per map entry in comparator order, so
		 * "default" is written last; zero counts never appear because setCount drops them.
		 */
		public void saveState(IMemento memento) {
			memento.putString(ATTR_APPROVAL_TYPE, type);
			Iterator i = approvers.keySet().iterator();
			while (i.hasNext()) {
				String roleId = (String)i.next();
				int count = getCount(roleId);
				IMemento approversMemento = memento.createChild(TAG_APPROVERS);
				approversMemento.putString(ATTR_APPROVER_ROLE, roleId);
				approversMemento.putInteger(ATTR_APPROVER_COUNT, count);
			}
		}

		/**
		 * Replaces this rule's type and counts with those of original; the map is cleared first so
		 * that roles missing from original do not survive. Used both to make the dialog's working
		 * copy and to write that copy back.
		 */
		public void copyFrom(Approval original) {
			this.type = original.type;
			approvers.clear();
			approvers.putAll(original.approvers);
		}
	}

	/**
	 * Our model. Has an ordered list of approval requirement rules, plus a current list of role IDs defined for the role's team area.
	 */
	static class Model {
		
		/**
		 * Starts as an empty array so that labels and the dialog have a non-null array before the
		 * job supplies roles; setPredefinedRoles replaces it with a new array.
		 */
		private IRole[] fRoles = new IRole[0];

		/**
		 * Rules in table order; this same list object is read by the content provider and changed
		 * by add and removeAll.
		 */
		private List fApprovals = new ArrayList();

		public Model() {
		}

		/**
		 * The returned array may only be iterated over, not modified.
		 */
		public synchronized IRole[] getRoles() {
			return fRoles;
		}
		
		public List getApprovals() {
			return fApprovals;
		}
		
		/**
		 * Copies the list into a new array and sorts it by role ID with "default" last, so the
		 * dialog shows the role spinners in that order.
		 */
		public synchronized void setPredefinedRoles(List definedRoles) {
			fRoles = (IRole[]) definedRoles.toArray(new IRole[definedRoles.size()]);
			sort();
		}

		private void sort() {
			Arrays.sort(fRoles, new RoleOrderComparator(this));
		}

		/**
		 * A missing requires child leaves the model unchanged. Approvals that restoreState rejects
		 * are not added, so they are also absent from the next save. Accepted rules are appended
		 * to the list.
		 */
		public synchronized void readFrom(IMemento memento) {
			IMemento requiresMemento = memento.getChild(TAG_REQUIRES);
			if (requiresMemento == null) {
				return;
			}
			IMemento[] approvalMementos = requiresMemento.getChildren(TAG_APPROVAL);
			if (approvalMementos != null) {
				for (int i = 0; i < approvalMementos.length; i++) {
					Approval approval = new Approval();
					if (approval.restoreState(approvalMementos[i])) {
						add(approval);
					}
				}
			}
		}
		
		/**
		 * Writes nothing and returns false when there are no rules; otherwise creates one requires
		 * child holding one approval child per rule, in list order, and returns true.
		 */
		public synchronized boolean saveTo(IMemento memento) {
			if (fApprovals.isEmpty()) {
				return false;
			}
			IMemento requiresMemento = memento.createChild(TAG_REQUIRES);
			Iterator i = fApprovals.iterator();
			while (i.hasNext()) {
				Approval approval = (Approval) i.next();
				approval.saveState(requiresMemento.createChild(TAG_APPROVAL));
			}
			return true;
		}

		public void add(Approval approval) {
			fApprovals.add(approval);
		}

		public void removeAll(List toRemove) {
			// Matching uses equals, which Approval does not override, so only the selected rule
			// objects themselves are removed, even when another rule has the same content.
			fApprovals.removeAll(toRemove);
			
		}
	}

	/**
	 * Treats whitespace-only strings as absent; for example "  " gives false.
	 */
	private static boolean isNotNull(String string) {
		if (string != null &&
				string.trim().length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Maps null to the empty string, so callers can test the result with isNotNull without a
	 * separate null check.
	 */
	private static String normalize(String string) {
		return string == null ? "" : string.trim(); //$NON-NLS-1$
	}

	private class ApprovalsContentProvider implements IStructuredContentProvider {
		/**
		 * Ignores the viewer input and returns the Model's current rules, so refresh picks up adds
		 * and removes made directly on the Model.
		 */
		public Object[] getElements(Object element) {
			return fModel.getApprovals().toArray();
		}
	
		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	private class ApprovalsLabelProvider extends LabelProvider implements ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof Approval) {
				Approval approval = (Approval)element;
				// The column index is ignored. The roles are passed so that role IDs can be shown
				// with their role labels.
				return approval.toString(fModel.getRoles());
			} else {
				return null;
			}
		}
	}

	/**
	 * The approval rules being edited
	 */
	private Model fModel;

	private TableViewer fTableViewer;
	
	/**
	 * Runs the role-loading operation that createControl queues.
	 */
	private JobRunner fJobRunner = new JobRunner(false);

	private Button fNewButton;

	private Button fEditButton;

	private Button fRemoveButton;

	public void createControl(Composite parent, FormToolkit toolkit) {
    	
    	GridLayoutFactory.fillDefaults().applyTo(parent);
    	
    	Label heading = toolkit.createLabel(parent, Messages.RequiredWorkItemApprovalAspectEditor_1); 
    	GridDataFactory.fillDefaults().grab(true, false).applyTo(heading);
		heading.setFont(getBoldFont());
    	
    	Composite body = toolkit.createComposite(parent);
    	
    	GridDataFactory.fillDefaults().grab(true, true).applyTo(body);
    	// Two columns: the table on the left and the button bar on the right.
    	GridLayoutFactory.fillDefaults().spacing(10, 8).numColumns(2).applyTo(body);

    	Table table = toolkit.createTable(body, SWT.BORDER | SWT.V_SCROLL
				| SWT.H_SCROLL | SWT.MULTI);
    	// The hint gives the table a preferred size of 200 by 100 pixels, and grab lets it take
    	// the remaining space.
    	GridDataFactory.fillDefaults().grab(true, true).hint(200, 100).applyTo(table);
		
		fTableViewer = new TableViewer(table);
		fTableViewer.setContentProvider(new ApprovalsContentProvider());
		fTableViewer.setLabelProvider(new ApprovalsLabelProvider());
		fTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateEnablement();
			}
		});
		// An open event (double-click or Enter) edits the event's selection, which doEditApproval
		// ignores unless exactly one rule is selected.
		fTableViewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				IStructuredSelection sel = (IStructuredSelection) event.getSelection();
				doEditApproval(sel);
			}
		});
		
		Composite buttonBar = toolkit.createComposite(body);
		GridDataFactory.fillDefaults().applyTo(buttonBar);
		GridLayoutFactory.fillDefaults().applyTo(buttonBar);
		
		fNewButton = toolkit.createButton(buttonBar, Messages.RequiredWorkItemApprovalAspectEditor_0, SWT.PUSH);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fNewButton);
		fNewButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doNewApproval();
			}});
		
		
		
		
		fEditButton = toolkit.createButton(buttonBar, Messages.RequiredWorkItemApprovalAspectEditor_6, SWT.PUSH);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fEditButton);
		fEditButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doEditApproval();
			}});
		
		fRemoveButton = toolkit.createButton(buttonBar, Messages.RequiredWorkItemApprovalAspectEditor_7, SWT.PUSH);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fRemoveButton);
		fRemoveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doRemoveApproval();
			}});
		
		
		// The viewer has no input yet, so all three buttons start disabled.
		updateEnablement();
		
		// These values are read on the UI thread before the job is queued; the job uses only them
		// and the Model, and it hands widget work back through asyncExec.
		final IProcessItem processItem =
				getAspect().getProcessContainerWorkingCopy().getUnderlyingProcessItem();
		final IRole[] explicitlyDefinedRoles =
				((AbstractProcessAspect)getAspect()).getRootAspect().getDefinedRoles();
		final Display display = fTableViewer.getControl().getDisplay();
		fJobRunner.enqueue(Messages.RequiredWorkItemApprovalAspectEditor_5, new RepositoryOperation() {
			@SuppressWarnings("unchecked")
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
					throws TeamRepositoryException {
				// Role list order: inherited roles (only for a team area), then the aspect's
				// explicitly defined roles, then the default role if the list does not already
				// contain it.
				final List allRoles = new ArrayList();
				if (processItem instanceof ITeamArea) {
		            final ITeamArea teamArea = (ITeamArea) processItem;
			        final IRole[] inheritedRoles = Util.getInheritedRoles(teamArea, monitor);
			        if (inheritedRoles != null)
			            allRoles.addAll(Arrays.asList(inheritedRoles));
				}
		        if (explicitlyDefinedRoles != null)
		            allRoles.addAll(Arrays.asList(explicitlyDefinedRoles));
				// Adds the shared default role when it is missing, so that it always appears among
				// the dialog's spinners.
				if (!allRoles.contains(AbstractProcess.fgDefaultRole)) {
					allRoles.add(AbstractProcess.fgDefaultRole);
				}
				fModel.setPredefinedRoles(allRoles);
				// Input must be set on the UI thread. The disposed check covers the editor being
				// closed while roles were loading, and a non-null input is what ends the loading
				// state in updateEnablement.
				display.asyncExec(new Runnable() {
					public void run() {
						if (!fTableViewer.getTable().isDisposed()) {
							fTableViewer.setInput(fModel);    					
							updateEnablement();
						}
					}
				});
			}
		});		
	}
	
    /**
     * Update the enablement, loading and selected rule.
     * May be called in the UI thread only.
     */
    private void updateEnablement() {
    	boolean loading = fTableViewer.getInput() == null;
    	IStructuredSelection sel = (IStructuredSelection) fTableViewer.getSelection();
    	int n = sel.size();
    	fNewButton.setEnabled(!loading);
    	// Edit needs exactly one selected rule, while Remove accepts several, which matches what
    	// doEditApproval and doRemoveApproval handle.
    	fEditButton.setEnabled(!loading && n == 1);
    	fRemoveButton.setEnabled(!loading && n >= 1);
		
	}

	private Shell getShell() {
		return fTableViewer.getTable().getShell();
	}
	
	/**
	 * The dialog edits the new rule directly; the rule joins the model only on OK, and a cancelled
	 * rule is discarded.
	 */
	private void doNewApproval() {
		Approval approval = new Approval();
		EditApprovalDialog dialog = new EditApprovalDialog(getShell(),
				Messages.RequiredWorkItemApprovalAspectEditor_8, approval);
		if (dialog.open() == Window.OK) {
			fModel.add(approval);
			fTableViewer.refresh();
			fTableViewer.setSelection(new StructuredSelection(approval));
			setDirty();
		}
	}
	
	
	private void doEditApproval() {
		IStructuredSelection sel = (IStructuredSelection)fTableViewer.getSelection();
		doEditApproval(sel);
	}

	private void doEditApproval(IStructuredSelection sel) {
		if (sel.size() != 1 ||
				!(sel.getFirstElement() instanceof Approval)) {
			return;
		}

		// The dialog works on a copy so that Cancel leaves the listed rule untouched. On OK the
		// copy is written back, and only that row's label is refreshed.
		Approval toEdit = (Approval) sel.getFirstElement();
		Approval dup = new Approval();
		dup.copyFrom(toEdit);
		EditApprovalDialog dialog = new EditApprovalDialog(getShell(),
				Messages.RequiredWorkItemApprovalAspectEditor_9, dup);
		if (dialog.open() == Window.OK) {
			toEdit.copyFrom(dup);
			fTableViewer.update(toEdit, null);
			setDirty();
		}
	}
	
	private void doRemoveApproval() {
		IStructuredSelection sel = (IStructuredSelection) fTableViewer.getSelection();
		if (!sel.isEmpty()) {
			fModel.removeAll(sel.toList());
			fTableViewer.refresh();
			setDirty();
		}
	}
	
    /**
     * Bold variant of the default JFace font taken from the shared registry, which owns the font,
     * so it is not disposed here.
     */
    private Font getBoldFont() {
    	return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.forms.AbstractFormPart#dispose()
     */
    public void dispose() {
    }


	/* (non-Javadoc)
	 * @see com.ibm.team.process.ide.ui.OperationDetailsAspectEditor#init(com.ibm.team.process.ide.ui.IProcessAspectEditorSite, com.ibm.team.process.ide.ui.ProcessAspect)
	 */
	public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
		// Creates a fresh Model on each init; restoreState, saveState and createControl all use
		// it, so init must run before any of them.
		super.init(site, inputAspect);
		fModel = new Model();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.ide.ui.OperationDetailsAspectEditor#restoreState(com.ibm.team.foundation.common.util.IMemento)
	 */
	public void restoreState(IMemento memento) {
		// Restored rules are appended to whatever the Model already holds.
		fModel.readFrom(memento);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.ide.ui.OperationDetailsAspectEditor#saveState(com.ibm.team.foundation.common.util.IMemento)
	 */
	public boolean saveState(IMemento memento) {
		// The false result for an empty rule list is passed on unchanged.
		return fModel.saveTo(memento);
	}

    class EditApprovalDialog extends TitleAreaDialog {
    	
    	/**
    	 * Dialog bounds are stored under a section named after this class, and every instance
    	 * shares that section.
    	 */
    	private final String DIALOG_SETTINGS_SECTION = EditApprovalDialog.class.getName();

		private String fTitle;

		private Approval fApproval;

		public EditApprovalDialog(Shell parentShell, String title, Approval approval) {
			super(parentShell);
    		this.fTitle = title;
    		this.fApproval = approval;
    		
            // make dialog resizable and maximizable
            setShellStyle(getShellStyle() | SWT.MAX | SWT.RESIZE);
            setHelpAvailable(false);
    	}

    	protected void configureShell(Shell newShell) {
            super.configureShell(newShell);
            newShell.setText(fTitle);
        }

    	protected Control createDialogArea(Composite parent) {
			Composite composite = (Composite) super.createDialogArea(parent);
			
			// A separate toolkit for the dialog, with its background matched to the dialog so that
			// form widgets blend in; it is disposed together with the dialog area.
			FormToolkit toolkit = new FormToolkit(composite.getDisplay());
			toolkit.getColors().setBackground(parent.getBackground());
			composite.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					toolkit.dispose();
				}
			});
			
			Composite top = toolkit.createComposite(composite, SWT.NONE);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(top);
			
			createDialogContents(top, toolkit);
			
	        setTitle(fTitle);
			setMessage(Messages.RequiredWorkItemApprovalAspectEditor_10);
			applyDialogFont(composite);
			return composite;
		}
		
		private void createDialogContents(Composite top, FormToolkit toolkit) {
			GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).applyTo(top);

			// Type
			
			Composite typeComposite = toolkit.createComposite(top);
			GridDataFactory.fillDefaults().applyTo(typeComposite);
			GridLayoutFactory.fillDefaults().numColumns(4).applyTo(typeComposite);
			
			toolkit.createLabel(typeComposite, Messages.RequiredWorkItemApprovalAspectEditor_11);
			
			// One radio button per defined type, with the rule's current type preselected.
			String[] types = DEFINED_APPROVAL_TYPES;
			for (int i = 0; i < types.length; i++) {
				final String type = types[i];
				String label = getApprovalTypeLabel(type);
				final Button button = toolkit.createButton(typeComposite, label, SWT.RADIO);
				button.setSelection(type.equals(fApproval.type));
				
				button.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// Radio buttons also fire on deselection, so only the button that became
						// selected updates the type.
						if (button.getSelection()) {
							fApproval.type = type;
						}
					}});
			}
			
			// Approvers
			
			toolkit.createLabel(top, Messages.RequiredWorkItemApprovalAspectEditor_12);
			
			ScrolledForm scrolledForm = toolkit.createScrolledForm(top);
			GridDataFactory.fillDefaults().grab(true, true).indent(10, 0).hint(350, 200).applyTo(scrolledForm);
		
	        Composite approversComposite = scrolledForm.getBody();
	        approversComposite.setBackground(top.getBackground());

	        // Role items flow into 1 to 10 columns depending on the available width, inside a
	        // scrolled form so that long role lists stay reachable.
	        ColumnLayout layout = new ColumnLayout();
	        layout.minNumColumns = 1;
	        layout.maxNumColumns = 10;
	        layout.leftMargin = 0;
	        layout.topMargin = 0;
	        layout.rightMargin = 0;
	        layout.bottomMargin = 0;
	        Point spacing = LayoutConstants.getSpacing();
	        layout.horizontalSpacing = spacing.x;
	        layout.verticalSpacing = spacing.y;
	        approversComposite.setLayout(layout);

			// The roles come from the Model filled by the job in createControl; New, Edit and open
			// events have nothing to act on until the table has input, so the list is filled when
			// the dialog opens.
			createRoleItems(approversComposite, toolkit, fModel.getRoles());
		}
    	
		/**
		 * The OK button exists only after super.create, so its initial state is set here; a new
		 * rule with no approvers starts with OK disabled.
		 */
		public void create() {
			super.create();
			updateOK();
		}

		/**
		 * Enables the OK button, if some roles are named
		 */
		private void updateOK () {
			getButton(IDialogConstants.OK_ID).setEnabled(!fApproval.isEmpty());
		}
        
        private void createRoleItems(Composite parent, FormToolkit toolkit, IRole[] roles) {
        	for (int i = 0; i < roles.length; i++) {
        		createRoleItem(parent, toolkit, roles[i]);
        	}
        }

		private void createRoleItem(Composite parent, FormToolkit toolkit, IRole role) {
			Composite composite = toolkit.createComposite(parent);
			GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
			
			String roleId = role.getId();
			// Final copy of the role for the listener below.
			final IRole role2 = role;
			int count = fApproval.getCount(roleId);
			// Read-only, so values change only through the arrows. setValues takes the selection,
			// minimum 0, maximum MAX_APPROVERS, 0 digits, increment 1 and page increment 10.
			final Spinner spinner = new Spinner(composite, SWT.READ_ONLY);
			toolkit.adapt(spinner, true, false);
			GridDataFactory.fillDefaults().applyTo(spinner);
			spinner.setValues(count, 0, MAX_APPROVERS, 0, 1, 10);
			
			Label roleLabel = toolkit.createLabel(composite, Util.getText(role));
			GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).applyTo(roleLabel);
			
			spinner.addSelectionListener(new SelectionAdapter() {
				
				public void widgetSelected(SelectionEvent e) {
					// Setting 0 removes the role from the rule, and updateOK then disables OK if
					// no role has a count left; for example, lowering the only nonzero spinner
					// from 1 to 0 disables OK.
					int selection = spinner.getSelection();
					fApproval.setCount(role2.getId(), selection);
					updateOK();
				}});
		}
        
        /**
         * Returns the IDialogSettings for this dialog
         *
         * @return the IDialogSettings for this dialog
         */
        protected IDialogSettings getDialogBoundsSettings() {
            // Creates the section on first use so the dialog has a place to store its size and
            // position.
            IDialogSettings settings = DefinitionsIdeUIPlugin.getDefault().getDialogSettings();
            IDialogSettings section = settings.getSection(DIALOG_SETTINGS_SECTION);
            if (section == null) {
                section = settings.addNewSection(DIALOG_SETTINGS_SECTION);
            }
            return section;
        }
    }
}
