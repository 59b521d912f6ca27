/*
 * Abstract base for collections that compare elements through pluggable EqualityRelation and
 * HashFunction objects. Subclasses supply add, remove, includes, size, isEmpty, elements and
 * iterator, and the bulk operations, conversions and printing here are built on those. Each
 * constructor ends by calling initialize with minimumSize(), which installs the generic hash
 * function and equality relation.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

public abstract class StCollection implements Collection {
	private EqualityRelation fEqualityRelation;
	private HashFunction fHashFunction;
public StCollection() {
	super();
	this.initialize(this.minimumSize());
	}
public StCollection(EqualityRelation aRelation) {
	super();	
	this.equalityRelation(aRelation);
	this.initialize( this.minimumSize() );
	}
public StCollection(HashFunction aFuntion) {
	super();	
	this.hashFunction(aFuntion);
	this.initialize( this.minimumSize() );
	}
public StCollection(HashFunction aFuntion, EqualityRelation aRelation) {
	super();	
	this.equalityRelation(aRelation);
	this.hashFunction(aFuntion);
	this.initialize( this.minimumSize() );
	}
public abstract boolean add(Object anObject);
/**
 * Wraps the array in an ArrayIterator and adds each element through add, answering true only if
 * every add did.
 */
public boolean addAll(Object[] aCollection) {
	return this.basicAddAll( new ArrayIterator(aCollection) );
	}
public boolean addAll(Collection aCollection) {
	return this.basicAddAll( aCollection.iterator() );
	}
/**
 * Answers whichever element elements() yields first, and throws NoSuchElementException when the
 * collection is empty.
 */
public Object any() {
	if (this.isEmpty())
		{ throw new NoSuchElementException(); }
	else
		{ Enumeration e = this.elements();
		return e.nextElement();
		}
	}
/**
 * Allocates exactly size() slots, because toArray fills the array it is given by iterating.
 */
public Object[] asArray() {
	Object[] answer = new Object[ this.size() ];
	this.toArray(answer);
	return answer;
	}
/**
 * Copies the elements in the order elements() gives them into a list presized to size(); asSet and
 * asVector follow the same pattern.
 */
public List asList() {
	List aList = new ArrayList(this.size());
	Enumeration e = this.elements();
	while (e.hasMoreElements())
		aList.add(e.nextElement());
	return aList;
	}
public StSet asSet() {
	StSet aSet = new StSet( this.size() );
	Enumeration e = this.elements();
	while (e.hasMoreElements())
		aSet.add(e.nextElement());
	return aSet;
	}
public Vector asVector() {
	Vector aVector = new Vector( this.size() );
	Enumeration e = this.elements();
	while (e.hasMoreElements())
		aVector.addElement(e.nextElement());
	return aVector;
	}
/**
 * Calls add before testing aFlag so every element is offered even after a failure; the answer is
 * false if at least one add was rejected.
 */
public boolean basicAddAll(Iterator it) {
	boolean aFlag = true;
	while (it.hasNext() ) {
		aFlag = this.add(it.next() ) && aFlag;
		}
	return aFlag;
	}
public boolean contains(Object anObject) {
	return this.includes(anObject);
	}
/**
 * Stops at the first element that contains does not find, so an empty argument answers true.
 */
public boolean containsAll(Collection aCollection) {
	Iterator it = aCollection.iterator();
	while (it.hasNext())
		{
		if (!this.contains( it.next() ))
			return false;
		}
	return true;
	}
/**
 * Subclasses can override this and defaultHashFunction to change what initialize installs.
 */
public EqualityRelation defaultEqualityRelation() {
	return new GenericEqualityRelation();
	}
public HashFunction defaultHashFunction() {
	return new GenericHashFunction();
	}
public abstract java.util.Enumeration elements();
/**
 * Compares two objects with the installed equality relation rather than Object.equals.
 */
public boolean eq(Object anObject1, Object anObject2)
	{
	return this.equalityRelation().equals(anObject1, anObject2);
	}
