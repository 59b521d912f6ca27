/*
 * Collects the rows of a snapshot comparison for a grid, with group elements in one array and
 * compare elements in another. It also keeps the names and creation timestamps of both snapshots,
 * copied from a CompareHeaderParams at construction. Callers fill the arrays through the add
 * methods and read them back with the getters; the list itself never links a row to its group.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.snapshots.compare;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.util.DateFormatUtil;

/**
 * The class CompareElementsList lists the group and attribute elements
 * 
 * 
 */
public class CompareElementsList extends DojoObject implements IMappable{

  private final static String ID = "Compare Snapshots"; //$NON-NLS-1$

  private final static String COMPARISON_LABEL = "Comparison"; //$NON-NLS-1$

  /**
   * Built once in the constructor as " - " followed by the current date and time, so it stays
   * fixed for the life of the list.
   */
  private final String fTimestamp;   //timestamp string used for id's 
  private final String fFirstSnapshotName;
  private final String fFirstSnapshotTimestamp;
  private final String fSecondSnapshotName;
  private final String fSecondSnapshotTimestamp;
  
  
  /**
   * Both arrays start empty and keep insertion order; nothing here rejects duplicates or null.
   */
  private JSArray<AbstractCompareElement>  fCompareSnapshotElements; 
  private JSArray<CompareGroupElement> fGroupElements;
  
  //constructor
  public CompareElementsList(CompareHeaderParams compareSnapshotHeaderParams){
  
    fFirstSnapshotName = compareSnapshotHeaderParams.firstSnapshotName;
    fFirstSnapshotTimestamp = compareSnapshotHeaderParams.firstSnapshotTimestamp;
    fSecondSnapshotName = compareSnapshotHeaderParams.secondSnapshotName;
    fSecondSnapshotTimestamp = compareSnapshotHeaderParams.secondSnapshotTimestamp;
    
    fTimestamp = " - " + DateFormatUtil.getCurrentTimeStamp("date and time");  //$NON-NLS-1$//$NON-NLS-2$
    
    fCompareSnapshotElements = JSArray.create();
    fGroupElements = JSArray.create();
  }
  
  /**
   * add a group element
   * @param groupElement
   */
  public void addGroupElement(CompareGroupElement groupElement){
    fGroupElements.push(groupElement);
  }
  
  /**
   * get list of group elements
   * @return
   */
  public JSArray<CompareGroupElement> getGroupElements(){
    return fGroupElements;
  }
  
  /**
   * add a generic snapshot element
   * @param snapshot
   */
  public void addSnapshotElement(AbstractCompareElement snapshot){
    fCompareSnapshotElements.push(snapshot);
  }
  
  /**
   * get list of snapshot elements
   * @return
   */
  public JSArray<AbstractCompareElement> getCompareSnapshotElements(){
    // Returns the array held by the list, not a copy, so changes a caller makes show up in later
    // reads.
    return fCompareSnapshotElements;
  }
  
  @Override
  public String getIdentifier() {
    // The same constant for every instance, whatever snapshots it holds.
    return ID;
  }

  public String getComparisonColumnLabel(){
    return COMPARISON_LABEL;
  }
  
  public String getTimestamp() {
    return fTimestamp;
  }

  public String getFirstSnapshotName() {
    return fFirstSnapshotName;
  }

  public String getFirstSnapshotTimestamp() {
    return fFirstSnapshotTimestamp;
  }

  public String getSecondSnapshotName() {
    return fSecondSnapshotName;
  }

  public String getSecondSnapshotTimestamp() {
    return fSecondSnapshotTimestamp;
  }

}
