/*
 * Carries four values, Code, MaxT, ExtidAddress and UICount, in ksoap2's KvmSerializable form,
 * where each property is reached by index. getProperty, getPropertyInfo and setProperty share the
 * order 0 to 3, and getPropertyCount reports 4 to match, so a new field must be added to all four
 * methods together.
 */
package com.android.itransport.classes;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class AppActionDescription implements KvmSerializable {
    public String Code;
    public Integer MaxT;
    public String ExtidAddress;
    public Integer UICount;

    /**
     * Leaves all four fields null, so getProperty returns null until they are set.
     */
    public AppActionDescription(){ }

    public AppActionDescription(String code, int maxt, String extidaddress, int uicount) {
        Code = code;
        MaxT = maxt;
        ExtidAddress = extidaddress;
        UICount = uicount;
    }

    @Override
    public Object getProperty(int index) {
        Object result = null;
        switch (index){
            case 0:
                result = Code;
                break;
            case 1:
                result = MaxT;
                break;
            case 2:
                result = ExtidAddress;
                break;
            case 3:
                result = UICount;
                break;
            // An index outside 0 to 3 gives null here, and getPropertyInfo and setProperty ignore
            // it.
            default:
                break;
        }
        return result;
    }

    @Override
    public int getPropertyCount() {
        return 4;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        switch (index) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Code";
                break;
            case 1:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "MaxT";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "ExtidAddress";
                break;
            case 3:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "UICount";
                break;
            default:break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index){
            case 0:
                // Values are read through toString, so any object type is accepted for the text
                // properties.
                Code = value.toString();
                break;
            case 1:
                // The integer properties need numeric text: "12" becomes 12, while "abc" makes
                // Integer.parseInt throw NumberFormatException.
                MaxT = Integer.parseInt(value.toString());
                break;
            case 2:
                ExtidAddress = value.toString();
                break;
            case 3:
                UICount = Integer.parseInt(value.toString());
                break;
            default:
                break;
        }
    }
}
