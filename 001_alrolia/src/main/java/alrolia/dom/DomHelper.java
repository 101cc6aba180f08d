package alrolia.dom;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * Small helpers around the JDK's DOM parser: reads an XML file into a Document and finds
 * elements by the value of an attribute.
 */
public class DomHelper {

    public DomHelper() {
    }

    /**
     * Parses an XML file (e.g. an SVG file) and returns its Document. External DTDs and entities
     * are not fetched, so a DOCTYPE pointing to the web needs no network access.
     *
     * @param fileName The file to read.
     * @param validate true: validate the document against its DTD.
     * @return The Document, or null if the file can't be read or is not well-formed XML; the
     *         reason is printed to System.err.
     */
    public static Node parse(String fileName, boolean validate) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating(validate);
            if (!validate) {
                factory.setFeature(
                    "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            // every external entity is read as empty text instead of being fetched
            builder.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // errors end the parse and are reported once, below, not also by the default handler
            builder.setErrorHandler(new ErrorHandler() {
                public void warning(SAXParseException e) {
                }
                public void error(SAXParseException e) throws SAXParseException {
                    throw e;
                }
                public void fatalError(SAXParseException e) throws SAXParseException {
                    throw e;
                }
            });
            File file = new File(fileName);
            if (!file.isFile()) {
                System.err.println("DomHelper::parse() can't read " + fileName
                                   + ": no such file");
                return null;
            }
            return builder.parse(file);
        } catch (SAXParseException e) {
            System.err.println("DomHelper::parse() " + fileName + " is not a valid XML file"
                               + " (line " + e.getLineNumber() + ", column "
                               + e.getColumnNumber() + "): " + e.getMessage());
        } catch (Exception e) {
            System.err.println("DomHelper::parse() can't read " + fileName + ": " + e);
        }
        return null;
    }

    /**
     * Returns the first element below root (in document order) whose attribute attrName has the
     * given value, or null if there is none.
     *
     * @param root A Document or an Element; root itself is not tested.
     */
    public Element find_element(Node root, String attrName, String value) {
        NodeList list;
        if (root.getNodeType() == Node.DOCUMENT_NODE) {
            list = ((Document) root).getElementsByTagName("*");
        } else {
            list = ((Element) root).getElementsByTagName("*");
        }
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            if (e.hasAttribute(attrName) && e.getAttribute(attrName).equals(value)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Like find_element, but looks at the direct children of parent only.
     */
    public static Element find_element_at_first_hierarchy(Element parent, String attrName,
                                                           String value) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element) n;
                if (e.hasAttribute(attrName) && e.getAttribute(attrName).equals(value)) {
                    return e;
                }
            }
        }
        return null;
    }
}
