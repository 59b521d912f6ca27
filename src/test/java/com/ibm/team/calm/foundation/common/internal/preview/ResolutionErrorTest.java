package com.ibm.team.calm.foundation.common.internal.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.team.calm.foundation.common.internal.rcp.dto.RcpPackage;

import org.junit.Test;

public class ResolutionErrorTest {

	@Test
	public void keepsCodeMessageAndAuthenticationFlag() {
		ResolutionError error = new ResolutionError(401, "denied", true);

		assertEquals(401, error.getErrorCode());
		assertEquals("denied", error.getErrorMessage());
		assertTrue(error.isAuthenticationError());
		assertTrue(RcpPackage.Literals.DTO_RESOLUTION_ERROR.isSuperTypeOf(error.eClass()));
		// the model's features read the same values
		assertEquals(Integer.valueOf(401), error.eGet(RcpPackage.Literals.DTO_RESOLUTION_ERROR__ERROR_CODE));
		assertEquals("denied", error.eGet(RcpPackage.Literals.DTO_RESOLUTION_ERROR__ERROR_MESSAGE));
		assertEquals(Boolean.TRUE, error.eGet(RcpPackage.Literals.DTO_RESOLUTION_ERROR__AUTHENTICATION_ERROR));
	}

	@Test
	public void equalityTakesCodeMessageAndFlag() {
		assertEquals(new ResolutionError(500, "x", false), new ResolutionError(500, "x", false));
		assertNotEquals(new ResolutionError(500, "x", false), new ResolutionError(500, "x", true));
		assertNotEquals(new ResolutionError(500, "x", false), new ResolutionError(404, "x", false));
	}
}
