/*
 * Each public parse overload wraps its input in a SAX InputSource and passes it to the private
 * parse. That method builds a fresh namespace-aware JDK reader on every call and streams the
 * events to the caller's ContentHandler.
 */
package com.garrobex.mobile.engadget.host;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * The host's part: a device parses Xml.parse's SAX input with its native Expat, which this host lacks. This hands the
 * same input to the JDK's SAX parser, namespace-aware as Expat is there.
 */
@Implements(Xml.class)
public class DeviceXml {

    @Implementation
    protected static void parse(String xml, ContentHandler contentHandler) throws SAXException {
        try {
            parse(new InputSource(new StringReader(xml)), contentHandler);
        } catch (IOException e) {
            // A StringReader reads from memory, so no IOException is expected here, and the
            // platform signature declares only SAXException.
            throw new AssertionError(e);
        }
    }

    @Implementation
    protected static void parse(Reader in, ContentHandler contentHandler) throws IOException, SAXException {
        parse(new InputSource(in), contentHandler);
    }

    @Implementation
    protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler)
            throws IOException, SAXException {
        InputSource source = new InputSource(in);
        // Xml.Encoding names use underscores, so UTF_8 becomes "UTF-8", the charset name SAX
        // expects.
        source.setEncoding(encoding.name().replace('_', '-'));
        parse(source, contentHandler);
    }

    private static void parse(InputSource source, ContentHandler contentHandler) throws IOException, SAXException {
        try {
            // Naming the JDK's Xerces implementation skips the factory lookup, so the classpath
            // cannot choose a different parser.
            SAXParserFactory factory = SAXParserFactory.newInstance(
                    "com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl", null);
            // With namespaces on, startElement receives the namespace URI and local name.
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(contentHandler);
            reader.parse(source);
        } catch (ParserConfigurationException e) {
            // Configuration failures surface as the SAXException that callers already handle.
            throw new SAXException(e);
        }
    }
}
