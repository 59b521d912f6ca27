/*
 * Supplies hover content for build engines. convertToDomainObject passes build engines and engine
 * handles through unchanged and turns anything else into null. getGenerator then renders the input
 * with a status-record HTML generator.
 */
package com.ibm.team.build.ui;

import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.internal.ui.tooltips.adaptors.domain.AbstractBuildDomainAdapter;
import com.ibm.team.build.internal.ui.tooltips.generators.BuildEngineStatusRecordHTMLGenerator;
import com.ibm.team.jface.preview.HTMLGenerator;
import com.ibm.team.jface.preview.IDomainAdapter;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Provides hover support for build engine related elements.
 *
 */
public class BuildEngineDomainAdapter extends AbstractBuildDomainAdapter implements IDomainAdapter {

	protected Object convertToDomainObject(Object object) {
        if (object instanceof IBuildEngine || object instanceof IBuildEngineHandle) {
            return object;
        }
        return null;
    }

    @Override
    protected HTMLGenerator getGenerator(Object input, IProgressMonitor monitor) {
        // The input is cast to IBuildEngineHandle, and null is passed as the generator's second
        // argument.
        return new BuildEngineStatusRecordHTMLGenerator((IBuildEngineHandle)input, null);
    }
}
