/*
 * Exercises SettingsPopup by firing AWT events at its menu items as a user would: choose sends an
 * ActionEvent, and tick sets a checkbox item and sends an ItemEvent. The windows that open are
 * found among Frame.getFrames, keeping only displayable ones. Fields and buttons inside them are
 * found by walking the component tree. Each test gets a new Scheduler and popup. tearDown closes
 * any open PreferencesDialog and clears the two static debug flags, so no test sees state from the
 * one before.
 */
package alrolia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import alrolia.Alrolia;
import alrolia.Scheduler;

/**
 * The control panel's settings popup, item by item as a user picks them: Preferences,
 * the debug switches, Memory status and the version box.
 */
public class SettingsPopupTest {
  SettingsPopup popup;
  Scheduler scheduler;

  @Before
  public void setUp() {
    // preferencesTypedInTheDialogAreApplied compares the dialog's delay field and its result with
    // this scheduler.
    scheduler = new Scheduler();
    popup = new SettingsPopup();
    popup.initItems();
  }

  @After
  public void tearDown() {
    // getFrames can list frames that were already disposed, so only displayable ones are closed.
    Frame[] fs = Frame.getFrames();
    for (int i = 0; i < fs.length; i++)
      if (fs[i] instanceof PreferencesDialog && fs[i].isDisplayable())
        ((PreferencesDialog)fs[i]).closeWindow();
    Alrolia.DEBUGMODE = false;
    Alrolia.IO_DEBUGMODE = false;
  }

  /**
   * Returns null when no label matches, and choose or tick would then fail on it.
   */
  private MenuItem item(String label) {
    for (int i = 0; i < popup.getItemCount(); i++)
      if (popup.getItem(i).getLabel().equals(label)) return popup.getItem(i);
    return null;
  }

  /** picks a plain item: its action reaches the popup's listener */
  private void choose(String label) {
    MenuItem m = item(label);
    // dispatchEvent hands the event to the item directly, so its listener has run before the
    // assertions that follow.
    m.dispatchEvent(new ActionEvent(m, ActionEvent.ACTION_PERFORMED, label));
  }

