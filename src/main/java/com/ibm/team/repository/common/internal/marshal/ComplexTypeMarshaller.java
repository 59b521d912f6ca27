package com.ibm.team.repository.common.internal.marshal;

/**
 *         <p>
 *         Marshal an object into an <code>OutputStream</code> and recreate an
 *         object of the same type from an <code>InputStream</code> by using
 *         reflection on the object. Can be used for Complex Objects, Collections or nested Objects of these.
 *         </p>
 */
public interface ComplexTypeMarshaller extends Marshaller{

}
