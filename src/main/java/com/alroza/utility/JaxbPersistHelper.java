/*
 * Saves objects as XML through JAXB and reads them back with validation against an XML schema,
 * working either on caller-supplied streams or on file paths. The path-based overloads open a file
 * stream, delegate to the matching stream overload, and pass the stream to
 * IdleResourceUtil.cleanUp in a finally block. Failures are logged through Logger rather than
 * thrown, so store gives the caller no success signal and restore returns null.
 */
package com.alroza.utility;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;

public class JaxbPersistHelper {

    /**
     * <li>Store data object to os</li>
     */
    public void store(OutputStream os, Object storeContext) {

        JAXBContext bodyContext;
        try {
            // The context is built from the object's runtime class on each call, so the stored
            // root type follows whatever object is passed. A null storeContext throws
            // NullPointerException here, and that exception is not caught by the JAXBException
            // handler.
            bodyContext = JAXBContext.newInstance(storeContext.getClass());
            Marshaller marshaller = bodyContext.createMarshaller();
            marshaller.marshal(storeContext, os);
        } catch (JAXBException e) {
            Logger.println(e);
        }

    }

    /**
     * <li>Store data object to filePath</li>
     */
    public void store(String filePath, Object storeContext) {

        OutputStream os = null;
        IdleResourceUtil idleResourceUtil = new IdleResourceUtil();
        try {
            os = new FileOutputStream(filePath);
            store(os, storeContext);
        } catch (FileNotFoundException e) {
            Logger.println(e);
        } finally {
            // This runs even when opening the file failed, in which case os is still null.
            idleResourceUtil.cleanUp(os);
        }

    }

    /**
     * 
     * @param is
     *            storeFile InputStream
     * @param contextClass
     *            data cube object class
     * @param resourceSchema
     *            data cube schema path
     * @return data object, or null on failure
     */
    public <T> Object restore(InputStream is, Class<T> contextClass, URL resourceSchema) {

        Object result = null;

        try {
            JAXBContext inquireContext = JAXBContext.newInstance(contextClass);
            Unmarshaller unmarshaller = inquireContext.createUnmarshaller();
            SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
            Schema inquireSchema = schemaFactory.newSchema(resourceSchema);
            // Setting the schema makes unmarshalling validate against resourceSchema. A document
            // that parses but does not match the schema therefore ends in the catch block, and the
            // method returns null.
            unmarshaller.setSchema(inquireSchema);

            // parse XML by XXE solution
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setExpandEntityReferences(false);
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document document = db.parse(is);

            // Unmarshalling from the DOM rather than the raw stream means the XML is read by the
            // entity-restricted parser configured above.
            result = unmarshaller.unmarshal(document);
        } catch (Exception e) {
            Logger.println(e);
        }

        return result;
    }

    public <T> Object restore(String filePath, Class<T> contextClass, URL resourceSchema) {

        Object result = null;
        InputStream is = null;
        IdleResourceUtil idleResourceUtil = new IdleResourceUtil();

        try {

            is = new FileInputStream(filePath);
            result = restore(is, contextClass, resourceSchema);

        } catch (FileNotFoundException e) {
            // Only a missing file is handled here, as a warning. Failures while reading are
            // already logged inside the stream overload, which then returns null.
            Logger.println(Logger.LEVEL_WARNING, "restore file not found");
        } finally {
            idleResourceUtil.cleanUp(is);
        }

        return result;
    }
}
