/*
 * Supplies the cell text for a table of DD allocation rows, where each column index from 0 to 12
 * maps to one property of the row and flag columns show a localized yes or stay blank. It also
 * builds two helpers for resolving a data definition entry's display label off the UI thread. The
 * label helper from getLabelHelper stores each resolved label in fValueToLabelMap and refreshes
 * the viewer. The context from getDataDefinitionEntryContext has the parameter type of the
 * helper's non-deprecated background lookup, pairing an entry with this provider's repository.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors;

import com.ibm.team.enterprise.systemdefinition.common.model.IDDAllocation;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataDefinitionEntry;
import com.ibm.team.enterprise.systemdefinition.common.model.OutputNameKind;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.Image;

/**
 * Column order here must match the order in which the table's columns are created, since each cell
 * is chosen only by its index.
 */
public class DDAllocationLabelProvider extends LabelProvider implements ITableLabelProvider {
    protected TableViewer fTableViewer;
    private ITeamRepository fTeamRepository;
    /**
     * May be null; column 1 then falls back to the entry's stored value, but getLabelHelper
     * dereferences it without a check.
     */
    private DDAllocationsControl control;

    public DDAllocationLabelProvider(TableViewer tableViewer, ITeamRepository repo, DDAllocationsControl control) {
        super();
        this.fTableViewer = tableViewer;
        this.fTeamRepository = repo;
        this.control = control;
    }

    public Image getColumnImage(Object element, int columnIndex) {
        return null;
    }

    public String getColumnText(Object element, int columnIndex) {
        // Every element must be an IDDAllocation, or the cast throws ClassCastException.
        IDDAllocation dd = (IDDAllocation) element;
        switch (columnIndex) {
            case 0:
                return dd.getName();
            case 1:
                // The control's DD name is preferred; without a control the data definition
                // entry's raw stored value is shown.
                if (control != null) {
                    return control.getDDName(dd);
                }
                return dd.getDataDefinitionEntry().getValue();

            case 2:
                if (dd.isMember()) {
                    return Messages.ConcatenationLabelProvider_YES;
                } else {
                    return ""; //$NON-NLS-1$
                }
            case 3: {
                // Output name only applies to member allocations; non-members get a blank cell
                // whatever their output settings.
                if (!dd.isMember()) {
                    return ""; //$NON-NLS-1$
                }
                OutputNameKind outputKind = dd.getOutputNameKind();
                if (outputKind == OutputNameKind.SAME_AS_INPUT_LITERAL) {
                    return Messages.ConcatenationLabelProvider_SAME_AS_INPUT;
                } else if (outputKind == OutputNameKind.USE_VARIABLE_LITERAL) {
                    // A variable output name is shown with a leading ampersand, so an output name
                    // of OUT displays as "&OUT".
                    return new StringBuilder("&").append(dd.getOutputName()).toString(); //$NON-NLS-1$
                }
                // Any other output kind shows the stored output name unchanged.
                return dd.getOutputName();
            }
            case 4:
                // Null condition becomes an empty string so the cell never receives null for this
                // column.
                if (dd.getCondition() == null) {
                    return ""; //$NON-NLS-1$
                }
                return dd.getCondition();
            case 5:
                if (dd.isKeep()) {
                    return Messages.ConcatenationLabelProvider_YES;
                } else {
                    return ""; //$NON-NLS-1$
                }
            case 6:
                if (dd.isMod()) {
                    return Messages.ConcatenationLabelProvider_YES;
                } else {
                    return ""; //$NON-NLS-1$
                }

            case 7:
                if (dd.isOutput()) {
                    return Messages.ConcatenationLabelProvider_YES;
                } else {
                    return ""; //$NON-NLS-1$
                }

            case 8:
                // Used-as-input is only meaningful for outputs, so outputs show an explicit yes or
                // no while non-outputs stay blank.
                if (dd.isOutput()) {
                    if (dd.isUsedAsInput()) {
                        return Messages.ConcatenationLabelProvider_YES;
                    } else {
                        return Messages.ConcatenationLabelProvider_NO;
                    }
                } else {
                    return ""; //$NON-NLS-1$
                }
            case 9:
                // Deploy type is shown only for outputs.
                if (!dd.isOutput()) {
                    return ""; //$NON-NLS-1$
                }
                return dd.getDeployType();

            case 10:
                // publish type: 1 = inherit, 2 = always, 3 = on error
                switch (dd.getPublishType()) {
                    case 1:
                        return Messages.DDAllocationDialog_PUBLISH_INHERIT_LABEL;
                    case 2:
                        return Messages.DDAllocationDialog_PUBLISH_ALWAYS_LABEL;
                    case 3:
                        return Messages.DDAllocationDialog_PUBLISH_ON_ERROR_LABEL;
                    // Codes outside 1 to 3 fall through to a blank cell rather than an error.
                    default:
                        return ""; //$NON-NLS-1$
                }

            case 11:
                // consolidate log: 1 = never, 2 = always, 3 = on success
                switch (dd.getConsolidateLog()) {
                    case 1:
                        return Messages.DDAllocationDialog_CONSOLIDATE_NEVER_LABEL;
                    case 2:
                        return Messages.DDAllocationDialog_CONSOLIDATE_ALWAYS_LABEL;
                    case 3:
                        return Messages.DDAllocationDialog_CONSOLIDATE_ON_SUCCESS_LABEL;
                    default:
                        return ""; //$NON-NLS-1$
                }
            case 12:
                // compact: 1 = no, 2 = yes
                switch (dd.getCompact()) {
                    case 1:
                        return Messages.ConcatenationLabelProvider_NO;
                    case 2:
                        return Messages.ConcatenationLabelProvider_YES;
                    default:
                        return ""; //$NON-NLS-1$
                }
        }

        // Only a column index outside 0 to 12 reaches here and gets null.
        return null;
    }

    /**
     * Maps an entry's stored value to the label resolved for it; filled only from the label
     * helper's callback.
     */
    protected Map<String, String> fValueToLabelMap = new HashMap<String, String>();

    //Shouldn't need an async since this is firing in the UI thread
    protected DataDefinitionEntryLabelHelper getLabelHelper() {
        // A new helper is made on each call, sharing the control's system definition cache, so the
        // control must be non-null here.
        return new DataDefinitionEntryLabelHelper(control.getSystemDefinitionCache()) {
            public void labelAvailable(final String label, final IDataDefinitionEntry dataDefEntry) {
                // The callback arrives later through asyncExec, when the table may already be
                // disposed; touching a disposed SWT widget raises an error, so the result is
                // dropped instead.
                if (!fTableViewer.getTable().isDisposed()) {
                    fValueToLabelMap.put(dataDefEntry.getValue(), label);
                    fTableViewer.refresh();
                }
            }
        };
    }

    protected IModeledDataDefinitionEntryContext getDataDefinitionEntryContext(final IDataDefinitionEntry entry) {
        return new IModeledDataDefinitionEntryContext() {
            // The helper reads the entry's kind and value from here and uses the repository only
            // when it has no definition cache.
            public IDataDefinitionEntry getModeledEntry() {
                return entry;
            }

            @Override
            public ITeamRepository getTeamRepository() {
                return fTeamRepository;
            }

            @Override
            public com.ibm.team.enterprise.zos.systemdefinition.common.IDataDefinitionEntry getEntry() {
                return null;
            }
        };
    }
}
