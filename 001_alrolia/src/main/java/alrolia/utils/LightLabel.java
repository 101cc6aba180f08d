package alrolia.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * A lightweight text label that repaints only itself when its text changes.
 */
public class LightLabel extends Component {

  /**
   * Null is allowed; paint then draws nothing and getPreferredSize measures it as an empty string,
   * giving width 0.
   */
  private String text;

  public LightLabel(String text) {
    this(text, 12);
  }

  /**
   * @param text the text shown
   * @param fontSize the font size in points
   */
  public LightLabel(String text, int fontSize) {
    this.text = text;
    setFont(new Font("SansSerif", Font.PLAIN, fontSize));
    setForeground(Color.black);
  }

  public void setText(String text) {
    this.text = text;
    repaint();
  }

  public String getText() {
    return text;
  }

  public void paint(Graphics g) {
    if (text == null) return;
    g.setFont(getFont());
    g.setColor(getForeground());
    FontMetrics fm = g.getFontMetrics();
    // Centres the text vertically by its baseline. For example, height 20, ascent 12 and descent 3
    // give y = (20 + 12 - 3) / 2 = 14 after integer division.
    g.drawString(text, 0, (getSize().height + fm.getAscent() - fm.getDescent()) / 2);
  }

  public Dimension getPreferredSize() {
    FontMetrics fm = getFontMetrics(getFont());
    return new Dimension(fm.stringWidth(text == null ? "" : text), fm.getHeight());
  }
}
