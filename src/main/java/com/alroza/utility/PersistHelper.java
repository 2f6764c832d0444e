package com.alroza.utility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Writes a Persist tree to an XML file whose root element is rootName, and reads it back; every
 * failure comes back as one of the ERR_ codes, never as an exception.
 */
public class PersistHelper {
	
	public static final int ERR_NO_ERROR = 0;
	public static final int ERR_PARSER_CONFIG = 1;
	public static final int ERR_TRANSFORM_CONFIG = 2;
	public static final int ERR_FILE_NOT_FOUND = 3;
	public static final int ERR_TRANSFORM = 4;
	public static final int ERR_IO = 5;
	public static final int ERR_WRONG_FILE = 6;
	public static final int ERR_SAX = 7;

	public static final String NONE = "none";
	
	final String filename;
	final String rootName;
	static final String tmpFilenameExtension = ".tmp";
	
	public PersistHelper(String aFilename, String aRootName) {
		this.filename = aFilename;
		this.rootName = aRootName;
	}
	
	/**
	 * Writes to filename plus ".tmp" first, then copies that over filename and deletes the .tmp;
	 * if a step fails after the .tmp is written, the .tmp stays behind for restore to fall back
	 * on.
	 */
	public int store(Persist persist) {
	
		int result = ERR_NO_ERROR;
		final DocumentBuilderFactory documentBuilderFactory =
			DocumentBuilderFactory.newInstance();
		documentBuilderFactory.setValidating(true);
		documentBuilderFactory.setNamespaceAware(false);
	
		OutputStream os = null;
		FileInputStream in = null; 
		FileOutputStream out = null;
		IdleResourceUtil resourceUtil = new IdleResourceUtil();
		
		try {
			final DocumentBuilder documentBuilder =
				documentBuilderFactory.newDocumentBuilder();
			final Document document = documentBuilder.newDocument();
			final Element root = document.createElement(rootName);
	
			document.appendChild(root);
			persist.store(root, document);
			// This stream is closed below through os, which wraps it, so the buffer is flushed
			// into the file first.
			FileOutputStream fileos = new FileOutputStream(filename + tmpFilenameExtension);
			os = new BufferedOutputStream(fileos);
			Source source = new DOMSource(document);
			Result target = new StreamResult(os);
			
			TransformerFactory tansformerfactory = TransformerFactory.newInstance();
			Transformer transformer = tansformerfactory.newTransformer();			
	    	transformer.transform(source, target);
	    	// Close the flow that was used to store the persistence .tmp file
	    	os.close() ;
	    	
	    	// Check to see if the persistence file already exists, is a file, and try to delete it
	    	// if it exists.  If the delete fails, print a debug message
	    	File oldPersistFile = new File(filename);
	    	// The old file is deleted before the copy, so between here and the copy only the .tmp
	    	// file holds the data.
	    	if(oldPersistFile.exists() && oldPersistFile.isFile() && ((!oldPersistFile.delete()))) {
	    		// Only print an error if the delete failed
	    		Logger.println (Logger.LEVEL_WARNING, "Failed to delete file :" + oldPersistFile.getAbsolutePath());
	    	}
	    	
	    	// Copy the temporary persistence file into the main persistence file.
	    	in = new FileInputStream ( filename + tmpFilenameExtension ) ;
	    	out = new FileOutputStream ( filename ) ;
	    	IOUtils.copy(in, out);
	    	// Close the flows that were used for the copy
	    	in.close() ;
	    	out.close() ;
	    	
	    	File tmpPersistFile = new File(filename + tmpFilenameExtension);
	    	// The .tmp is removed only after the copy has closed without an exception, so a failed
	    	// copy keeps the .tmp.
	    	if (tmpPersistFile.exists() && tmpPersistFile.isFile() && (!tmpPersistFile.delete())) {
	    		Logger.println (Logger.LEVEL_WARNING, "Failed to delete tmp file :" + tmpPersistFile.getAbsolutePath());
	    	}
	    	
	    	
		} catch (ParserConfigurationException e) {
			Logger.println (e);
			result = ERR_PARSER_CONFIG;
		} catch (TransformerConfigurationException e) {
			Logger.println (e);
			result = ERR_TRANSFORM_CONFIG;
		} catch (FileNotFoundException e) {
			Logger.println (e);
			result = ERR_FILE_NOT_FOUND;
		} catch (TransformerException e) {
			Logger.println (e);
			result = ERR_TRANSFORM;
		} catch (IOException e) {
			Logger.println (e);
			result = ERR_IO;
		} finally {
	    	// In case we stop execution early and one or more of the resources are still open,
	    	// clean them up.
	    	if (os != null) {
	    		// Closing os again after a store is harmless.
	    		try {os.close();}
	    		catch (IOException ioe) { Logger.println(ioe); result = ERR_IO; }
	    	}
	    	
	    	resourceUtil.cleanUp(out);
	    	resourceUtil.cleanUp(in);
	    }
		
		return result;
	}
	
