/*
 * Loads feedback rule bases from temporary files and from the FibHeap resource, then asks the
 * loaded FeedbackKB which rules hold under a KBFormulaEvaluator and checks their formulas and
 * messages. The evaluator decides each formula, and call returns the rules that hold. load returns
 * false for a rule left without a message and for a path that cannot be read. One evaluator case
 * must finish within five seconds.
 */
package gallatra.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.util.Vector;

import org.junit.Test;

import gallatra.plugin.KBFormulaEvaluator;

/** Reading the feedback rule base (FORMULA lines followed by MESSAGE lines). */
public class FeedbackKBTest {

    /**
     * Writes the text to a temporary file that is removed when the JVM exits and returns its path,
     * because load takes a path rather than text.
     */
    private static String write(String text) throws Exception {
        File f = File.createTempFile("feedbackkb", ".txt");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f.getPath();
    }

    @Test
    public void readsEveryRuleWithAllItsMessages() throws Exception {
        FeedbackKB kb = new FeedbackKB();
        // the second rule follows without an empty line, the file ends in a message without a newline
        assertTrue(kb.load(write("a comment\n\nFORMULA: FALSE\nFORMULA: FALSE AND TRUE\nMESSAGE: one\n"
                + "FORMULA: TRUE\nMESSAGE: first\nMESSAGE: last")));
        // constants that need no exercise
        Vector hits = kb.call(new KBFormulaEvaluator(null));
        // Of the three formulas only TRUE holds, so one rule comes back. Its two MESSAGE lines are
        // kept in file order, and the last one is read although no newline ends it.
        assertEquals(1, hits.size());
        FeedbackKBObject rule = (FeedbackKBObject) hits.firstElement();
        assertEquals("TRUE", rule.getFormula());
        assertEquals(2, rule.getMessages().size());
        assertEquals("last", rule.getMessages().elementAt(1));
    }

    @Test
    public void aRuleWithoutMessageFailsTheLoad() throws Exception {
        // The first rule is complete, but the last FORMULA ends the file with no MESSAGE after it.
        assertFalse(new FeedbackKB().load(write("FORMULA: TRUE\nMESSAGE: m\n\nFORMULA: FALSE\n")));
        // A path in a directory that does not exist cannot be read, and load reports that as false
        // too.
        assertFalse(new FeedbackKB().load(new File("no-such-dir", "feedbackkb.txt").getPath()));
    }

    @Test
    public void theFibHeapRuleBaseHasMessagesForEachRule() throws Exception {
        URL url = getClass().getClassLoader().getResource("gallatra/plugin/fibheap/feedbackkb.txt");
        FeedbackKB kb = new FeedbackKB();
        assertTrue(kb.load(new File(url.toURI()).getPath()));
        // with every constant true each rule holds: 8 rules, the last one keeps both messages
        Vector rules = kb.call(new KBFormulaEvaluator(null) {
            // Answering TRUE for every constant name makes each formula of the resource hold, so
            // call returns the whole rule base in file order.
            public String getConstant(String c) { return "TRUE"; }
        });
        assertEquals(8, rules.size());
        for (int i = 0; i < rules.size(); i++) {
            assertFalse(((FeedbackKBObject) rules.elementAt(i)).getMessages().isEmpty());
        }
        FeedbackKBObject last = (FeedbackKBObject) rules.lastElement();
        assertEquals("firstincorrect", last.getFormula());
        assertEquals("The right step is CORRECTSUBOPERATION.", last.getMessages().elementAt(1));
    }

    @Test(timeout = 5000)
    public void aFormulaWithAnUnknownComparatorIsFalseAndDoesNotHang() {
        // The timeout fails the test if evaluation loops on an operator it does not know instead
        // of returning false.
        assertFalse(new KBFormulaEvaluator(null).evaluateFilledFormula("1 <= 2 "));
    }
}
