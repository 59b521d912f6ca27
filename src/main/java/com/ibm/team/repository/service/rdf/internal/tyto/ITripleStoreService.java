/*
 * Triple store provider that also exposes the class loader to use as the thread context loader.
 */
package com.ibm.team.repository.service.rdf.internal.tyto;

public interface ITripleStoreService extends ITripleStoreProvider {

    ClassLoader getContextClassLoader();

}
