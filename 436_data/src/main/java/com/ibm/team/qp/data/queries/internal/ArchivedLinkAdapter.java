package com.ibm.team.qp.data.queries.internal;

import com.ibm.team.links.internal.links.query.BaseAuditableLinkQueryModel;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IPredicate;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Adapts to link model and link service classes that may or may not offer archiving methods. Every
 * reflective failure is swallowed and leaves the query or the service unchanged.
 */
public class ArchivedLinkAdapter {

    public static IPredicate archivedLink(IPredicate mainReferencePredicate, BaseAuditableLinkQueryModel.AuditableLinkQueryModel linkModel) {
        /*
         * create :
         *  and( refersToLinkModel._eq(...),
         *       refersToLinkModel.archived()._isFalse ))
         * archived() is looked up reflectively, as not every link model provides it
         */
        Method m;
        try {
            m = linkModel.getClass().getMethod("archived");
            return mainReferencePredicate._and(
                    ((IBooleanField) m.invoke(linkModel))._isFalse()
            );

        } catch (SecurityException e) {
            //nothing to do
        } catch (NoSuchMethodException e) {
          //nothing to do
        } catch (IllegalArgumentException e) {
            //nothing to do
        } catch (IllegalAccessException e) {
            //nothing to do
        } catch (InvocationTargetException e) {
            //nothing to do
        }
        // Reached when archived() is absent or its call fails. Archived links then stay in the
        // result.
        return mainReferencePredicate;
    }

    /**
     * Without setAutoLinkArchivingEnabled(boolean) on the service class this does nothing. The
     * flag is boxed for invoke and unboxed into the boolean parameter.
     */
    public static void setAutoLinkArchivingFlag(ILinkServiceLibrary linkService, boolean flag) {
        //call setAutoLinkArchivingEnabled() only if the link service provides it
        Method m;
        try {
            m = linkService.getClass().getMethod("setAutoLinkArchivingEnabled", Boolean.TYPE);
            m.invoke(linkService, flag);

        } catch (SecurityException e) {
            //nothing to do
        } catch (NoSuchMethodException e) {
          //nothing to do
        } catch (IllegalArgumentException e) {
            //nothing to do
        } catch (IllegalAccessException e) {
            //nothing to do
        } catch (InvocationTargetException e) {
            //nothing to do
        }
    }
}
