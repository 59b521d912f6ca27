/*
 * Edits the list of approvals a work item must have, as one page of a process configuration
 * editor. A Model holds the known roles, the approvals and two flags, and reads and writes them
 * through a memento tree (requires, then approval, then approvers). createControl builds two
 * checkboxes, a table and New/Edit/Remove buttons, then loads the roles in a background job. It
 * sets the table input only when that job finishes, and setting the input is what enables the
 * buttons. New and Edit open EditApprovalDialog, which changes an Approval in place through type
 * radios and per-role spinners; every accepted change calls setDirty.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.deliveradvisor.editors;

import com.ibm.icu.text.UTF16;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.internal.common.util.AbstractProcess;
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
 * An aspect editor for required work item approvals.
 */
public class RequiredWorkItemApprovalAspectEditor extends OperationDetailsAspectEditor {
	/**
	 * Memento names: a requires child carries the unique and requireCodeReviewApprovals booleans
	 * plus approval children, and each approval carries a type plus approvers children holding a
	 * role id and a number-of-approvers count.
	 */
	private static final String TAG_REQUIRES = "requires"; //$NON-NLS-1$
	private static final String TAG_APPROVAL = "approval"; //$NON-NLS-1$
	private static final String ATTR_UNIQUE = "unique"; //$NON-NLS-1$
	private static final String ATTR_REQUIRE_CODE_REVIEW_APPROVALS = "requireCodeReviewApprovals"; //$NON-NLS-1$
		
	
	private static final String ATTR_APPROVAL_TYPE = "type"; //$NON-NLS-1$
	private static final String VAL_APPROVAL_TYPE_APPROVAL = "Approval"; //$NON-NLS-1$
	private static final String VAL_APPROVAL_TYPE_REVIEW = "Review"; //$NON-NLS-1$
	/**
	 * This value is not among DEFINED_APPROVAL_TYPES, so restoreState rejects it as a stored type;
	 * it appears only as display text.
	 */
	private static final String VAL_APPROVAL_TYPE_CODE_REVIEW = "Code Review"; //$NON-NLS-1$
	private static final String VAL_APPROVAL_TYPE_VERIFICATION = "Verification"; //$NON-NLS-1$
	private static final String TAG_APPROVERS = "approvers"; //$NON-NLS-1$
	private static final String ATTR_APPROVER_ROLE = "role"; //$NON-NLS-1$
	private static final String ATTR_APPROVER_COUNT = "number-of-approvers"; //$NON-NLS-1$
	
	/**
	 * Upper bound for each role spinner in the dialog; the minimum there is 0.
	 */
	private static final int MAX_APPROVERS = 99;
	
	/**
	 * This array, APPROVAL_TYPE_LABELS and APPROVAL_TYPE_INTRO_LABEL are parallel: index i in each
	 * refers to the same type, so a new type needs an entry at the same position in all three.
	 */
	static final String[] DEFINED_APPROVAL_TYPES = new String[] {
		VAL_APPROVAL_TYPE_APPROVAL,
		VAL_APPROVAL_TYPE_REVIEW,
		VAL_APPROVAL_TYPE_VERIFICATION,
	};
	
	static final String[] APPROVAL_TYPE_LABELS = new String[] {
		Messages.RequiredWorkItemApprovalAspectEditor_approval,
		Messages.RequiredWorkItemApprovalAspectEditor_review,
		Messages.RequiredWorkItemApprovalAspectEditor_verification,
	};
	
	static final String[] APPROVAL_TYPE_INTRO_LABEL = new String[] {
		Messages.RequiredWorkItemApprovalAspectEditor_approval_intro,
		Messages.RequiredWorkItemApprovalAspectEditor_review_intro,
		Messages.RequiredWorkItemApprovalAspectEditor_verification_intro,
	};
	
