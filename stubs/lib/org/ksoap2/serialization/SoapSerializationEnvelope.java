/*
 * Stand-in for the SOAP client library org.ksoap2, which no registry here serves: a small working
 * replacement, written from the app's calls, with only the members the app uses.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;

/**
 * Writes the request object as a SOAP 1.1 envelope and reads the answer's envelope. With dotNet
 * set, the request's properties are written in its namespace; without implicitTypes, simple values
 * carry their XML Schema type.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public boolean dotNet;
    public boolean implicitTypes;

    private Object bodyOut;
    private Object bodyIn;
    private String fault;
    private final Hashtable<Class<?>, String> mappings = new Hashtable<Class<?>, String>();

    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * Items of that class are written under that name where their list names none.
     */
    public void addMapping(String namespace, String name, @SuppressWarnings("rawtypes") Class clazz) {
        mappings.put(clazz, name);
    }

    /**
     * The method's result: a SoapObject where it has child elements, else its text; null where the
     * answer holds no result. A SOAP fault is thrown.
     */
    public Object getResponse() throws IOException {
        if (fault != null) {
            throw new IOException("SOAP fault: " + fault);
        }
        if (!(bodyIn instanceof SoapObject) || ((SoapObject) bodyIn).getPropertyCount() == 0) {
            return null;
        }
        return ((SoapObject) bodyIn).getProperty(0);
    }

    public String write() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI)
                .append("\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\"><v:Body>");
        String tag = dotNet ? request.name : "n0:" + request.name;
        xml.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(request.namespace)).append("\">");
        writeProperties(xml, request);
        xml.append("</").append(tag).append("></v:Body></v:Envelope>");
        return xml.toString();
    }

    private void writeProperties(StringBuilder xml, SoapObject object) {
        for (PropertyInfo info : object.properties) {
            writeElement(xml, info.name, info.value, info.elementType);
        }
    }

    private void writeElement(StringBuilder xml, String name, Object value, PropertyInfo elementType) {
        xml.append('<').append(name);
        if (value == null) {
            xml.append(" i:nil=\"true\"/>");
            return;
        }
        if (!implicitTypes && (value instanceof String || value instanceof Integer || value instanceof Boolean)) {
            xml.append(" i:type=\"d:").append(value instanceof String ? "string" : value instanceof Integer ? "int" : "boolean").append('"');
        }
        xml.append('>');
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                String itemName = elementType != null && elementType.name != null ? elementType.name : mappings.get(item.getClass());
                writeElement(xml, itemName, item, null);
            }
        } else if (value instanceof KvmSerializable) {
            KvmSerializable kvm = (KvmSerializable) value;
            for (int i = 0; i < kvm.getPropertyCount(); i++) {
                PropertyInfo info = new PropertyInfo();
                kvm.getPropertyInfo(i, new Hashtable<Object, Object>(), info);
                writeElement(xml, info.name, kvm.getProperty(i), null);
            }
        } else if (value instanceof SoapObject) {
            writeProperties(xml, (SoapObject) value);
        } else {
            xml.append(escape(value.toString()));
        }
        xml.append("</").append(name).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Reads an answer: anything but a SOAP envelope throws XmlPullParserException.
     */
    public void read(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        parser.nextTag();
        if ("Header".equals(parser.getName())) {
            readElement(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        parser.nextTag();
        boolean isFault = ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName());
        bodyIn = readElement(parser);
        fault = null;
        if (isFault) {
            fault = String.valueOf(((SoapObject) bodyIn).getProperty("faultstring"));
            bodyIn = null;
        }
    }

    private Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                object.addProperty(name, readElement(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of the answer");
            }
        }
        if (object.getPropertyCount() > 0) {
            return object;
        }
        return text.length() > 0 ? text.toString() : new SoapObject(object.namespace, "anyType");
    }
}
