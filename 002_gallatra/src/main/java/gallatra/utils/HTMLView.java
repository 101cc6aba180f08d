/*
 * Wraps a read-only, scrolling HTML pane in a panel that callers embed and fill with either full
 * HTML or body text. The document base is set from a class path resource so that relative
 * references resolve, and clicked links go to the listener given at construction.
 */
package gallatra.utils;

import java.awt.BorderLayout;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class HTMLView 
{
	/**
	 * A single editor kit is shared by every view.
	 */
	public static HTMLEditorKit htmlEditorKit = new HTMLEditorKit();
	private JPanel            panel;
	private JEditorPane       editorPane;
	
	public HTMLView(HyperlinkListener listener)
	{
		panel = new JPanel();
		panel.setLayout(new BorderLayout());
		editorPane = new JEditorPane();
		editorPane.setEditable(false);
		editorPane.setEditorKit(htmlEditorKit);
		JScrollPane scrollPane = new JScrollPane(editorPane);
		panel.add(scrollPane, BorderLayout.CENTER);
		try 
		{
			// Relative links and images (./images/...) resolve against the class path root.
			URL root = new URL(HTMLView.class.getResource("/images/lamp.gif"), "../");
			((HTMLDocument) editorPane.getDocument()).setBase(root);
		}
		catch(MalformedURLException ex)
		{
			ex.printStackTrace();
		}

		editorPane.addHyperlinkListener(listener);
		this.setBodyHTML("EMPTY");
	}

	public JPanel getPanel()
	{
		return panel;
	}

	public void setHTML(String htmlText)
	{
		editorPane.setText(htmlText);
		// Scrolls back to the top after each new text.
		editorPane.setCaretPosition(0);
	}
	
	public void setBodyHTML(String text)
	{
		// Wraps the text in a minimal page, so callers pass only the body markup.
		editorPane.setText("<HTML>" + "<TITLE>No Title</TITLE>" + "<BODY>" + text + "</BODY>" + "</HTML>");
		editorPane.setCaretPosition(0);
	}
	
}
