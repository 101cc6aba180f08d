package alrolia.io;

import java.util.Enumeration;
import java.util.Vector;

import alrolia.CompPanel;
import alrolia.ControlPanel;
import alrolia.ControlUnitListener;
import alrolia.Alrolia;
import alrolia.AlroliaApplication;
import alrolia.AlroliaFrame;
import alrolia.Scheduler;
import alrolia.dispatcher.Dispatcher;
import alrolia.dom.DomHelper;

import org.w3c.dom.Node;

public class SvgPlayer implements AlroliaApplication{
	
	private Scheduler scheduler;
	CompPanel panel;
	private String file;
	private Node node;
	private Vector disper;
	ControlPanel controlpanel;
	
	public static void main(String[] args) {
		System.out.println("alrolia.io.SvgPlayer v201");
		System.out.println("This program is part of the ALROLIA package.");
		System.out.println("(c)2003 Jane Doe.");
		System.out.println("eMail: author1@mail.example");
		System.out.println("       author2@mail.example");
		if (args.length < 1) {
			System.err.println("usage: java alrolia.io.SvgPlayer <file.svg>");
			System.exit(1);
		}
		new SvgPlayer(args[0]);
	}
	
	public SvgPlayer(String file) {
		this.file=file;
		node=DomHelper.parse(file, false);
		// parse has already said why the file can't be read
		if (node == null)
			System.exit(1);
		scheduler = new Scheduler();
		disper = new Vector();
		AlroliaFrame jf= new AlroliaFrame(this,scheduler,"SVG-Player",7);
		controlpanel = jf.getControlPanel();
		panel=jf.getCompPanel();
		initAlrolia();
	}
	
	public void initAlrolia(){
		System.out.println("Wait for Play!");
		// Clearing the panel and the dispatcher list first keeps a rebuild from adding the scene a
		// second time. The old dispatchers stop listening to the control panel; run() registers
		// the new ones.
		panel.clear();
		for (Enumeration e=disper.elements(); e.hasMoreElements(); )
			controlpanel.removeControlUnitListener((ControlUnitListener)e.nextElement());
		disper.removeAllElements();
		new SvgReader(scheduler, panel, node,disper);
		Alrolia.updateDisplay();
		System.out.println("Now Play!");
	}
	
	public void run() {
		Dispatcher tmp;
		for (Enumeration e=disper.elements(); e.hasMoreElements(); ){
			tmp=(Dispatcher)e.nextElement();
			// Every dispatcher the reader collected must also be a ControlUnitListener, or this
			// cast fails. The listener is registered before the dispatcher is started.
			controlpanel.addControlUnitListener((ControlUnitListener)tmp);
			tmp.proceed();
		}
		// The scheduler loop runs only after all dispatchers have been started.
		scheduler.loop();
	}
}
