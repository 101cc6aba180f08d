/*
 * Exits the application when the window is closing, first asking for confirmation if the exercise
 * reports modifications. Declining the dialog cancels the exit.
 */
package gallatra.utils;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

import gallatra.Exercise;
import gallatra.GALLATRA;

public class MyWindowListener extends WindowAdapter 
{
	private Exercise exercise;

	public MyWindowListener(Exercise exercise) 
	{
		this.exercise = exercise;
	}
	
	public void windowClosing(WindowEvent e) 
	{
		if(exercise.isModified())
		{
			if(!dialogExit())return;
		}
		System.exit(0);
	}
	
	private boolean dialogExit()
	{
		if(exercise.isModified() == false)return true;
		String doubt  = Prop.get(this, "WindowClosingDialog");
		int number    = JOptionPane.showConfirmDialog(GALLATRA.getApplicationMainFrame(), doubt, Prop.get(this, "WindowClosingDialogTitle"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		// Any answer other than Yes, including closing the dialog, keeps the application running.
		if(number == JOptionPane.YES_OPTION)
		{
			return true;
		}
		return false;
	}

}
