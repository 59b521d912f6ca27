/*
 * Models one entry of the social activity feed, built from a server DTO by fromDto. Identity
 * fields (id, title, published time) are fixed at construction, while content, actor, type, target
 * and group are filled through setters that return the same instance so they can be chained.
 * Equality covers every field, and isBefore orders entries by publication time.
 */
package com.ibm.team.workitem.web.client.internal.feed;

import com.ibm.jdojo.dojo.date.locale.Stamp;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojox.util.IEqualable;
import com.ibm.jdojox.util.JDojoX;

/**
 * An activity in the social activity feed.
 */
public class Activity extends DojoObject implements IEqualable {

    private final String _id;
    private final String _title;
    private final JSDate _published;
    /**
     * These fields are set after construction. Only _target has a private setter, so fromDto is
     * the one place in this class that assigns it.
     */
    private String _content;
    private Actor _actor;
    private String _type;
    private Target _target;
    /**
     * The group index is never read from the DTO; callers must set it with setGroup.
     */
    private int _groupIndex;

    @Overload
    public Activity(JSDate published) {
        // Passes JSConstants.VOID for title and id, so only the publication time is known.
        this(published, (String) JSConstants.VOID, (String) JSConstants.VOID);
    }
    public Activity(JSDate published, String title, String id) {
        _id        = id;
        _title     = title;
        _published = published;
    }

    public String getId () {
        return this._id;
    }
    public JSDate getPublished () {
        return this._published;
    }

    public String getTitle () {
        return this._title;
    }

    /**
     * Returns this so calls can be chained, as fromDto does with the other setters.
     */
    public Activity setGroup(int groupIndex) {
        this._groupIndex = groupIndex;
        return this;
    }
    public int getGroup() {
        return this._groupIndex;
    }

    public Activity setType(String type) {
        this._type = type;
        return this;
    }
    public String getType() {
        return this._type;
    }

    public Activity setContent(String content) {
        this._content = content;
        return this;
    }

    public String getContent() {
        return this._content;
    }

    public Actor getActor () {
        return this._actor;
    }

    public Activity setActor (Actor actor) {
        this._actor = actor;
        return this;
    }

    public Target getTarget () {
        return this._target;
    }

    private Activity setTarget (Target target) {
        this._target = target;
        return this;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // Compares all eight fields with JDojoX.isEqual. Any differing field, or an object of
        // another type, gives false.
        if (obj instanceof Activity) {
            if (
                    JDojoX.isEqual(this._id, ((Activity)obj)._id               ) &&
                    JDojoX.isEqual(this._title, ((Activity)obj)._title         ) &&
                    JDojoX.isEqual(this._published, ((Activity)obj)._published) &&
                    JDojoX.isEqual(this._content, ((Activity)obj)._content     ) &&
                    JDojoX.isEqual(this._actor, ((Activity)obj)._actor         ) &&
                    JDojoX.isEqual(this._type, ((Activity)obj)._type           ) &&
                    JDojoX.isEqual(this._target, ((Activity)obj)._target       ) &&
                    JDojoX.isEqual(this._groupIndex, ((Activity)obj)._groupIndex)
            ) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Check if this object was published before the provided activity.
     * @param other the activity to compare with.
     * @return true if this object is older than the provided activity.
     */
    public boolean isBefore(Activity other) {
        // This is a strict comparison of epoch milliseconds. Two activities published at the same
        // instant, for example both at 1000, are not before each other.
        if (this.getPublished().getTime() < other.getPublished().getTime()) {
            return true;
        }
        return false;
    }

    public static Activity fromDto(Object dto) {
        String id           = (String)Properties.getProperty(dto, "id");
        String title        = (String)Properties.getProperty(dto, "title");
        String content      = (String)Properties.getProperty(dto, "content");
        // The DTO carries the publication time as an ISO string, which dojo's Stamp parses into a
        // JSDate.
        JSDate published   = Stamp.fromISOString((String)Properties.getProperty(dto, "published"));
        Object actorDto     = Properties.getProperty(dto, "actor");
        // The DTO key objectType supplies the activity type.
        String type         = (String)Properties.getProperty(dto, "objectType");
        Object targetDto    = Properties.getProperty(dto, "target");

        Activity result      = new Activity(published, title, id)
            .setType(type)
            .setContent(content)
            .setActor(Actor.fromDto(actorDto));
        // The target is optional; when the DTO has none, _target stays unset.
        if (targetDto != null) {
            result.setTarget(Target.fromDto(targetDto));
        }
        return result;
    }
};
