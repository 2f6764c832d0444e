/*
 * Converts JAXB-bound objects of type T to and from XML text and files. extract and toString work
 * on strings, while store and restore persist to a path together with a sibling path ending in
 * ".tmp". store writes the new XML to that temp file first, then replaces the main file with a
 * copy of it and deletes the temp file. restore falls back to the temp copy when the main file is
 * missing or cannot be read as XML. Every read goes through unmarshaller, which parses to a DOM
 * with DOCTYPE rejected before binding, and failures are logged and returned as null or false
 * rather than thrown.
 */
package com.alroza.utility;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;

public class JaxbUtils<T> {

    /**
     * Appended to the target path to name the staging file shared by store, restore and
     * restoreFileFromTmp; for example "state.xml" becomes "state.xml.tmp".
     */
    static final String tmpFilenameExtension = ".tmp";

    public T extract(Class<T> dataClass, String data) {
        // String.getBytes() encodes with the platform default charset, so the bytes parsed depend
        // on that setting; a failed parse returns null.
        return unmarshaller(new ByteArrayInputStream(data.getBytes()), dataClass);
    }

    public String toString(Class<T> dataClass, T data) {
        // Returns null when marshalling fails.
        return marshaller(dataClass, data);
    }

    public T restore(String filePath, Class<T> dataClass) {
        try {
            FileInputStream fInputStream = new FileInputStream(filePath);
            // unmarshaller returns null for any parse or binding failure, and that null is what
            // sends control to the temp-file fallback below.
            T result = unmarshaller(fInputStream, dataClass);
            fInputStream.close();
            if (result != null) {
                return result;
            } else {
                return restoreFileFromTmp(filePath, dataClass);
            }
        } catch (FileNotFoundException e) {
            // A missing main file is recovered from the temp copy, for example after store deleted
            // it but before the copy was written.
            Logger.println(e);
            return restoreFileFromTmp(filePath, dataClass);
        } catch (IOException e) {
            Logger.println(e);
            // An I/O error here returns null without trying the temp file.
            return null;
        }
    }

    public void store(String filePath, Class<T> dataClass, T data) {
        FileOutputStream tmpFileStream = null;
        FileInputStream fInputStream = null;
        FileOutputStream fOututStream = null;
        IdleResourceUtil idleResourceUtil = new IdleResourceUtil();
        try {
            // The new XML is written completely to the temp file before the main file is touched.
            tmpFileStream = new FileOutputStream(filePath + tmpFilenameExtension);
            // A failed marshalling leaves the old file as it is.
            if (!marshaller(tmpFileStream, dataClass, data))
                return;
            tmpFileStream.close();
            File oldFile = new File(filePath);
            if (oldFile.exists() && oldFile.isFile()) {
                if (!oldFile.delete()) {
                    Logger.println(Logger.LEVEL_WARNING, "Failed to delete old file :" + oldFile.getAbsolutePath());
                }
            }
            // From the delete above until the copy completes, the main file may be absent or
            // partial, and the temp file holding the full XML is what restore recovers from.
            fInputStream = new FileInputStream(filePath + tmpFilenameExtension);
            fOututStream = new FileOutputStream(filePath);
            IOUtils.copy(fInputStream, fOututStream);
            fInputStream.close();
            fOututStream.close();

            File tmpFile = new File(filePath + tmpFilenameExtension);
            // After a successful copy the temp file is redundant; a failed delete is only logged
            // and leaves it in place.
            if (tmpFile.exists() && tmpFile.isFile()) {
                if (!tmpFile.delete()) {
                    Logger.println(Logger.LEVEL_WARNING, "Failed to delete tmp file :" + tmpFile.getAbsoluteFile());
                }
            }
        } catch (FileNotFoundException e) {
            Logger.println(e);
            return;
        } catch (IOException e) {
            Logger.println(e);
            return;
        } finally {
            // Runs on every exit, including the early return after a failed marshal, so streams
            // not closed above are handed to cleanUp.
            idleResourceUtil.cleanUp(tmpFileStream);
            idleResourceUtil.cleanUp(fOututStream);
            idleResourceUtil.cleanUp(fInputStream);
        }

    }

    public T unmarshaller(InputStream is, Class<T> dataClass) {
        try {
            // A new JAXBContext is built for the given class on every call; the cast to T is
            // unchecked, so a root element bound to another class is not caught here.
            JAXBContext jc = JAXBContext.newInstance(dataClass);
            Unmarshaller unmarshaller = jc.createUnmarshaller();
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Reject DOCTYPE declarations so no external entities are resolved
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            // Parsing to a DOM first lets the parser settings above apply before JAXB sees the
            // content; a document containing a DOCTYPE throws and is returned as null.
            Document document = db.parse(is);
            @SuppressWarnings("unchecked") T result = (T) unmarshaller.unmarshal(document);
            return result;
        } catch (Exception e) {
            // Any failure, from context creation through parsing to binding, is logged and becomes
            // null, which restore treats as an unreadable file.
            Logger.println(e);
            return null;
        }
    }

    public String marshaller(Class<T> dataClass, T data) {
        try {
            JAXBContext jc = JAXBContext.newInstance(dataClass);
            Marshaller marshaller = jc.createMarshaller();
            StringWriter sw = new StringWriter();
            marshaller.marshal(data, sw);
            return sw.toString();
        } catch (JAXBException e) {
            Logger.println(e);
            return null;
        }
    }

    public boolean marshaller(OutputStream os, Class<T> dataClass, T data) {
        try {
            JAXBContext jc = JAXBContext.newInstance(dataClass);
            Marshaller marshaller = jc.createMarshaller();
            // The stream is left open; store closes it after a true result, and its finally block
            // closes it otherwise.
            marshaller.marshal(data, os);
            return true;
        } catch (JAXBException e) {
            Logger.println(e);
            return false;
        }
    }

    private T restoreFileFromTmp(String filePath, Class<T> dataClass) {
        File tmpFile = new File(filePath + tmpFilenameExtension);
        // Only a regular file at the temp path is used; otherwise null is returned.
        if (tmpFile.exists() && tmpFile.isFile()) {
            FileInputStream fInputStream = null;
            FileOutputStream fOututStream = null;
            IdleResourceUtil idleResourceUtil = new IdleResourceUtil();
            try {
                fInputStream = new FileInputStream(filePath + tmpFilenameExtension);
                // The temp copy overwrites the main path before anything is parsed, and the temp
                // file is then deleted.
                fOututStream = new FileOutputStream(filePath);
                IOUtils.copy(fInputStream, fOututStream);
                fInputStream.close();
                fOututStream.close();

                if (!tmpFile.delete()) {
                    Logger.println(Logger.LEVEL_WARNING, "Failed to delete tmp file :" + tmpFile.getAbsoluteFile());
                }
                // The result comes from re-reading the main file just written, so it reflects
                // exactly what the copy produced.
                fInputStream = new FileInputStream(filePath);
                T result = unmarshaller(fInputStream, dataClass);
                fInputStream.close();
                return result;
            } catch (FileNotFoundException e) {
                // A FileNotFoundException falls through to the final return null.
                Logger.println(e);
            } catch (IOException e) {
                Logger.println(e);
                return null;
            } finally {
                idleResourceUtil.cleanUp(fInputStream);
                idleResourceUtil.cleanUp(fOututStream);
            }
        }
        return null;
    }
}
