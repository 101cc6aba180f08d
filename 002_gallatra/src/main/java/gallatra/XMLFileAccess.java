package gallatra;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import mlb.xml.XmlFormatException;

/**
 * Reads and writes the exercise files: one XML file holding a Vector whose values (Vector,
 * HashMap with String keys, String, Integer, Long, Boolean and null) come back with their types.
 */
public class XMLFileAccess {

    /**
     * Loads the Vector stored in the given file.
     * 
     * @param filename  the xml-file to read
     * @return the stored Vector, or null if the file is missing or broken
     */
    public static Vector load(String filename) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // exercise files never carry a DTD, so none is read
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new File(filename));

            Object o = decode(doc.getDocumentElement());

            // Only a Vector at the root is accepted; a file whose root is, say, a single string is
            // rejected.
            if (!(o instanceof Vector)) {
                throw new XmlFormatException("The file holds no vector: " + filename);
            }// if
            return (Vector) o;
        }// try
        catch (Exception ex) {
            // Every failure ends here: a missing file, bad XML, an unknown element or a bad
            // number. Callers see only null plus a line on stderr.
            System.err.println("XMLFileAccess.load('" + filename + "'): " + ex);
            return null;
        }// catch
    }// load

    /**
     * Saves the Vector to the given file.
     * 
     * @param filename  the xml-file to create
     * @param v         the Vector to save
     * @return true if the file was written
     */
    public static boolean save(String filename, Vector v) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

            // The root element is the saved Vector, encoded with an empty indent.
            doc.appendChild(encode(doc, v, ""));

            // the layout is made by encode, because the transformer's own indenting also touches
            // the text of strings
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.transform(new DOMSource(doc), new StreamResult(new File(filename)));
            return true;
        }// try
        catch (Exception ex) {
            System.err.println("XMLFileAccess.save('" + filename + "'): " + ex);
            return false;
        }// catch
    }// save

    /**
     * Builds the element for one value.
     */
    private static Element encode(Document doc, Object o, String indent)
            throws XmlFormatException {
        Element e;

        if (o == null) {
            e = doc.createElement("null");
        }// if
        else if (o instanceof Vector) {
            e = doc.createElement("vector");
            // Each child gets a newline and an indent of two more spaces before it. For two
            // children at indent "", the text is "\n  <x/>\n  <y/>\n". decode skips these text
            // nodes.
            for (Enumeration en = ((Vector) o).elements(); en.hasMoreElements();) {
                e.appendChild(doc.createTextNode("\n" + indent + "  "));
                e.appendChild(encode(doc, en.nextElement(), indent + "  "));
            }// for
            // An empty vector gets no layout text and is written as an empty element.
            if (e.hasChildNodes()) {
                e.appendChild(doc.createTextNode("\n" + indent));
            }// if
        }// else if
        else if (o instanceof HashMap) {
            e = doc.createElement("hashmap");
            // HashMap order is unspecified, so entries may appear in a different order on each
            // save; load does not depend on the order.
            for (Iterator it = ((HashMap) o).entrySet().iterator(); it.hasNext();) {
                Map.Entry me = (Map.Entry) it.next();

                // Keys are written as an attribute, so a key that is not a String fails the whole
                // save.
                if (!(me.getKey() instanceof String)) {
                    throw new XmlFormatException("HashMap key is no String: " + me.getKey());
                }// if
                Element entry = doc.createElement("entry");
                entry.setAttribute("key", (String) me.getKey());
                entry.appendChild(encode(doc, me.getValue(), indent + "  "));
                e.appendChild(doc.createTextNode("\n" + indent + "  "));
                e.appendChild(entry);
            }// for
            if (e.hasChildNodes()) {
                e.appendChild(doc.createTextNode("\n" + indent));
            }// if
        }// else if
        else if (o instanceof String) {
            // Example: "a\r\nb" becomes the text "a", then <cr/>, then the text "\nb". The string
            // gets no layout text, so its other whitespace comes back unchanged.
            e = doc.createElement("string");
            // a carriage return would become a newline when read back, so it is kept as a mark
            // of its own
            String s = (String) o;
            int start = 0, cr;

            while ((cr = s.indexOf('\r', start)) >= 0) {
                e.appendChild(doc.createTextNode(s.substring(start, cr)));
                e.appendChild(doc.createElement("cr"));
                start = cr + 1;
            }// while
            // The rest after the last carriage return, even when empty, is written as a text node.
            e.appendChild(doc.createTextNode(s.substring(start)));
        }// else if
        else if (o instanceof Integer) {
            // Numbers and booleans are written with toString into a value attribute; for example,
            // Integer -5 becomes value="-5".
            e = doc.createElement("integer");
            e.setAttribute("value", o.toString());
        }// else if
        else if (o instanceof Long) {
            e = doc.createElement("long");
            e.setAttribute("value", o.toString());
        }// else if
        else if (o instanceof Boolean) {
            e = doc.createElement("boolean");
            e.setAttribute("value", o.toString());
        }// else if
        else {
            // Any other type fails the whole save. Subclasses of Vector or HashMap pass the checks
            // above and come back as a plain Vector or HashMap.
            throw new XmlFormatException("Cannot save an object of " + o.getClass());
        }// else

        return e;
    }// encode

    /**
     * Rebuilds the value of one element.
     */
    private static Object decode(Element e) throws IOException {
        String name = e.getTagName();

        try {
            if (name.equals("null")) {
                return null;
            }// if
            if (name.equals("vector")) {
                Vector v = new Vector();
                NodeList nl = e.getChildNodes();

                // Only element children become values; whitespace between them is layout only.
                for (int i = 0; i < nl.getLength(); i++) {
                    if (nl.item(i) instanceof Element) {
                        v.add(decode((Element) nl.item(i)));
                    }// if
                }// for
                return v;
            }// if
            if (name.equals("hashmap")) {
                HashMap hm = new HashMap();
                NodeList nl = e.getChildNodes();

                for (int i = 0; i < nl.getLength(); i++) {
                    if (nl.item(i) instanceof Element) {
                        Element entry = (Element) nl.item(i);
                        // The value is the first element inside the entry; any further elements
                        // are ignored.
                        Element value = firstElement(entry);

                        if (!entry.getTagName().equals("entry") || !entry.hasAttribute("key")
                                || value == null) {
                            throw new XmlFormatException("Bad hashmap entry");
                        }// if
                        // If a key appears twice, the later entry replaces the earlier one.
                        hm.put(entry.getAttribute("key"), decode(value));
                    }// if
                }// for
                return hm;
            }// if
            if (name.equals("string")) {
                StringBuffer sb = new StringBuffer();
                NodeList nl = e.getChildNodes();

                for (int i = 0; i < nl.getLength(); i++) {
                    Node n = nl.item(i);

                    // Text and CDATA are joined and <cr/> becomes '\r'; other child nodes are
                    // ignored.
                    if (n.getNodeType() == Node.TEXT_NODE
                            || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                        sb.append(n.getNodeValue());
                    }// if
                    else if (n instanceof Element && ((Element) n).getTagName().equals("cr")) {
                        sb.append('\r');
                    }// else if
                }// for
                return sb.toString();
            }// if
            if (name.equals("integer")) {
                // A missing attribute reads as "" and, like an out-of-range value such as
                // 2147483648, fails as a NumberFormatException.
                return Integer.valueOf(e.getAttribute("value"));
            }// if
            if (name.equals("long")) {
                return Long.valueOf(e.getAttribute("value"));
            }// if
            if (name.equals("boolean")) {
                String s = e.getAttribute("value");

                // Checked first because Boolean.valueOf turns any other text into false.
                if (!s.equals("true") && !s.equals("false")) {
                    throw new XmlFormatException("Bad boolean: " + s);
                }// if
                return Boolean.valueOf(s);
            }// if
        }// try
        catch (NumberFormatException ex) {
            throw new XmlFormatException("Bad number in <" + name + ">: " + ex.getMessage());
        }// catch

        throw new XmlFormatException("Unknown element <" + name + ">");
    }// decode

    /**
     * Returns the first child element, or null.
     */
    private static Element firstElement(Element e) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }// if
        }// for
        return null;
    }// firstElement

}// class XMLFileAccess