	/**
	 * Exact, case-sensitive match. For example, "Review" gives 1, while "review" or null gives -1,
	 * because equals returns false for both.
	 */
	static int getApprovalTypeIndex(String approvalType) {
		for (int i = 0; i < DEFINED_APPROVAL_TYPES.length; i++) {
			if (DEFINED_APPROVAL_TYPES[i].equals(approvalType)) return i;
		}
		return -1;
	}
	
	/**
	 * An unknown type falls back to its raw string, so the dialog and table still show something
	 * readable.
	 */
	static String getApprovalTypeLabel(String approvalType) {
		int i = getApprovalTypeIndex(approvalType);
		if (i >= 0) return APPROVAL_TYPE_LABELS[i];
		
		return approvalType;
	}
	
	/**
	 * Orders role ids case-insensitively with ICU's UTF16.StringComparator, except that "default"
	 * always sorts last. For example, [default, dev, Admin] sorts to Admin, dev, default.
	 * Arguments must be Strings, or the casts throw ClassCastException.
	 */
	static class RoleIdComparator implements java.util.Comparator {
		final UTF16.StringComparator stringComparator;
		RoleIdComparator() {
			stringComparator = new UTF16.StringComparator(false, true, UTF16.StringComparator.FOLD_CASE_DEFAULT);
		}

		public int compare(Object left, Object right) {
			String rLeft = (String)left;
			String rRight = (String)right;
			
			// default role id comes last
			if ("default".equals(rLeft)) { //$NON-NLS-1$
				// Two "default" ids are equal; otherwise whichever side holds "default" sorts
				// after the other.
				if ("default".equals(rRight)) return 0; //$NON-NLS-1$
				return +1;
			} 
			else if ("default".equals(rRight)) { //$NON-NLS-1$
				return -1;
			}
			
			return stringComparator.compare(rLeft, rRight);
		}
	}
	
	/*
	 * A required approval: its type and the number of approvers per role,
	 * kept sorted by role id.
	 */
	static class Approval {
		/**
		 * A new Approval starts as the plain Approval type with no approvers, so the dialog opens
		 * with that radio selected and OK disabled.
		 */
		public String type = VAL_APPROVAL_TYPE_APPROVAL;
		/**
		 * Keys are role ids and values are Integer counts. Because this TreeMap uses
		 * RoleIdComparator, iteration is sorted with "default" last, and ids that differ only by
		 * case share one entry.
		 */
		public Map/*<String,Integer>*/ approvers = new TreeMap(new RoleIdComparator());
		
		/**
		 * A role with no entry reads as 0, which matches setCount deleting the entry at 0.
		 */
		public int getCount(String roleId) {
			final Integer count = (Integer) approvers.get(roleId);
			return count == null ? 0 : count.intValue();
		}
		
		/**
		 * 
		 * @param roleId
		 * @param count  0 means remove roleId
		 */
		public void setCount(String roleId, int count) {
			// Removing the entry instead of storing 0 makes isEmpty mean "no role needs
			// approvers". The OK button and restoreState's result both depend on that.
			if (count == 0) {
				approvers.remove(roleId);
				return;
			}
			
			approvers.put(roleId, new Integer(count));
		}
		
		public boolean isEmpty() {
			return approvers.isEmpty();
		}
		
		/**
		 * Builds the table text. Each entry becomes approverFmt(count, roleLabel), and the entries
		 * are folded left with approversFmt. For roles A=2, B=1 and C=3 the result is
		 * approversFmt(approversFmt(fmt(2,A), fmt(1,B)), fmt(3,C)). A role id missing from
		 * allRoles, as happens before the roles load and fRoles is still empty, is shown as the
		 * raw id.
		 */
		public String toString(IRole[] allRoles, boolean requireCodeReviewApprovals) {
			final HashMap/*<String, IRole>*/ roleIdMap = makeRolesByIdMap(allRoles);
			String approversString = ""; //$NON-NLS-1$
			for (Iterator i = approvers.entrySet().iterator(); i.hasNext();) {
				Map.Entry/*<String,Integer>*/ entry = (Map.Entry) i.next();
				String roleId = (String) entry.getKey();
				IRole role = (IRole) roleIdMap.get(roleId);
				String roleLabel;
				if (role == null) {
					roleLabel = roleId;
				} else {
					roleLabel = com.ibm.team.process.internal.ide.ui.editors.form.util.Util.getText(role);
				}
				final Integer count = (Integer) entry.getValue();
				final String approverString = NLS.bind(Messages.RequiredWorkItemApprovalAspectEditor_approverFmt, count, roleLabel);
				// The first entry starts the string alone, so no separator precedes it.
				if (approversString.length() == 0) {
					approversString = approverString;
					continue;
				}
				approversString = NLS.bind(Messages.RequiredWorkItemApprovalAspectEditor_approversFmt, approversString, approverString);
			}
			
			return getApprovalString(type, approversString, requireCodeReviewApprovals);
		}
		
