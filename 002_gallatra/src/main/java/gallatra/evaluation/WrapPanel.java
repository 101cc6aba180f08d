package gallatra.evaluation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Holds a text pane in a scroll pane; with wrap on, the text follows the viewport's width and
 * wraps, otherwise long lines scroll sideways.
 */
public class WrapPanel extends JPanel implements Scrollable {

    private boolean wrap;

    public WrapPanel(JTextPane textPane, boolean wrap) {
        super(new BorderLayout());
        this.wrap = wrap;
        add(textPane, BorderLayout.CENTER);
    }

    public Dimension getPreferredScrollableViewportSize() {
        // The viewport asks for the panel's own preferred size.
        return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        // One arrow click scrolls 16 pixels in either direction.
        return 16;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        // A block scroll moves one visible page: its height when vertical, its width when
        // horizontal.
        return (orientation == SwingConstants.VERTICAL) ? visibleRect.height : visibleRect.width;
    }

    public boolean getScrollableTracksViewportWidth() {
        // True makes the panel as wide as the viewport, so the text pane wraps. False keeps its
        // preferred width, so long lines scroll sideways.
        return wrap;
    }

    /** fills the viewport when the text is shorter, so a click below the text still edits it */
    public boolean getScrollableTracksViewportHeight() {
        // Outside a viewport this is false.
        return (getParent() instanceof JViewport)
            && (getParent().getHeight() > getPreferredSize().height);
    }
}
