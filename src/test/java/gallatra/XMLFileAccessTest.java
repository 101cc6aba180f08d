/*
 * Tests the XML persistence of nested Vector and HashMap values. A save followed by a load must
 * give back an equal structure in which Integer and Long stay distinct, null values keep their
 * keys, and text with markup, ampersands, quotes, line breaks and trailing spaces returns
 * unchanged. A missing file, an unparsable value, truncated markup and a root that is not a vector
 * all load as null. Saving an object the format has no element for returns false.
 */
package gallatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Vector;

import org.junit.Test;

/** The exercise file keeps every value with its type; bad files load as null. */
public class XMLFileAccessTest {

    /**
     * Each call creates a new empty temp file that is deleted when the JVM exits. The missing-file
     * case appends a suffix to such a name, giving a path that was never created.
     */
    private File temp() throws Exception {
        File f = File.createTempFile("xmlfileaccess", ".xml");
        f.deleteOnExit();
        return f;
    }

    @Test
    public void roundTripKeepsValuesAndTypesApart() throws Exception {
        HashMap ht = new HashMap();
        // A carriage return, a blank line, markup characters, an ampersand, quotes and two
        // trailing spaces. Each must be escaped on save and restored exactly, whitespace included.
        ht.put("Comments", "Beginning of Exercise\r\n\n<b>bold</b> & \"quoted\"  ");
        ht.put("Counter", Integer.valueOf(7));
        // Same number as Counter but as a Long. The equality check would fail if both were read
        // back as one type, since Integer.valueOf(7) does not equal Long.valueOf(7).
        ht.put("Start", Long.valueOf(7));
        ht.put("Flag", Boolean.FALSE);
        // A null value must be stored together with its key; containsKey checks the key below.
        ht.put("Nothing", null);
        ht.put("Empty", "");
        Vector inner = new Vector();
        inner.add(Long.valueOf(1234567890123L));
        inner.add(null);
        inner.add(new HashMap());
        inner.add(new Vector());
        ht.put("TimeStamps", inner);
        Vector v = new Vector();
        v.add(ht);
        v.add("7");

        File f = temp();
        assertTrue(XMLFileAccess.save(f.getPath(), v));
        Vector back = XMLFileAccess.load(f.getPath());

        assertEquals(v, back);
        HashMap bt = (HashMap) back.get(0);
        assertEquals(Integer.class, bt.get("Counter").getClass());
        assertEquals(Long.class, bt.get("Start").getClass());
        assertEquals(Long.class, ((Vector) bt.get("TimeStamps")).get(0).getClass());
        assertTrue(bt.containsKey("Nothing"));
    }

    @Test
    public void missingBrokenOrForeignFilesLoadAsNull() throws Exception {
        // A path that was never created: load reports this by returning null.
        assertNull(XMLFileAccess.load(new File(temp().getPath() + ".none").getPath()));
        File f = temp();
        try (FileWriter w = new FileWriter(f)) {
            // Well-formed markup whose integer value cannot be parsed.
            w.write("<vector><integer value=\"x\"/></vector>");
        }
        assertNull(XMLFileAccess.load(f.getPath()));
        try (FileWriter w = new FileWriter(f)) {
            // The document breaks off inside an open string element.
            w.write("<vector><string>cut");
        }
        assertNull(XMLFileAccess.load(f.getPath()));
        try (FileWriter w = new FileWriter(f)) {
            // Well-formed, but the root is a hashmap rather than a vector.
            w.write("<hashmap/>");
        }
        assertNull(XMLFileAccess.load(f.getPath()));

        Vector v = new Vector();
        v.add(new java.util.Date());
        // A Date has no element in the format, so save returns false.
        assertFalse(XMLFileAccess.save(f.getPath(), v));
    }
}
