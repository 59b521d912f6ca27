/*
 * After a progress mode change and the inherited handling, walks the transformer's view model
 * inside an update and marks each owner-element entry for a refresh of its "progress" property, so
 * displayed progress follows the new mode. The visitor returns false for owner entries and true
 * for all others.
 */
package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.apt.internal.common.ProgressMode;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.PlanOutlineSettingsListener;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryVisitor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

public class ProgressModeSettingListener extends PlanOutlineSettingsListener {

    private final AbstractJavaPlanModelTransformer fTransformer;

    public ProgressModeSettingListener(AbstractJavaPlanModelTransformer transformer) {
        fTransformer = transformer;
    }

    @Override
    public void handleProgressModeChanged(ProgressMode newValue) {
        super.handleProgressModeChanged(newValue);
        fTransformer.getViewModel().updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
            public Void run(final IViewModelUpdater updateAccessor) throws RuntimeException {
                updateAccessor.accept(new IViewEntryVisitor() {
                    public boolean visit(IViewEntry<?> entry) {
                        if (EntryUtils.isType(entry, OwnerElement.class)) {
                            // "progress" is the same property key that ProgressUpdater refreshes
                            // on folders and top-level items.
                            updateAccessor.update(entry, "progress");
                            return false;
                        }
                        return true;
                    }
                }, null);
                return null;
            }
        });
    }
}