public EqualityRelation equalityRelation()
	{
	return fEqualityRelation;
	}
public void equalityRelation(EqualityRelation aRelation)
	{
	fEqualityRelation = aRelation;
	}
public Object first()
	{
	return this.any();
	}
public String getNewLine() {
	return System.getProperties().getProperty( "line.separator" );
	}
/**
 * Answer the collection's main hash function.
 */
public HashFunction hashFunction()
	{
	return fHashFunction;
	}
public void hashFunction(HashFunction aFunction)
	{
	fHashFunction = aFunction;
	}
public abstract boolean includes(Object anObject);
/**
 * Installs the default hash function and equality relation; every constructor passes minimumSize()
 * as anInt.
 */
public void initialize(int anInt)
	{
	this.hashFunction( this.defaultHashFunction() );
	this.equalityRelation( this.defaultEqualityRelation() );
	}
public abstract boolean isEmpty();
/**
 * Starting capacity of 11, handed to initialize by each constructor.
 */
public static int minimumSize()
	{
	return 11;
	}
public abstract boolean remove(Object anObject);
/**
 * Calls remove before testing flag so every element is tried; answers false if any element could
 * not be removed.
 */
public boolean removeAll(Collection aCollection) {
	Iterator i = aCollection.iterator();
	boolean flag = true;
	while ( i.hasNext() ) {
		flag = this.remove( i.next() ) && flag;
		}
	return flag;
	}
public boolean retainAll(Collection aCollection) {
	return true;
	}
public abstract int size();
public Object[] toArray() {
	Object[] answer = new Object[ this.size() ];
	this.toArray(answer);
	return answer;
	}
/**
 * Fills exactly anArray.length slots from iterator(), so the array must not be longer than the
 * collection or next fails; no new array is allocated.
 */
public Object[] toArray(Object[] anArray) {
	Iterator it = this.iterator();
	for (int i=0; i<anArray.length; i++) {
		anArray[i] = it.next();
		}
	return anArray;
	}
/**
 * Builds the same kind of list as asList but walks iterator() rather than elements().
 */
public List toList() {
	List aList = new ArrayList();
	Iterator it = this.iterator();
	while (it.hasNext())
		aList.add(it.next());
	return aList;
	}
/**
 * Collections of up to 100 elements are printed in full and larger ones in the abbreviated form;
 * size 100 gives 99 < 100, full, while size 101 gives 100, abbreviated.
 */
public synchronized String toString() {
	StringBuffer aBuffer = new StringBuffer();
	aBuffer.append( ClassShortName.name( this ) );
	if ( this.size() - 1 < 100 )
		this.toStringForSmallOn( aBuffer );
	else 
		this.toStringForLargeOn( aBuffer );
	return aBuffer.toString();
	}

/**
 * Appends elements separated by commas, then the marker text, then skips size minus 29 positions
 * and appends the rest separated by line separators; for 150 elements the skip count is 121.
 */
public void toStringForLargeOn(StringBuffer buf) {
	IteratorWithIndex e = new IteratorWithIndex( this.iterator(), this.size() );
	buf.append( "{" );
	while ( e.hasNext() ) {
		buf.append(e.next());
		if (!e.isLast())
			buf.append( "," );
		}
	buf.append( "......etc......" );
	e.skip( this.size() - 29 );
	while ( e.hasNext() ) {
		buf.append(e.next());
		if (!e.isLast())
			buf.append( this.getNewLine() );
		}
	buf.append( "}" );
	}

/**
 * Wraps the elements in braces, with the platform line separator between them and none where
 * isLast answers true.
 */
public void toStringForSmallOn(StringBuffer buf) {
	IteratorWithIndex e = new IteratorWithIndex( this.iterator(), this.size() );
	buf.append( "{" );
	while ( e.hasNext() ) {
		buf.append(e.next());
		if (!e.isLast())
			buf.append( this.getNewLine() );
		}
	buf.append( "}" );
	}
}
