/*
 * Writes a model to a stream, using converters registered per result class to build the nodes.
 */
package com.ibm.team.repository.service.rdf.internal.tyto.query.model;

import java.io.OutputStream;

public interface IResultWriter<T,P> {

	public void write(T model, OutputStream os) throws Exception;
	
	public IResultConverter<P> getResultConverter(Class<?> resClass);
	
	public IResultConverter<P>[] getResultConvertersAsArray();
	
	public void putResultConverter(Class<?> resClass, IResultConverter<P> converter);
	
}
