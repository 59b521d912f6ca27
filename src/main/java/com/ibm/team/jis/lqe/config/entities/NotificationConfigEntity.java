/*
 * Keeps two string sets, recipients and categories, on one NotificationConfigEntity resource. Each
 * set can be replaced whole with a setter, or changed and queried one value at a time through add,
 * remove and contains, which all go straight to the matching StringSetField.
 */
package com.ibm.team.jis.lqe.config.entities;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jis.lqe.config.entities.fields.StringSetField;

import java.util.Set;

public class NotificationConfigEntity extends AbstractEntity {

    final static Resource _type = NotificationConfigEntity;

    public NotificationConfigEntity(Model model) {
        super(_type, model);
    }

    public NotificationConfigEntity() {
        super(_type);
    }

    /**
     * The two sets are stored under separate property names, so the same string may appear in
     * both.
     */
    final StringSetField _recipients = new StringSetField(this, _type, "recipients");
    final StringSetField _categories = new StringSetField(this, _type, "categories");

    /**
     * Edits to the stored values go through setRecipients, addRecipient or removeRecipient, which
     * write through the field.
     */
    public Set<String> getRecipients() {
        return _recipients.get();
    }
    
    public void setRecipients(Set<String> recipients) {
        _recipients.set(recipients);
    }
    
    public void addRecipient(String recipient) {
        _recipients.add(recipient);
    }

    public void removeRecipient(String recipient) {
        _recipients.remove(recipient);
    }

    public boolean containsRecipient(String recipient) {
        return _recipients.contains(recipient);
    }

    public Set<String> getCategories() {
        return _categories.get();
    }
    
    public void setCategories(Set<String> categories) {
        _categories.set(categories);
    }
    
    public void addCategory(String category) {
        _categories.add(category);
    }

    public void removeCategory(String category) {
        _categories.remove(category);
    }

    public boolean containsCategory(String category) {
        return _categories.contains(category);
    }
}
