/*
 * Implements both Book query variants. Title and author are StringFields built eagerly in
 * initProperties, while illustrator, checkedOutBy and location are child models built on first
 * use. initProperties records only the names of those three references, and getReference turns a
 * name back into its child model, so the name list and the name checks in getReference must match.
 */
package com.ibm.team.repository.internal.tests.readaccess.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.internal.tests.readaccess.query.BaseBookQueryModel;

import java.util.List;
import java.util.Map;

/**
 * Query model interface implementation.
 */
public class BookQueryModelImpl extends AuditableQueryModelImpl implements BaseBookQueryModel.ManyBookQueryModel, BaseBookQueryModel.BookQueryModel {

  /**
   * Assigned only in initProperties, like author; null until that method runs.
   */
  private StringField  title;
  private StringField  author;
  /**
   * This and the two fields below start null and are filled lazily by their getters under the
   * instance lock.
   */
  private PersonQueryModelImpl  illustrator;
  private PersonQueryModelImpl  checkedOutBy;
  private AddressQueryModelImpl  location;

  /**
   * ROOT passes null, null; a model reached as a child gets its parent's _implementation and its
   * field name.
   */
  public BookQueryModelImpl(IQueryPath anExtent, String aField) {
     super(anExtent, aField);
     _implementation.setItemType("Book", "com.ibm.team.repository.tests.readaccess");
  }



  /**
   * {@inheritDoc}
   */
  public StringField title() {
     return this.title;
  }

  /**
   * {@inheritDoc}
   */
  public StringField author() {
     return this.author;
  }

  /**
   * {@inheritDoc}
   */
  public PersonQueryModelImpl illustrator() {
     // Locking on this makes the null check and the assignment one step, so concurrent first calls
     // get one shared child instead of two.
     synchronized (this) {
         // First call: build the child. Later calls skip this and return the cached child, so its
         // identity stays fixed for this model.
         if (this.illustrator == null) {
            // The child's extent is this model's _implementation and its field is "illustrator",
            // so conditions on it sit one step below this Book on the path.
            this.illustrator = new PersonQueryModelImpl(_implementation, "illustrator");
         }
         return this.illustrator;
     }
  }

  /**
   * {@inheritDoc}
   */
  public PersonQueryModelImpl checkedOutBy() {
     synchronized (this) {
         if (this.checkedOutBy == null) {
            this.checkedOutBy = new PersonQueryModelImpl(_implementation, "checkedOutBy");
         }
         return this.checkedOutBy;
     }
  }

  /**
   * {@inheritDoc}
   */
  public AddressQueryModelImpl location() {
     synchronized (this) {
         if (this.location == null) {
            this.location = new AddressQueryModelImpl(_implementation, "location");
         }
         return this.location;
     }
  }



  /**
   * Scalar attributes go into both allFieldNames and allFields; references go only into
   * allReferenceNames, by name, so no child model is created here.
   */
  protected  void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
     super.initProperties(allFieldNames, allReferenceNames, allFields);
     // Inherited attributes were registered by super just before, so title and author follow them
     // in allFieldNames.
     this.title = new StringField(_implementation, "title");
     allFieldNames.add("title");
     allFields.put("title", this.title);
     this.author = new StringField(_implementation, "author");
     allFieldNames.add("author");
     allFields.put("author", this.author);
     // These three names must match the strings tested in getReference; a name listed here but not
     // handled there falls through to super.getReference.
     allReferenceNames.add("illustrator");
     allReferenceNames.add("checkedOutBy");
     allReferenceNames.add("location");
  }

  /**
   * Maps a reference name to its child model, creating it on first use through the getter, e.g.
   * "location" returns location(), an AddressQueryModelImpl named "location".
   */
  protected  AbstractQueryPathModel getReference(String name) {
     if ("illustrator".equals(name)) {
        return illustrator();
     }
     if ("checkedOutBy".equals(name)) {
        return checkedOutBy();
     }
     if ("location".equals(name)) {
        return location();
     }
     // Any other name, including ones inherited from the auditable base, is left to the
     // superclass.
     return super.getReference(name);
  }
}
