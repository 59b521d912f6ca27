/*
 * Supplies tooltip generators for build result records, build results and build result handles. A
 * record already in hand is rendered directly. Any other accepted input is treated as a handle,
 * whose origin repository is used to fetch the record through the inherited createHTMLGenerator. A
 * handle with no origin gets a no-repository message instead.
 */
package com.ibm.team.build.internal.ui.tooltips.adaptors.domain;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.ui.tooltips.generators.BuildResultRecordHTMLGenerator;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.jface.preview.HTMLGenerator;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.core.runtime.IProgressMonitor;

public class BuildResultRecordDomainAdapter extends AbstractBuildResultDomainAdapter implements IDomainAdapter {
	
	@Override
	protected Object convertToDomainObject(Object object) {
		// Returns the input unchanged for the three accepted kinds and null for anything else.
		Object result = null;
		if (object instanceof IBuildResultRecord) {
			result = object;
		} else if ((object instanceof IBuildResult)
				|| (object instanceof IBuildResultHandle)) {
			result = object;
		}
		return result;
	}

	/**
	 * Protected hook so subclasses can substitute a different generator for inputs that are
	 * already records.
	 */
	protected BuildResultRecordHTMLGenerator createGenerator(IBuildResultRecord record) {
		return new BuildResultRecordHTMLGenerator(record);
	}

	@Override
	protected HTMLGenerator getGenerator(Object input, IProgressMonitor monitor) {
		HTMLGenerator generator = null;
		if (input instanceof IBuildResultRecord) {
			generator = createGenerator((IBuildResultRecord) input);
		} else {
			// Relies on convertToDomainObject having admitted only records, results and handles;
			// every non-record input is cast to a handle.
			IBuildResultHandle handle = (IBuildResultHandle) input;
			// The handle's origin is read as its repository, and a null origin selects the message
			// branch below.
			ITeamRepository repo = (ITeamRepository) handle.getOrigin();
			// deal with local object
			if (repo != null) {
				generator = super.createHTMLGenerator(handle, repo, monitor);
			} else {
				// With no repository nothing can be fetched, so only a fixed message is shown.
				generator = new HTMLGenerator() {
					@Override
					protected void createControl(Composite parent) {
						new Label(parent, XMLString
								.createFromPlainText(TooltipDomainAdaptorMessages.BuildResultRecordDomainAdapter_NO_REPOSITORY));
					}
				};
			}
		}
		return generator;
	}
}
