/*
 * Reports locks for one stream: its item id and name as string attributes and a list of
 * per-component lock reports, all held in EMF settings of the StreamLockReportDTO EClass. The list
 * is filled through the live list from getComponentLockReports, while the strings go through
 * setters.
 */
package com.ibm.team.filesystem.common.internal.rest.client.locks.impl;

import com.ibm.team.filesystem.common.internal.rest.client.locks.ComponentLockReportDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.FilesystemRestClientDTOlocksPackage;
import com.ibm.team.filesystem.common.internal.rest.client.locks.StreamLockReportDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOlocksPackage.getStreamLockReportDTO()).
 */
public class StreamLockReportDTOImpl extends DynamicEObjectImpl implements StreamLockReportDTO {

	public StreamLockReportDTOImpl() {
		this(FilesystemRestClientDTOlocksPackage.eINSTANCE.getStreamLockReportDTO());
	}

	protected StreamLockReportDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<ComponentLockReportDTO> getComponentLockReports() {
		// Each element is a ComponentLockReportDTO, which in turn holds that component's
		// VersionableLockDTO list, nesting stream, component and versionable.
		return (List<ComponentLockReportDTO>) eGet(FilesystemRestClientDTOlocksPackage.eINSTANCE.getStreamLockReportDTO_ComponentLockReports(), true);
	}

	public void setStreamItemId(String value) {
		// streamItemId has only a setter here; reading it takes eGet with the feature from the
		// package.
		eSet(FilesystemRestClientDTOlocksPackage.eINSTANCE.getStreamLockReportDTO_StreamItemId(), value);
	}

	public String getStreamName() {
		return (String) eGet(FilesystemRestClientDTOlocksPackage.eINSTANCE.getStreamLockReportDTO_StreamName(), true);
	}

	public void setStreamName(String value) {
		eSet(FilesystemRestClientDTOlocksPackage.eINSTANCE.getStreamLockReportDTO_StreamName(), value);
	}
}
