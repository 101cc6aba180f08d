/*
 * Runs Const.main with standard output and error captured and checks what it prints: the list of
 * names when given no argument, one value for a known name, and an error message for an unknown
 * one.
 */
package alrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Runs alrolia.Const through its main as `java alrolia.Const` does. */
public class ConstTest {
  private String[] run(String[] args) {
    PrintStream out = System.out, err = System.err;
    ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
    System.setOut(new PrintStream(o));
    System.setErr(new PrintStream(e));
    try {
      Const.main(args);
    } finally {
      System.setOut(out);
      System.setErr(err);
    }
    return new String[] {o.toString().trim(), e.toString().trim()};
  }

  @Test
  public void listsNamesPrintsValuesAndReportsUnknown() {
    assertEquals("version\narchive\nannotate", run(new String[0])[0].replace("\r", ""));
    assertEquals("alrolia201.jar", run(new String[] {"archive"})[0]);
    String[] unknown = run(new String[] {"nope"});
    assertEquals("", unknown[0]);
    assertTrue(unknown[1].contains("'nope' does not exist."));
  }
}