		/**
		 * A known type is rendered with its intro text at the same index. For example, type
		 * "Review" with the code-review flag on finds index 1, matches the review intro, and so
		 * binds the code-review intro around the approver list instead. Unknown types use
		 * approvalFmt with the raw type text.
		 */
		private String getApprovalString(String approvalType, String allApprovals, boolean requireCodeReviewApprovals) {
			final int i = getApprovalTypeIndex(approvalType);
			if (i >= 0) {
				if (requireCodeReviewApprovals && Messages.RequiredWorkItemApprovalAspectEditor_review_intro.equals(APPROVAL_TYPE_INTRO_LABEL[i])) {
					return NLS.bind(Messages.RequiredWorkItemApprovalAspectEditor_codereview_intro, allApprovals );
				}
				return NLS.bind(APPROVAL_TYPE_INTRO_LABEL[i], allApprovals);
			}
			if (requireCodeReviewApprovals) {
				if (VAL_APPROVAL_TYPE_REVIEW.equals(approvalType)) {
					approvalType = VAL_APPROVAL_TYPE_CODE_REVIEW;
				}
			}

			return NLS.bind(Messages.RequiredWorkItemApprovalAspectEditor_approvalFmt, approvalType, allApprovals);
		}

		/**
		 * allRoles must not be null. If two roles share an id, the later one wins.
		 */
		private HashMap makeRolesByIdMap(IRole[] allRoles) {
			final HashMap/*<String, IRole>*/ map = new HashMap();
			for (int i = 0; i < allRoles.length; i++) {
				IRole role = allRoles[i];
				map.put(role.getId(), role);
			}
			return map;
		}

		/**
		 * Returns false when the trimmed type is blank or is not one of the three defined types.
		 * The type is stored before the approvers are read. Approvers entries with a blank role or
		 * a missing count are skipped, a repeated role overwrites the earlier count, and a count
		 * of 0 removes the role.
		 */
		public boolean restoreState(IMemento memento) {
			final String type = normalize(memento.getString(ATTR_APPROVAL_TYPE));
			if (!isNotNull(type) || getApprovalTypeIndex(type) < 0) return false;
			
			this.type = type;
			
			final IMemento[] approversMementos = memento.getChildren(TAG_APPROVERS);
			if (approversMementos != null) {
				for (int i = 0; i < approversMementos.length; i++) {
					final IMemento approversMemento = approversMementos[i];
					final String role = normalize(approversMemento.getString(ATTR_APPROVER_ROLE));
					final Integer requiredApprovers = approversMemento.getInteger(ATTR_APPROVER_COUNT);
					if (isNotNull(role) && requiredApprovers != null) {
						setCount(role, requiredApprovers.intValue());
					}
				}
			}
			
			// Model.readFrom keeps the approval only when this is true, that is, when at least one
			// role count survived.
			return !isEmpty();
		}

