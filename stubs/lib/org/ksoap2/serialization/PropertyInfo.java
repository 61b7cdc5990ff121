/*
 * Stand-in for the SOAP client library org.ksoap2, which no registry here serves: a small working
 * replacement, written from the app's calls, with only the members the app uses.
 */
package org.ksoap2.serialization;

/**
 * A named value of a SoapObject or KvmSerializable. elementType names the items of a list value.
 */
public class PropertyInfo {
    public static final Class<String> STRING_CLASS = String.class;
    public static final Class<Integer> INTEGER_CLASS = Integer.class;

    public String name;
    public Object type;
    public Object value;
    public PropertyInfo elementType;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setType(Object type) {
        this.type = type;
    }
}
