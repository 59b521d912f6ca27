/*
 * Unit tests for EnumerationsHelper.matchValueFromEnumeration that cover three cases: a literal
 * already in the enumeration, a separate literal with a matching identifier, and a null
 * enumeration. Literals are Mockito mocks of ConfigurationItem; their getIdentifier2 builds a
 * fresh Identifier on each call and their getName returns the ID. assertSame and assertNotSame
 * check object identity, which separates "returned unchanged" from "swapped for the enumeration's
 * literal".
 */
package com.ibm.team.workitem.common.tests.internal;

import com.ibm.team.workitem.common.internal.Enumeration;
import com.ibm.team.workitem.common.internal.EnumerationsHelper;
import com.ibm.team.workitem.common.internal.model.ConfigurationItem;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.tests.WorkItemUnitTestCase;

import java.util.Arrays;

import org.mockito.Mockito;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

public class EnumerationsHelperTest extends WorkItemUnitTestCase {
	
	public EnumerationsHelperTest(String name) {
		super(name);
	}
	
	public void testMatchValueFromEnumeration_ExistentEnumerationValueReturnsSame() {
	    IEnumeration<? extends ILiteral> enumeration = anEnumeration(aLiteral("valA"), aLiteral("valB"));
	    // The literal is taken from the enumeration itself, so it is already contained and must
	    // come back as the same object.
	    ILiteral aLiteral = enumeration.getEnumerationLiterals().get(0);
	    
	    Object actualValue = EnumerationsHelper.matchValueFromEnumeration(enumeration, aLiteral);
	    
	    assertSame(aLiteral, actualValue);
	}
	
	public void testMatchValueFromEnumeration_NonExistentEnumerationValueReturnsEnumerationMatchedValue() {
            IEnumeration<? extends ILiteral> enumeration = anEnumeration(aLiteral("valA"), aLiteral("valB"));
            // A separate mock with the enumeration's "valB" ID, so the helper has to fall back to
            // comparing string identifiers.
            ILiteral aLiteral = aLiteral("valB");
            
            Object actualValue = EnumerationsHelper.matchValueFromEnumeration(enumeration, aLiteral);
            
            assertNotSame(aLiteral, actualValue);
            ILiteral actualLiteral = (ILiteral)actualValue;
            // The returned literal must be the enumeration's own "valB", not the argument.
            assertEquals("valB",actualLiteral.getIdentifier2().getStringIdentifier());
        }
	
	public void testMatchValueFromEnumeration_NullEnumerationReturnsSameValue() {
	    ILiteral aLiteral = aLiteral("valA");
	    // The cast fixes the generic type of the null argument.
	    IEnumeration<? extends ILiteral> enumeration = (IEnumeration<? extends ILiteral>)null;
	    Object actualValue = EnumerationsHelper.matchValueFromEnumeration(enumeration, aLiteral);
	    assertSame(aLiteral, actualValue);
	}

	private IEnumeration<? extends ILiteral> anEnumeration(final ILiteral... elements)  {
	    return (IEnumeration) new Enumeration(Arrays.asList(elements), false);
	}
	
        private ILiteral aLiteral(String id) {
            ILiteral literal = Mockito.mock(ConfigurationItem.class);
            // thenAnswer creates a new Identifier on every call, so matching in the helper relies
            // on equal string identifiers rather than on the same Identifier instance.
            Mockito.when(literal.getIdentifier2()).thenAnswer(new Answer<Identifier<? extends ILiteral>>() {
                
                @Override
                public Identifier<? extends ILiteral> answer(InvocationOnMock invocation) throws Throwable {
                    return Identifier.create(ILiteral.class, id);
                }
            });
            Mockito.when(literal.getName()).thenReturn(id);
            return literal;
        }
	
}
