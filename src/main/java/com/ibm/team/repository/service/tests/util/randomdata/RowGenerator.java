/*
 * Produces table rows as object arrays, one slot per registered column, in the order the columns
 * were added. A column is either a generator, whose next value fills its slot, or a plain value
 * copied as is. DuplicateGenerator columns are resolved in a second pass, after the other slots
 * are filled, so they can read the row being built.
 */
package com.ibm.team.repository.service.tests.util.randomdata;

import com.ibm.team.repository.service.internal.query.crud.util.Array;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RowGenerator implements DataGeneration{
	
	List columnGeneratorCollection = new ArrayList();

public RowGenerator() {
	
}

public RowGenerator add(DataGeneration aDG) {
	columnGenerators().add(aDG);
	return this;
}

/**
 * Each element is cast to DataGeneration, so a non-null element of another type throws
 * ClassCastException, while a null element becomes a column that always yields null.
 */
public RowGenerator addAll(List aList) {
	Iterator it = aList.iterator();
	while(it.hasNext())
		add((DataGeneration)it.next());
	
	return this;
}

public List columnGenerators() {
	return columnGeneratorCollection;
}

public static void example1() {
	RowGenerator aDG = new RowGenerator();	
	aDG.add(null).add(new RandomTextGenerator(25)).add(new DateGenerator());
	aDG.add(new RandomTextGenerator(20));
	MonotonicSeriesGenerator mg=  new MonotonicSeriesGenerator();
	mg.asStrings();
	aDG.add(mg);
	aDG.add(new FixedSizeIntegerGenerator(3));
	aDG.add(new DecimalGenerator(5,2));
	aDG.add(null);
	aDG.add(null);
//	Generate series
	System.out.println("+++++++++++++++++++++");
	for (int i=0;i<100;i++){
		System.out.println(new Array((Object[])aDG.next()).toString());
	}
}


public Object next() {	
	Object[] anArray = new Object[size()];
	for (int i=0;i<size();i++) {
		Object anObject=columnGenerators().get(i);
//		If generator use it else use value
		if (anObject instanceof DataGeneration && !(anObject instanceof DuplicateGenerator)){
			anArray[i]=((DataGeneration)anObject).next();			
		}
		else {
			// Plain values and nulls land here, and so do DuplicateGenerator objects for now; each
			// duplicate's slot is overwritten in the second loop.
			anArray[i]=anObject;
		}		
	}

//	  Now deal with duplicate generators
	
	 
	for (int i=0;i<size();i++) {
		Object anObject=columnGenerators().get(i);
		if (anObject instanceof DuplicateGenerator){
			DuplicateGenerator aDup = (DuplicateGenerator)anObject;
			// Duplicates run left to right, so a later one sees the outputs of earlier duplicates,
			// while the slots of later duplicates still hold their generator objects.
			aDup.array(anArray);
			anArray[i]=aDup.next();			
		}
		 	
	}

	return anArray;
}


public int size() {
	return columnGenerators().size();
}

}
