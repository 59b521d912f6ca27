/*
 * Compare editor input for one kind of process data held by two process containers. The
 * constructor looks up each container's content under the given key and hands both contents, with
 * the repository, to RemoteContentCompareEditorInput. The containers and the key are kept to build
 * the title and the side labels. Two inputs are equal when their keys and the state ids on both
 * sides match.
 */
package com.ibm.team.process.internal.ide.ui.history;

import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;

import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

public class ProcessDataCompareEditorInput extends RemoteContentCompareEditorInput {

	private IProcessContainer fLeft;
	private IProcessContainer fRight;
	private String fContentType;

	public ProcessDataCompareEditorInput(ITeamRepository repo, String contentType, IProcessContainer left, IProcessContainer right) {
		super(
			repo, 
			getContentForItem(left, contentType),
			getContentForItem(right, contentType));
		fLeft = left;
		fRight = right;
		fContentType = contentType;
	}
	
	/**
	 * Helper method that gets the IContent of the given content type from the process data map of the item.
	 * Falls back to the compiled content when the 4.0 compiled content is missing.
	 * @param item process container
	 * @param contentType key of the process data content
	 * @return the IContent, or <code>null</code> if there is none
	 */
	private static IContent getContentForItem(IProcessContainer item, String contentType) {
		if (item != null) {
			Map processData = item.getProcessData();
			if (processData != null) {
				Object content = processData.get(contentType);
				// Only the 4.0 compiled key falls back to the older compiled key when the
				// container has no entry under it; other keys simply yield null when absent.
				if (content == null && contentType.equals("com.ibm.team.internal.process.40.compiled.xml")) { //$NON-NLS-1$
					content = processData.get("com.ibm.team.internal.process.compiled.xml"); //$NON-NLS-1$
				}
				// Values in the process data map are expected to be IContent; anything else fails
				// this cast.
				return (IContent) content;
			}
		}
		return null;
	}
	
	protected String computeTitle() {
		return NLS.bind(Messages.ProcessDataCompareEditorInput_0, getNameForData());
	}

	protected String getLeftContentLabel() {
		return getLabelForItem(fLeft);
	}

	protected String getRightContentLabel() {
		return getLabelForItem(fRight);
	}

	private String getLabelForItem(IItem item) {
		Date modified = getModified(item);
		if (modified != null) {
			// The side label is the data name followed by the modification time in the default
			// date-time format; a null container or a missing time gives the data name alone.
			return NLS.bind(Messages.ProcessDataCompareEditorInput_1, getNameForData(), DateFormat.getInstance().format(modified));
		} else {
			return getNameForData();
		}
	}
	
	private String getNameForData() {
		// The process area name comes from the left container only; a null left side uses a fixed
		// message instead.
		String processAreaName = fLeft == null ? Messages.ProcessDataCompareEditorInput_2 : fLeft.getName();
		String compareName = null;
		if (fContentType.equals("com.ibm.team.internal.process.40.compiled.xml")) { //$NON-NLS-1$
			compareName = Messages.ProcessDataCompareEditorInput_3;
		} else if (fContentType.equals("com.ibm.team.internal.process.state.xml")) { //$NON-NLS-1$
			compareName = Messages.ProcessDataCompareEditorInput_4;
		} else if (fContentType.equals("com.ibm.team.internal.process.settings.xml")) { //$NON-NLS-1$
			compareName = Messages.ProcessDataCompareEditorInput_5;
		}
		// Keys other than the three known ones leave compareName null, and it is still passed into
		// the binding.
		return NLS.bind(Messages.ProcessDataCompareEditorInput_6, processAreaName, compareName);
	}

	private Date getModified(IItem item) {
		if (item != null) {
			return item.modified();
		}
		return null;
	}
	
	public boolean equals(Object o){
		if (o instanceof ProcessDataCompareEditorInput) {
			ProcessDataCompareEditorInput oInput = (ProcessDataCompareEditorInput) o;
			if (fContentType == null)
				{if (oInput.getContentType() != null)
					{return false;}}
			else if (!fContentType.equals(oInput.getContentType()))
				{return false;}
			// Sides are compared by state id, so two inputs for different states of the same
			// container are unequal; a null side only matches a null side.
			if (fLeft == null)
				{if (oInput.getLeft() != null)
					{return false;}}
			else if (oInput.getLeft() == null || !fLeft.getStateId().equals(oInput.getLeft().getStateId()))
				{return false;}
			if (fRight == null)
				{if (oInput.getRight() != null)
					{return false;}}
			else if (oInput.getRight() == null || !fRight.getStateId().equals(oInput.getRight().getStateId()))
				{return false;}
			return true;
			
		}else{
			return false;
		}
	}
	
	public int hashCode(){
		int prime = 31;
		// Content type and item ids are combined with the multiplier 31; the item ids are hashed,
		// not the state ids that equals compares.
		int code = fContentType.hashCode();
		code = prime * code + ((fLeft == null) ? 0 : fLeft.getItemId().hashCode());
		code = prime * code + ((fRight == null) ? 0 : fRight.getItemId().hashCode());
		return code;
	}

	
	protected IProcessItem getLeft() {
		return fLeft;
	}

	protected IProcessItem getRight() {
		return fRight;
	}

	protected String getContentType() {
		return fContentType;
	}
	
}
