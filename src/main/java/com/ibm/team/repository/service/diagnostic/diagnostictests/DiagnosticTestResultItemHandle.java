package com.ibm.team.repository.service.diagnostic.diagnostictests;

import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResultHandle;

/**
 * Handle to a diagnostic test result item.
 */
public interface DiagnosticTestResultItemHandle extends SimpleItemHandle, IDiagnosticTestResultHandle {
} // DiagnosticTestResultItemHandle
