/*
 * Wraps an RDF node as a container of process roles, each stored as a value of the jp06_role
 * property. The Jena factory builds instances for URI or blank nodes. getRoles reads these values
 * back through the process model. setRoles adds roles, converting foreign ones first. copy pulls
 * the roles from another Roles resource into this one by handing them to setRoles.
 */
package com.ibm.team.lpa.common.clients;

import com.hp.hpl.jena.enhanced.EnhGraph;
import com.hp.hpl.jena.enhanced.EnhNode;
import com.hp.hpl.jena.enhanced.Implementation;
import com.hp.hpl.jena.graph.Node;
import com.ibm.team.lpa.common.rdf.LPASchema;

import java.util.List;

public class RolesResource extends ProcessResourceImpl implements Roles {

    /**
     * Jena calls wrap to view a node as a RolesResource; wrap defers to canWrap and throws a
     * RuntimeException for any node canWrap rejects.
     */
    public static Implementation factory = new Implementation() {
        @Override
        public EnhNode wrap(Node n, EnhGraph eg) {
            if (canWrap(n, eg)) {
                return new RolesResource(n, eg);
            } else
                throw new RuntimeException("Cannot convert node " + n.toString() + " to RolesResource");
        }

        @Override
        public boolean canWrap(Node node, EnhGraph eg) {
            // Only URI and blank nodes pass, so a literal node cannot be wrapped.
            if (!(node.isURI() || node.isBlank())) {
                return false;
            }
            return true;
        }
    };

    public RolesResource(Node n, EnhGraph eg) {
        super(n, eg);
    }

    @Override
    public List<Role> getRoles() {
        return getProcessModel().listObjectsOfProperty(this, LPASchema.jp06_role, Role.class);
    }

    /**
     * Adds roles without removing existing jp06_role values, so the result is the union of old and
     * new roles.
     */
    public void setRoles(List<Role> roles) {
        for (Role role : roles) {
            if (!(role instanceof RoleResource)) {
                // Convert foreign role implementations into a role of this process model
                role = getProcessModel().createRole(null).copy(role);
            }
            // Add the role's model to this model before
            // adding the resource property
            if (!getModel().equals(role.getModel())) {
                // Copies every statement of the role's model into this model, so the role's own
                // properties can still be read here.
                getModel().add(role.getModel());
            }
            addProperty(LPASchema.jp06_role, role);
        }
    }

    @Override
    public <T extends ProcessResource> T copy(T from) {
        if (from instanceof Roles) {
            Roles fromT = (Roles) from;
            List<Role> roles = fromT.getRoles();
            setRoles(roles);
        }
        // When from is not a Roles, this is returned unchanged.
        return (T) this;
    }

}