		/**
		 * Writes the type and one approvers child per map key, in comparator order. Counts come
		 * from getCount, so only stored entries are written.
		 */
		public void saveState(IMemento memento) {
			final String t = type;
			memento.putString(ATTR_APPROVAL_TYPE, t);
			Iterator/*<String>*/ i = approvers.keySet().iterator();
			while (i.hasNext()) {
				String roleId = (String) i.next();
				int count = getCount(roleId);
				
				IMemento approversMemento = memento.createChild(TAG_APPROVERS);
				approversMemento.putString(ATTR_APPROVER_ROLE, roleId);
				approversMemento.putInteger(ATTR_APPROVER_COUNT, count);
			}
		}
		
		/**
		 * Replaces this approval's type and entries with those of original. The map object, and
		 * therefore its comparator, is kept. The edit flow uses this to hand the dialog a scratch
		 * copy and to write the result back only on OK.
		 */
		public void copyFrom(Approval original) {
			this.type = original.type;
			this.approvers.clear();
			this.approvers.putAll(original.approvers);
		}
	}
	
	/**
	 * The model for this page.
	 */
	private static class Model {
		/**
		 * fRoles stays empty until the background job in createControl fills it. getRoles,
		 * setPredefinedRoles, readFrom and saveTo are synchronized because setPredefinedRoles runs
		 * on the job thread. add, removeAll and getApprovals are called on the UI thread.
		 */
		private IRole[] fRoles = new IRole[0];
		
		private List/*Approval*/ fApprovals = new ArrayList/*Approval*/();
		private boolean unique = false;
		private boolean fRequireCodeReviewApprovals = false;
		
		public Model() {
		}
		
		/**
		 * Returns the stored array itself; callers should treat it as read-only.
		 */
		public synchronized IRole[] getRoles() {
			return fRoles;
		}
		
		public List getApprovals() {
			return fApprovals;
		}
		
		/**
		 * Sorting by role id with "default" last gives the dialog's spinners the same order as the
		 * approver entries in each Approval.
		 */
		public synchronized void setPredefinedRoles(List definedRoles) {
			fRoles = (IRole[]) definedRoles.toArray(new IRole[definedRoles.size()]);
			sort();
		}
		
		private void sort() {
			Arrays.sort(fRoles, new Comparator() {
				Comparator roleIdComparator = new RoleIdComparator();

				public int compare(Object left, Object right) {
					IRole rLeft = (IRole)left;
					IRole rRight = (IRole)right;
					
					return roleIdComparator.compare(rLeft.getId(), rRight.getId());
				}
			});
		}

		/**
		 * Appends approvals to the current list without clearing it. A missing requires child
		 * changes nothing, and a missing boolean attribute reads as false.
		 */
		public synchronized void readFrom(IMemento memento) {
			final IMemento requiresMemento = memento.getChild(TAG_REQUIRES);
			if (requiresMemento != null) {
				final Boolean uniqueBoolean = requiresMemento.getBoolean(ATTR_UNIQUE);
				this.unique = uniqueBoolean != null && uniqueBoolean.booleanValue();
				final Boolean requireCodeReviewApprovalsBoolean = requiresMemento.getBoolean(ATTR_REQUIRE_CODE_REVIEW_APPROVALS);
				this.fRequireCodeReviewApprovals = requireCodeReviewApprovalsBoolean != null && requireCodeReviewApprovalsBoolean.booleanValue();
				final IMemento[] approvalMementos = requiresMemento.getChildren(TAG_APPROVAL);
				if (approvalMementos != null) {
					for (int i = 0; i < approvalMementos.length; i++) {
						final Approval approval = new Approval();
						final boolean success = approval.restoreState(approvalMementos[i]);
						if (success) {
							// n.b. we only add nonempty, consistent approvals
							add(approval);
						}
					}
				}
			}
		}
		
		/**
		 * With no approvals this writes nothing at all, not even the two flags, and returns false
		 * to the caller.
		 */
		public synchronized boolean saveTo(IMemento memento) {
			if (fApprovals.isEmpty()) {
				return false;
			}
			final IMemento requiresMemento = memento.createChild(TAG_REQUIRES);
			requiresMemento.putBoolean(ATTR_UNIQUE, unique);
			requiresMemento.putBoolean(ATTR_REQUIRE_CODE_REVIEW_APPROVALS, fRequireCodeReviewApprovals);
			for (Iterator i = fApprovals.iterator(); i.hasNext();) {
				Approval approval = (Approval) i.next();
				approval.saveState(requiresMemento.createChild(TAG_APPROVAL));
			}
			return true;
		}