	/**
	 * Returns ERR_WRONG_FILE when the root element name differs from rootName; a missing or
	 * unparsable file falls back to the .tmp copy.
	 */
	public int restore(Persist persist) {
		
		int result = ERR_NO_ERROR;
		final DocumentBuilderFactory documentBuilderFactory =
			DocumentBuilderFactory.newInstance();
		documentBuilderFactory.setValidating(true);
		documentBuilderFactory.setNamespaceAware(false);
		
		InputStream in = null;
		
		try {
			
			in = new BufferedInputStream (new FileInputStream(filename)) ;
			// Do not resolve external entities from the persisted file
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			final Document document = documentBuilder.parse(in);
			final Element root = document.getDocumentElement();
			final String rootName = root.getNodeName();
	
			if (!rootName.equals(this.rootName)) {
				// Returning here still runs the finally block below, which closes the stream.
				return ERR_WRONG_FILE;		// The given file has a different root element
			} else {
				persist.restore(root);			
			}
			
		} catch (ParserConfigurationException e) {
			Logger.println (e);
			result = ERR_PARSER_CONFIG;
		} catch (SAXException e) {
			Logger.println (e);
			result = ERR_SAX;
			// The fallback's result replaces ERR_SAX; the original code is returned only when no
			// .tmp file exists.
			return restoreFileFromTmp(persist, result);
		} catch (FileNotFoundException e) {
			Logger.println (e);
			result = ERR_FILE_NOT_FOUND;
			return restoreFileFromTmp(persist, result);
		} catch (IOException e) {
			Logger.println (e);
			result = ERR_IO;
		} finally {
			
	    	// In case we stop execution early and one or more of the resources are still open,
	    	// clean them up.
			if (in != null) {
	    		try {in.close();}
	    		catch (IOException ioe) { Logger.println(ioe); result = ERR_IO; }
	    	}
	    }
		
		return result;
	}
	
	// In the event we cannot restore the previously saved file and a .tmp copy
	// of it exists, use the .tmp file to restore the data
	private int restoreFileFromTmp(Persist persist, int tempResult) {
		int result = ERR_NO_ERROR;
		
		File tmpFile = new File(filename + tmpFilenameExtension);
    	if(tmpFile.exists() && tmpFile.isFile()) {
    		FileInputStream in = null;
    		FileOutputStream out = null;
    		InputStream inputStream = null;
    		IdleResourceUtil resourceUtil = new IdleResourceUtil();
    		try {
    			in = new FileInputStream ( filename + tmpFilenameExtension ) ;
    			out = new FileOutputStream ( filename ) ;
    	    	IOUtils.copy(in, out);
    	    	
    	    	// Close the flows that were used to copy the persistence .tmp file
    	    	in.close() ;
    	    	out.close() ;
    	    	// The .tmp is deleted before it is parsed, so if its content is also bad there is
    	    	// no second copy left.
    	    	if (!tmpFile.delete()) {
    	    		Logger.println (Logger.LEVEL_WARNING, "Failed to delete tmp file :" + tmpFile.getAbsolutePath());
    	    	}
    	    	
    	    	inputStream = new BufferedInputStream (new FileInputStream(filename)) ;
    	    	final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
    	    	documentBuilderFactory.setValidating(true);
    	    	documentBuilderFactory.setNamespaceAware(false);
    	    	// Do not resolve external entities from the persisted file
    	    	documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	    	documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    			final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
    			final Document document = documentBuilder.parse(inputStream);
    			final Element root = document.getDocumentElement();
    			final String rootName = root.getNodeName();
    			
    			if (!rootName.equals(this.rootName)) {
    				return ERR_WRONG_FILE;		// The given file has a different root element
    			} else {
    				persist.restore(root);
    			}
    			
    		} catch (ParserConfigurationException e) {
    			Logger.println (e);
    			result = ERR_PARSER_CONFIG;
    		} catch (SAXException e) {
    			Logger.println (e);
    			result = ERR_SAX;
    		} catch (FileNotFoundException e) {
    			Logger.println (e);
    			result = ERR_FILE_NOT_FOUND;
    		} catch (IOException e) {
    			Logger.println (e);
    			result = ERR_IO;
    		} finally {
    	    	// In case we stop execution early and one or more of the resources are still open,
    	    	// clean them up.
    	    	if (inputStream != null) {
    	    		try {inputStream.close();}
    	    		catch (IOException ioe) { Logger.println(ioe); result = ERR_IO; }
    	    	}
    	    	
    	    	resourceUtil.cleanUp(in);
    	    	resourceUtil.cleanUp(out);
    	    }
    	} else {
    		result = tempResult;
    	}
		
		return result;
	}
}
