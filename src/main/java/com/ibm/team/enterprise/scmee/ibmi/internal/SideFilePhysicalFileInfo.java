package com.ibm.team.enterprise.scmee.ibmi.internal;

import java.util.Map;

/**
 * Side file physical file info implementation.
 */
public class SideFilePhysicalFileInfo implements IPhysicalFileInfo
{

	private final String ccsID;
	private final String recordLength;
	private final String igcData;
	private final String textDescription;

	/**
	 * Create a new instance of <code>SideFilePhysicalFileInfo</code>.
	 * 
	 * @param props
	 *            The properties to use to populate this instance.
	 */
	public SideFilePhysicalFileInfo(final Map<String, String> props) {
		// A key missing from props leaves its field null. Values are kept as strings and are not
		// parsed.
		this.ccsID = props.get(IBMiSCMConstants.KEY_CCSID.toString());
		this.recordLength = props.get(IBMiSCMConstants.KEY_RECORD_LENGTH.toString());
		this.igcData = props.get(IBMiSCMConstants.KEY_DBCS.toString());
		// Only the text description is normalised. The other three values are stored exactly as
		// given.
		this.textDescription = IBMiUtilities.massageTextDescription(props
				.get(IBMiSCMConstants.KEY_TEXT_DESCRIPTION.toString()));
	}

	@Override
	public String getCCSID() {
		return ccsID;
	}

	@Override
	public String getRecordLength() {
		return recordLength;
	}

	@Override
	public String getIGCData() {
		return igcData;
	}

	@Override
	public String getTextDescription() {
		return textDescription;
	}
}
