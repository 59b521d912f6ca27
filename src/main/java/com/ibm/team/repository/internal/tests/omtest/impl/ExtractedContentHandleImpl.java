package com.ibm.team.repository.internal.tests.omtest.impl;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.repository.internal.tests.omtest.ExtractedContentHandle;
import com.ibm.team.repository.internal.tests.omtest.OmtestPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Extracted Content Handle</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 * </ul>
 *
 */
public class ExtractedContentHandleImpl extends AuditableHandleImpl implements ExtractedContentHandle {
	/**
	 * A set of flags indicating if certain attributes have been set.
	 */
	protected int ALL_FLAGS = 0;

	protected ExtractedContentHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return OmtestPackage.Literals.EXTRACTED_CONTENT_HANDLE;
	}

} //ExtractedContentHandleImpl
