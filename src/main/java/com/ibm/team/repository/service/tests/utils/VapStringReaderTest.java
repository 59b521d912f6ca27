/*
 * Exercises VapStringReader on two inputs with tracing turned on. The first splits a SQL statement
 * on blanks while keeping double-quoted names whole. The second finds the _print line of a query
 * plan and pulls each projected name with its column position from the balanced parentheses that
 * follow.
 */
package com.ibm.team.repository.service.tests.utils;

import com.ibm.team.repository.service.internal.query.crud.util.Trace;
import com.ibm.team.repository.service.internal.query.crud.util.VapStringReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

public class VapStringReaderTest extends TestCase {
	
    
	@Override
    public void setUp(){
    	// Tracing is switched on before every test so that Trace.show output appears.
    	Trace.traceOn();
    }
	
	
    public void testDoubleQuoteChunking(){
        String aTestString =
                "ALTER TABLE REPOSITORY.\"GENERIC VERSION STATE\" ADD CONSTRAINT GENERIC_VERSION_STATE_PK PRIMARY KEY (STATE_OID, \"fred \");";
        VapStringReader r =
                new VapStringReader(aTestString);
        List aList =
                r.asBlankDelimitedSubstringsWithDoubleQuotedChunks();
        Iterator it =
                aList.iterator();
        while(it.hasNext()){
            Trace.show(it.next());
        }
        // The quoted table name must stay one element with its quotes kept, not split on its
        // spaces.
        assertTrue(aList.contains("\"GENERIC VERSION STATE\""));
        int i =
            aList.indexOf("PRIMARY");
        // PRIMARY and KEY must come out as adjacent elements.
        assertTrue(aList.indexOf("KEY") == i+1);
    }
	
	/**
	 * Makes no assertions; the extracted name and position pairs are only shown through Trace.
	 */
	public void testParse(){
		String aPlan =
			"_begin _plan\n" +
			"_qes_tuple _q1;\n" +
			"\n" +
			"_begin\n" +
			"_i1 =  _qes_tuple _SQL \"Team\" [:  select  q1.STATE_UUID,  q1.ITEM_UUID,  q2.NAME from REPOSITORY.TEAM q1 left outer join REPOSITORY.CONTRIBUTOR q2 on  ( q2.ITEM_UUID =  q1.MODIFIED_BY)  where  ( q2.CURRENT_FLAG = 1)  and  ( q1.CURRENT_FLAG = 1)  :]; ((%_character%) ,(%_character%) ,(%_character%)) ((\"Contributor\"), (\"Team\"));\n" +
			"_lazy_for _all _q1 _in _i1 _do _begin\n" +
			"_print _s2 (\"itemId\" ((_qes_tuple) _q1)->_c2(%_character%), \"stateId\" ((_qes_tuple) _q1)->_c1(%_character%), \"name\" ((_qes_tuple) _q1)->_c3(%_character%));\n" +
			"\n" +
			"_end\n" +
			"_s0 = _all _s2 ;\n" +
			"_end\n" +
			"_end _plan";
		VapStringReader r =
			new VapStringReader(findProjection(aPlan));
		// Takes the first balanced parenthesised chunk of the projection, which holds all the name
		// and column pairs.
		VapStringReader r2 =
			new VapStringReader(r.nextBalancedChunkFrom('(', ')'));
		List aList = new ArrayList();
		// Drops a leading '(' if the chunk still begins with one.
		if(r2.peek() == '('){
			r2.skip();
		}
		while(r2.hasNext()){
			String name =
				r2.nextToken();
			r2.skipPastSubString("->");
			// substring(2) drops the first two characters of the column reference, so for _c2 the
			// position kept is "2".
			String position = r2.upTo('(').substring(2);
			aList.add(new String[]{ name, position });
			// Moves to the comma before the next pair; the comma is then skipped only if input
			// remains, so the loop ends after the last pair.
			r2.skipUpTo(',');
			if(r2.hasNext()){
				r2.skip();
			}
		}
		Iterator it = aList.iterator();
		while(it.hasNext()){
			String [] a = (String[])it.next();
			Trace.show(a[0] + " => " + a[1]);
		}
	}
	
	/**
	 * Scans line by line and, for the first line whose text after leading spaces starts with
	 * _print, returns the rest of that line from its opening parenthesis on.
	 */
	public String findProjection(String aPlan){
		VapStringReader r =
			new VapStringReader(aPlan);
		while(r.hasNext()){
			String aLine = r.nextLine();
			VapStringReader r2 = 
				new VapStringReader(aLine);
			r2.skipSpaces();
			if(r2.peek(6).equals("_print")){
		        r2.upTo('(');
		        return r2.upToEnd();
			}
		}
		// Null when no line starts with _print.
		return null;
	}
}
