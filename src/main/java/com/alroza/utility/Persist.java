package com.alroza.utility;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Defines required methods for classes whose state needs to be saved as XML.
 */
public interface Persist {

    /**
     * Serialize the object's state and store it in an XML node.
     *
     * @param node XML node in which the serialized object is stored.
     * @param doc  XML document in which the serialized object is created.
     */
    public void store(Node node, Document doc);

    /**
     * XML node in which serialized object is stored as XML
     * @param node The root of the subtree to be restored.
     */
    public void restore(Node node);
}