  /** ticks or unticks a checkbox item */
  private void tick(String label, boolean state) {
    CheckboxMenuItem m = (CheckboxMenuItem)item(label);
    // The state is set before the event because dispatching an ItemEvent does not change the
    // checkbox itself.
    m.setState(state);
    m.dispatchEvent(new ItemEvent(m, ItemEvent.ITEM_STATE_CHANGED, label,
                                  state ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
  }

  private static Vector frames(Class type) {
    Vector v = new Vector();
    Frame[] fs = Frame.getFrames();
    for (int i = 0; i < fs.length; i++)
      if (type.isInstance(fs[i]) && fs[i].isDisplayable()) v.addElement(fs[i]);
    return v;
  }

  /**
   * Collects depth-first in component order; the index passed to get counts in that same order.
   */
  private static void collect(Container c, Class type, Vector into) {
    Component[] cs = c.getComponents();
    for (int i = 0; i < cs.length; i++) {
      if (type.isInstance(cs[i])) into.addElement(cs[i]);
      if (cs[i] instanceof Container) collect((Container)cs[i], type, into);
    }
  }

  /**
   * Throws if the container holds no more than index components of that type.
   */
  private static Component get(Container c, Class type, int index) {
    Vector v = new Vector();
    collect(c, type, v);
    return (Component)v.elementAt(index);
  }

  /**
   * Every button with a matching label gets the action, not just the first one found.
   */
  private static void press(Container c, String label) {
    Vector v = new Vector();
    collect(c, Button.class, v);
    for (int i = 0; i < v.size(); i++) {
      Button b = (Button)v.elementAt(i);
      if (b.getLabel().equals(label))
        b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
    }
  }

  @Test
  public void preferencesTypedInTheDialogAreApplied() {
    choose(SettingsPopup.PREFS);
    // As the checks after Apply show, text field 0 is the scheduler delay, 1 the transition delay,
    // 2 MAX_ABS_TRANS, and checkbox 0 COMPRESS_OUTPUT.
    Frame d = (Frame)frames(PreferencesDialog.class).elementAt(0);
    // the fields show the current values
    assertEquals("" + scheduler.getDelay(), ((TextField)get(d, TextField.class, 0)).getText());
    ((TextField)get(d, TextField.class, 0)).setText("60");
    ((TextField)get(d, TextField.class, 1)).setText("2500");
    ((TextField)get(d, TextField.class, 2)).setText("30");
    ((Checkbox)get(d, Checkbox.class, 0)).setState(false);
    // Apply writes the values to both the scheduler and the static settings, then disposes the
    // dialog.
    press(d, "Apply");
    assertEquals(60, scheduler.getDelay());
    assertEquals(60, Scheduler.DELAY);
    assertEquals(2500, Alrolia.TRANSITION_DELAY);
    assertEquals(30, Alrolia.MAX_ABS_TRANS);
    assertFalse(Alrolia.COMPRESS_OUTPUT);
    assertFalse(d.isDisplayable());
  }

  @Test
  public void aValueThatIsNoNumberIsRefusedAndTheDialogOpensOnce() {
    int delay = scheduler.getDelay();
    choose(SettingsPopup.PREFS);
    // Choosing Preferences again while the dialog is open must not open a second one.
    choose(SettingsPopup.PREFS);
    assertEquals(1, frames(PreferencesDialog.class).size());
    Frame d = (Frame)frames(PreferencesDialog.class).elementAt(0);
    ((TextField)get(d, TextField.class, 0)).setText("fast");
    ((TextField)get(d, TextField.class, 1)).setText("700");
    // The word "fast" leaves the delay unchanged, yet the valid 700 in the next field is still
    // applied, so each field is accepted or refused on its own.
    press(d, "Apply");
    assertEquals(delay, scheduler.getDelay());
    assertEquals(700, Alrolia.TRANSITION_DELAY);
    // Cancel changes nothing
    choose(SettingsPopup.PREFS);
    d = (Frame)frames(PreferencesDialog.class).elementAt(0);
    ((TextField)get(d, TextField.class, 1)).setText("5");
    // Cancel disposes the dialog without applying the 5 typed into the transition field.
    press(d, "Cancel");
    assertEquals(700, Alrolia.TRANSITION_DELAY);
    assertEquals(0, frames(PreferencesDialog.class).size());
  }

  @Test
  public void debugSwitchesSetTheModes() {
    tick(SettingsPopup.DEBUG, true);
    tick(SettingsPopup.IO_DEBUG, true);
    assertTrue(Alrolia.DEBUGMODE);
    assertTrue(Alrolia.IO_DEBUGMODE);
    // Unticking one switch leaves the other as it was.
    tick(SettingsPopup.DEBUG, false);
    assertFalse(Alrolia.DEBUGMODE);
    assertTrue(Alrolia.IO_DEBUGMODE);
  }

  @Test
  public void memoryStatusOpensUpdatesAndCloses() throws Exception {
    tick(SettingsPopup.MEM_WIN, true);
    Frame m = (Frame)frames(MemoryFrame.class).elementAt(0);
    assertTrue(m.isShowing());
    MemoryPanel p = (MemoryPanel)get(m, MemoryPanel.class, 0);
    // Before the first refresh, the panel shows its starting text of 0.000 kB.
    assertEquals("0.000 kB", p.lbTotMem.getText());
    Thread.sleep(1200);
    // the refresh thread has put the JVM's numbers in
    assertTrue(p.lbTotMem.getText().matches("[1-9][0-9]* kB"));
    assertTrue(p.lbFreeMem.getText().matches("[1-9][0-9]* kB"));
    tick(SettingsPopup.MEM_WIN, false);
    assertFalse(m.isDisplayable());
    // Unticking disposes the window, and rpt must end within the 2 s join.
    p.rpt.join(2000);
    assertFalse(p.rpt.isAlive());
  }

  @Test
  public void theVersionBoxShowsTheVersionUntilOk() {
    choose(SettingsPopup.ALROLIA_VER);
    Frame v = (Frame)frames(UserDialog.class).elementAt(0);
    // Only the start of the text is checked; OK then disposes the box.
    assertTrue(((TextArea)get(v, TextArea.class, 0)).getText().startsWith("Used ALROLIA version: v201"));
    press(v, "OK");
    assertFalse(v.isDisplayable());
  }
}