		public void add(Approval approval) {
			fApprovals.add(approval);
		}

		/**
		 * Approval does not override equals, so this removes the exact objects that were selected.
		 */
		public void removeAll(List/*Object*/ toRemove) {
			fApprovals.removeAll(toRemove);
		}

		public void setUnique(boolean unique) {
			this.unique = unique;
		}

		public void setRequireCodeReviewApprovals(boolean requireCodeReviewApprovals) {
			fRequireCodeReviewApprovals = requireCodeReviewApprovals;
		}
	}
	
	/**
	 * True only for a non-null string with non-whitespace content; for example, "  " gives false.
	 */
	private static boolean isNotNull(String string) {
		if (string == null || string.trim().length() <= 0) return false;
		return true;
	}
	
	/**
	 * Turns null into "", so that a later isNotNull check reports false instead of failing.
	 */
	private static String normalize(String string) {
		return (string == null) ? "" : string.trim(); //$NON-NLS-1$
	}

	/**
	 * Ignores the viewer input and returns a snapshot of the model's approvals, in insertion
	 * order.
	 */
	private class ApprovalsContentProvider implements IStructuredContentProvider {
		public Object[] getElements(Object element) {
			return fModel.getApprovals().toArray();
		}

		public void dispose() { }

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { }
	}
	
