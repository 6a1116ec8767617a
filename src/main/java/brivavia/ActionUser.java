package brivavia;

import java.io.Serializable;
import java.security.Principal;
import java.util.Hashtable;

/**
 * Represents an application user.
 */
public class ActionUser implements Principal, Serializable {
    private static final long serialVersionUID = 1L;
    String name = null;
    String roleName = null;
    Hashtable properties = new Hashtable();

    /**
     * Instantiates an empty user instance.
     */
    public ActionUser() {
    }

    /**
     * Instantiates a new user with specified values.
     */
    public ActionUser(String name, String roleName) {
        this.name = name;
        this.roleName = roleName;
    }

    /**
     * Instantiates a new user with specified values.
     */
    public ActionUser(String name, String roleName, Hashtable properties) {
        this.name = name;
        this.roleName = roleName;
        this.properties = properties;
    }

    /**
     * Returns the value of specified property.
     */
    public String getProperty(String prop) {
        return (String)properties.get(prop);
    }

    /**
     * Defines a new value for the specified property.
     */
    public void setProperty(String prop, String value) {
        properties.put(prop, value);
    }

    public String getName() {
        return name;
    }

    public String getRoleName() {
        return roleName;
    }

    /**
     * Compares this user to the specified
     * object.  The result is <code>true</code>
     * if and only if the argument is not
     * <code>null</code> and the <i>name</i>
     * property of both users is equal.
     */
    public boolean equals(Object b) {
        if(!(b instanceof ActionUser)) return false;
        return java.util.Objects.equals( this.name, ((ActionUser)b).getName() );
    }

    public int hashCode() {
        return java.util.Objects.hashCode(this.name);
    }

    /**
     * Returns the <i>name</i> property
     */
    public String toString() {
        return this.name;
    }

}
