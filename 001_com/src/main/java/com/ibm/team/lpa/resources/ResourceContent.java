/*
 * Extends ResourceState with fields for a content MIME type, charset, encoding, length and a
 * has-content flag, plus accessors for them and for reading the content as a stream or in other
 * forms. As written, the constructor and every method throw an Error. The constructor's Error
 * comes from a static helper evaluated as the superclass argument, so ResourceState's constructor
 * never runs.
 */
package com.ibm.team.lpa.resources;

import java.io.IOException;
import java.io.InputStream;

import unnamed.HttpEntity;
import unnamed.JSONEntity;
import unnamed.Model;
import unnamed.RDFEntity;
import unnamed.Resource;

/**
 * Basic implementation of {@link IResourceContent}.
 *
 */
public class ResourceContent extends ResourceState implements IResourceContent
{
  protected String _mimeType;
  protected String _charset;
  protected String _encoding;
  /**
   * An Integer rather than an int, so the field can be null as well as hold a length.
   */
  protected Integer _length;
  
  /**
   * A plain boolean, unlike the other content fields, so it defaults to false rather than null.
   */
  protected boolean _hasContent;
  
  public ResourceContent(String uri, String label, IType... types) {
    super(unresolved("Unresolved compilation problems: \n\tThe import org.apache.http.HttpEntity cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tRDFEntity cannot be resolved to a type\n\tThe method getRDFEntity() from the type ResourceContent refers to the missing type RDFEntity\n\tJSONEntity cannot be resolved to a type\n\tThe method getJSONEntity() from the type ResourceContent refers to the missing type JSONEntity\n\tHttpEntity cannot be resolved to a type\n\tThe method getHttpEntity() from the type ResourceContent refers to the missing type HttpEntity\n\tResource cannot be resolved to a type\n\tThe method getRdfResource() from the type ResourceContent refers to the missing type Resource\n\tModel cannot be resolved to a type\n\tThe method getRdfModel() from the type ResourceContent refers to the missing type Model\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tThe method getRdfResource() from the type ResourceContent refers to the missing type Resource\n\tHttpEntity cannot be resolved to a type\n\tThe method getRDFEntity() from the type ResourceContent refers to the missing type RDFEntity\n\tJSONEntity cannot be resolved to a type\n\tJSONEntity cannot be resolved\n\tThe method getRdfModel() from the type ResourceContent refers to the missing type Model\n\tRDFEntity cannot be resolved to a type\n\tRDFEntity cannot be resolved\n\tThe method getRdfModel() from the type ResourceContent refers to the missing type Model\n\tModel cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tModelFactory cannot be resolved\n"), label, types);
  }

  /**
   * Throws the given error; usable as an argument so that it fires before
   * the superclass constructor runs.
   */
  private static String unresolved(String problems) {
    throw new Error(problems);
  }

  public void setContentMimeType(String mimeType) {
    throw new Error("Unresolved compilation problem: \n");
  }
  
  public String getContentMimeType() {
    throw new Error("Unresolved compilation problem: \n");
  }
  
  public void setContentCharset(String charset) {
    throw new Error("Unresolved compilation problem: \n");
  }
  
  public String getContentCharset() {
    throw new Error("Unresolved compilation problem: \n");
  }
  
  public void setContentEncoding(String encoding) {
    throw new Error("Unresolved compilation problem: \n");
  }
  
  public String getContentEncoding() {
    throw new Error("Unresolved compilation problem: \n");
  }
  
  public void setContentLength(Integer length) {
    throw new Error("Unresolved compilation problem: \n");
  }
  public Integer getContentLength() {
    throw new Error("Unresolved compilation problem: \n");
  }
  
  public void setContent(Object content) {
    throw new Error("Unresolved compilation problem: \n");
  }
  
  public Object getContent() throws IOException 
  {
    throw new Error("Unresolved compilation problem: \n");
  }
  
  public void setHasContent(boolean hasContent)
  {
    throw new Error("Unresolved compilation problem: \n");
  }
  
  @Override
  public boolean hasContent()
  {
    throw new Error("Unresolved compilation problem: \n");
  }
  
  @Override
  public boolean hasContentMetadata()
  {
    throw new Error("Unresolved compilation problem: \n");
  }
  
  @Override
  public boolean equals(Object o)
  {
    throw new Error("Unresolved compilation problem: \n");
  }

  @Override
  public int hashCode()
  {
    throw new Error("Unresolved compilation problem: \n");
  }
  
  public InputStream getContentStream() throws IOException {
    throw new Error("Unresolved compilation problem: \n");
  }
  
  /**
   * Declared final, so subclasses cannot override this entry point; the protected _getContentAs
   * below is the overridable one.
   */
  public final <T> T getContentAs(Class<T> type) throws IOException {
    throw new Error("Unresolved compilation problems: \n\tRDFEntity cannot be resolved to a type\n\tThe method getRDFEntity() from the type ResourceContent refers to the missing type RDFEntity\n\tJSONEntity cannot be resolved to a type\n\tThe method getJSONEntity() from the type ResourceContent refers to the missing type JSONEntity\n\tHttpEntity cannot be resolved to a type\n\tThe method getHttpEntity() from the type ResourceContent refers to the missing type HttpEntity\n\tResource cannot be resolved to a type\n\tThe method getRdfResource() from the type ResourceContent refers to the missing type Resource\n\tModel cannot be resolved to a type\n\tThe method getRdfModel() from the type ResourceContent refers to the missing type Model\n");
  }
  
  protected <T> T _getContentAs(Class<T> type) throws IOException {
    throw new Error("Unresolved compilation problem: \n");
  }
  
  /**
   * Declares IOException. Role and User override it without a throws clause, which Java allows
   * because an override may narrow the checked exceptions it declares.
   */
  public Resource getRdfResource() throws IOException {
    throw new Error("Unresolved compilation problem: \n\tResource cannot be resolved to a type\n");
  }
  
  public Model getRdfModel() throws IOException {
    throw new Error("Unresolved compilation problems: \n\tModel cannot be resolved to a type\n\tThe method getRdfResource() from the type ResourceContent refers to the missing type Resource\n");
  }

  public HttpEntity getHttpEntity() throws IOException {
    throw new Error("Unresolved compilation problems: \n\tHttpEntity cannot be resolved to a type\n\tThe method getRDFEntity() from the type ResourceContent refers to the missing type RDFEntity\n");
  }
  
  public JSONEntity getJSONEntity() throws IOException {
    throw new Error("Unresolved compilation problems: \n\tJSONEntity cannot be resolved to a type\n\tJSONEntity cannot be resolved\n\tThe method getRdfModel() from the type ResourceContent refers to the missing type Model\n");
  }
  
  public RDFEntity getRDFEntity() throws IOException {
    throw new Error("Unresolved compilation problems: \n\tRDFEntity cannot be resolved to a type\n\tRDFEntity cannot be resolved\n\tThe method getRdfModel() from the type ResourceContent refers to the missing type Model\n");
  }
  
  /**
   * Static, so a subclass can only hide this method, not override it. Calls made from
   * ResourceContent's own code resolve to this version.
   */
  protected static Model createDefaultModel() {
    throw new Error("Unresolved compilation problems: \n\tModel cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tModelFactory cannot be resolved\n");
  }
}
