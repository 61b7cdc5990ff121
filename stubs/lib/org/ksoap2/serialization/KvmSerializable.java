/*
 * Stand-in for the SOAP client library org.ksoap2, which no registry here serves: a small working
 * replacement, written from the app's calls, with only the members the app uses.
 */
package org.ksoap2.serialization;

import java.util.Hashtable;

/**
 * An object written as its indexed properties, each named by getPropertyInfo.
 */
public interface KvmSerializable {
    Object getProperty(int index);

    int getPropertyCount();

    void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info);

    void setProperty(int index, Object value);
}