	private class ApprovalsLabelProvider extends LabelProvider implements ITableLabelProvider {
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/**
		 * Reads the checkbox rather than the model flag, so toggling it followed by a refresh
		 * rewrites every row. The button is null until createControl has run.
		 */
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof Approval) {
				final Approval approval = (Approval) element;
				final boolean forCodeReview = fRequireCodeReviewApprovalsButton == null ? false : fRequireCodeReviewApprovalsButton.getSelection();
				return approval.toString(fModel.getRoles(), forCodeReview);
			}
			return null;
		}
		
	}
	/**
	 * Created in init, which must run before createControl, restoreState or saveState touch it.
	 */
	private Model fModel;
	private TableViewer fTableViewer;
	private JobRunner fJobRunner = new JobRunner(false);
	private Button fNewButton;
	private Button fEditButton;
	private Button fRemoveButton;
	private Button uniqueButton;
	private Button fRequireCodeReviewApprovalsButton;

	/**
	 * Builds the page, then fetches roles off the UI thread. Until the job calls setInput, the
	 * table input is null, which updateEnablement treats as still loading.
	 */
	@Override
	public void createControl(Composite parent, final FormToolkit toolkit) {
		GridLayoutFactory.fillDefaults().applyTo(parent);
		
		Label heading = toolkit.createLabel(parent, Messages.RequiredWorkItemApprovalAspectEditor_1);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(heading);
		heading.setFont(getBoldFont());
		
		uniqueButton = toolkit.createButton(parent, Messages.RequiredWorkItemApprovalAspectEditor_13, SWT.CHECK);
		uniqueButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Each checkbox writes straight into the model and marks the editor dirty.
				fModel.setUnique(uniqueButton.getSelection());
				setDirty();
			}
		});
		
		fRequireCodeReviewApprovalsButton = toolkit.createButton(parent, Messages.RequiredWorkItemApprovalAspectEditor_14, SWT.CHECK);
		fRequireCodeReviewApprovalsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fModel.setRequireCodeReviewApprovals(fRequireCodeReviewApprovalsButton.getSelection());
				setDirty();
				// Row text depends on this checkbox through the label provider, so the table must
				// be refreshed for the change to show.
				if (fTableViewer != null)
					fTableViewer.refresh();
			}
		});

		Composite body = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(body);
		GridLayoutFactory.fillDefaults().spacing(10, 8).numColumns(2).applyTo(body);
		
		Table table = toolkit.createTable(body, SWT.BORDER|SWT.MULTI|SWT.H_SCROLL|SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(true, true).hint(200, 100).applyTo(table);
		fTableViewer = new TableViewer(table);
		fTableViewer.setContentProvider(new ApprovalsContentProvider());
		fTableViewer.setLabelProvider(new ApprovalsLabelProvider());
		fTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateEnablement();
			}
		});
		fTableViewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				IStructuredSelection sel = (IStructuredSelection) event.getSelection();
				// Opening a row, for example by double-click, runs the same edit path as the Edit
				// button.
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
			}
		});
		fEditButton = toolkit.createButton(buttonBar, Messages.RequiredWorkItemApprovalAspectEditor_6, SWT.PUSH);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fEditButton);
		fEditButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doEditApproval();
			}
		});
		fRemoveButton = toolkit.createButton(buttonBar, Messages.RequiredWorkItemApprovalAspectEditor_7, SWT.PUSH);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fRemoveButton);
		fRemoveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doRemoveApproval();
			}
		});
		
		// The input is still null here, so New, Edit and Remove start disabled.
		updateEnablement();
		
		// Read on the UI thread before the job is queued, so the job only touches these final
		// locals, the model and the display.
		final IProcessItem processItem = getAspect().getProcessContainerWorkingCopy().getUnderlyingProcessItem();
		final IRole[] explicitlyDefinedRoles = ((AbstractProcessAspect)getAspect()).getRootAspect().getDefinedRoles();
		final Display display = fTableViewer.getControl().getDisplay();
		fJobRunner.enqueue(Messages.RequiredWorkItemApprovalAspectEditor_5, new RepositoryOperation() {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
				final List allRoles = new ArrayList();
				
				// The merged list holds the process area's roles first, then explicitly defined
				// roles whose id is not already present, then the default role if it is missing.
				if (processItem instanceof IProcessArea) {
					IProcessArea processArea = (IProcessArea) processItem;
					IRole[] inheritedRoles = Util.getAllRoles(processArea, monitor);
					if (inheritedRoles != null)
						allRoles.addAll(Arrays.asList(inheritedRoles));
				}
				
				if (explicitlyDefinedRoles != null) {
					for (int i = 0; i < explicitlyDefinedRoles.length; i++) {
						IRole role = explicitlyDefinedRoles[i];
						if (!containsRole(allRoles, role))
							allRoles.add(role);
					}
				}
				
				// This check uses IRole.equals, whereas the explicit roles above are deduplicated
				// by id through containsRole.
				if (!allRoles.contains(AbstractProcess.fgDefaultRole)) {
					allRoles.add(AbstractProcess.fgDefaultRole);
				}
				fModel.setPredefinedRoles(allRoles);
				// setInput must run on the display thread. The disposed check covers the editor
				// being closed while the job was still running.
				display.asyncExec(new Runnable() {
					public void run() {
						if (!fTableViewer.getTable().isDisposed()) {
							// The input object only marks loading as finished; the content
							// provider reads fModel directly.
							fTableViewer.setInput(fModel);
							updateEnablement();
						}
					}
				});
			}
			
			// compares roles by id rather than by IRole.equals()
			private boolean containsRole(List roles, IRole role) {
				Iterator iter = roles.iterator();
				while (iter.hasNext()) {
					IRole existingRole = (IRole) iter.next();
					if (role.getId().equals(existingRole.getId()))
						return true;
					
				}
				return false;
			}
		});
	}
	
	/**
	 * Edit needs exactly one selected row and Remove needs at least one; for example, two selected
	 * rows leave Edit disabled and Remove enabled. Both checkboxes are also resynced from the
	 * model here, which is how flags read by restoreState reach the UI.
	 */
	private void updateEnablement() {
		boolean loading = (fTableViewer.getInput() == null);
		IStructuredSelection sel = (IStructuredSelection) fTableViewer.getSelection();
		final int n = sel.size();
		fNewButton.setEnabled(!loading);
		fEditButton.setEnabled(!loading && n == 1);
		fRemoveButton.setEnabled(!loading && n >= 1);
		uniqueButton.setSelection(fModel.unique);
		if (fRequireCodeReviewApprovalsButton != null)
			fRequireCodeReviewApprovalsButton.setSelection(fModel.fRequireCodeReviewApprovals);
	}

	private Shell getShell() {
		return fTableViewer.getTable().getShell();
	}

	/**
	 * The dialog edits a fresh approval directly, and a cancel simply discards it. OK is only
	 * possible once some role has a nonzero count.
	 */
	private void doNewApproval() {
		Approval approval = new Approval();
		EditApprovalDialog dialog = new EditApprovalDialog(getShell(), Messages.RequiredWorkItemApprovalAspectEditor_8, approval);
		if (dialog.open() == Window.OK) {
			fModel.add(approval);
			fTableViewer.refresh();
			fTableViewer.setSelection(new StructuredSelection(approval));
			setDirty();
		}
	}

	private void doEditApproval() {
		IStructuredSelection sel = (IStructuredSelection) fTableViewer.getSelection();
		doEditApproval(sel);
	}

	/**
	 * Any selection other than a single Approval is ignored. The dialog works on a copy, so Cancel
	 * leaves the original untouched. On OK the copy is written back and only that row is updated.
	 */
	private void doEditApproval(IStructuredSelection sel) {
		if (sel.size() != 1 || !(sel.getFirstElement() instanceof Approval)) return;
		
		final Approval toEdit = (Approval) sel.getFirstElement();
		final Approval dup = new Approval();
		dup.copyFrom(toEdit);
		
		EditApprovalDialog dialog = new EditApprovalDialog(getShell(), Messages.RequiredWorkItemApprovalAspectEditor_9, dup);
		if (dialog.open() == Window.OK) {
			toEdit.copyFrom(dup);
			fTableViewer.update(toEdit, null);
			setDirty();
		}
	}

	/**
	 * Removes the selected objects by identity and refreshes the whole table.
	 */
	private void doRemoveApproval() {
		IStructuredSelection sel = (IStructuredSelection) fTableViewer.getSelection();
		if (sel.isEmpty()) return;
		
		fModel.removeAll(sel.toList());
		fTableViewer.refresh();
		setDirty();
	}
	
	private Font getBoldFont() {
		return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
	}

	@Override
	public void dispose() {
	}
	
	/**
	 * A new Model is built on each init, so restoreState must follow init.
	 */
	@Override
	public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
		super.init(site, inputAspect);
		fModel = new Model();
	}
	
	public void restoreState(IMemento memento) {
		fModel.readFrom(memento);
	}
	
	/**
	 * Returns false when there are no approvals, in which case the model has written nothing.
	 */
	public boolean saveState(IMemento memento) {
		return fModel.saveTo(memento);
	}

	/**
	 * Edits the given Approval live: radios set its type and spinners set its counts. The caller
	 * decides whether to keep the result.
	 */
	class EditApprovalDialog extends BaseAspectEditorDialog {

		private final String DIALOG_SETTINGS_SECTION = EditApprovalDialog.class.getName();
		
		private String fTitle;
		private Approval fApproval;
		public EditApprovalDialog(Shell parentShell, String title, Approval approval) {
			super(parentShell);
			fTitle = title;
			fApproval = approval;
			setHelpAvailable(false);
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
		 */
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText(fTitle);
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
		 */
		protected Control createDialogArea(Composite parent) {
			Composite composite = (Composite)super.createDialogArea(parent);
	
			// Each dialog gets its own FormToolkit, which is disposed together with the dialog
			// area because it holds SWT resources.
			final FormToolkit toolkit = new FormToolkit(composite.getDisplay());
			toolkit.getColors().setBackground(parent.getBackground());

			composite.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					toolkit.dispose();
				}});
			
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
			
			Composite typeComposite = toolkit.createComposite(top);
			GridDataFactory.fillDefaults().applyTo(typeComposite);
			GridLayoutFactory.fillDefaults().numColumns(4).applyTo(typeComposite);
			
			toolkit.createLabel(typeComposite, Messages.RequiredWorkItemApprovalAspectEditor_11);
			
			// Adds one radio per defined type, selected when it matches the approval's type. Radio
			// listeners fire on both deselection and selection, so the getSelection check keeps
			// only the newly chosen type.
			final String[] types = DEFINED_APPROVAL_TYPES;
			for (int i = 0; i < types.length; i++) {
				final String type = types[i];
				final String label = getApprovalTypeLabel(type);
				final Button button = toolkit.createButton(typeComposite, label, SWT.RADIO);
				button.setSelection(type.equals(fApproval.type));
				button.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						if (button.getSelection()) {
							fApproval.type = type;
						}
					}
				});
			}
			
			toolkit.createLabel(top, Messages.RequiredWorkItemApprovalAspectEditor_12);
			
			ScrolledForm scrolledForm = toolkit.createScrolledForm(top);
			GridDataFactory.fillDefaults().grab(true, true).
				indent(10, 0).
				hint(350, 200).applyTo(scrolledForm);
    		
			final Composite approversComposite = scrolledForm.getBody();
			approversComposite.setBackground(top.getBackground());
			// The ColumnLayout spreads the role items over 1 to 10 columns as the width allows.
			ColumnLayout layout = new ColumnLayout();
			layout.minNumColumns = 1;
			layout.maxNumColumns = 10;
			layout.leftMargin = layout.topMargin = layout.rightMargin = layout.bottomMargin = 0;
			Point spacing = LayoutConstants.getSpacing();
			layout.horizontalSpacing = spacing.x;
			layout.verticalSpacing = spacing.y;
			approversComposite.setLayout(layout);
			// New and Edit are only reachable after the role job has set the table input, so this
			// array is already filled.
			createRoleItems(approversComposite, toolkit, fModel.getRoles());
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.dialogs.Dialog#create()
		 */
		public void create() {
			// The OK button exists only after super.create(), so updateOK must come after this
			// call.
			super.create();
			
			updateOK();
		}
		
		private void updateOK() {
			// OK is enabled only while the approval has at least one nonzero role count.
			getButton(IDialogConstants.OK_ID).setEnabled(!fApproval.isEmpty());
		}

		private void createRoleItems(Composite parent, FormToolkit toolkit, IRole[] roles) {
			for (int i = 0; i < roles.length; i++) {
				createRoleItem(parent, toolkit, roles[i]);
			}
		}

		/**
		 * The spinner starts at the approval's count for this role, within 0..MAX_APPROVERS,
		 * stepping by 1 or by 10 per page. Every change goes through setCount, so 0 removes the
		 * role, and then OK is re-evaluated. Role ids stored in the approval but absent from the
		 * role list get no spinner and are left unchanged.
		 */
		private void createRoleItem(Composite parent, FormToolkit toolkit, final IRole role) {
			Composite composite = toolkit.createComposite(parent);
			GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
			
			final String roleId = role.getId();
			final int count = fApproval.getCount(roleId);
			final Spinner spinner = new Spinner(composite, SWT.NONE);
			toolkit.adapt(spinner, true, false);
			GridDataFactory.fillDefaults().applyTo(spinner);
			spinner.setValues(count, 0, MAX_APPROVERS, 0, 1, 10);

			final Label roleLabel = toolkit.createLabel(composite, Util.getText(role));
			GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).applyTo(roleLabel);
			
			spinner.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					int selection = spinner.getSelection();
					fApproval.setCount(role.getId(), selection);
					updateOK();
				}
			});
		}

		/**
		 * Returns this dialog's settings section key, which is the class name.
		 */
		protected String getBoundSettingPreferenceSectionName() {
			return DIALOG_SETTINGS_SECTION;
		}

	}
}
