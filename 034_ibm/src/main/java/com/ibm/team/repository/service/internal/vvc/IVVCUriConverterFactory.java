/*
 * Builds an IVVCUriConverter suited to a structured or text query context.
 */
package com.ibm.team.repository.service.internal.vvc;

public interface IVVCUriConverterFactory {
	IVVCUriConverter createVVCUriConverter(IInternalVVCConfigurationCacheService.QueryExecutorContext context);
}
