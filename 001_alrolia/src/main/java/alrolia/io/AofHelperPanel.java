/*
 * Builds a single-column panel with one button per replay event, each labelled with the event's
 * name and file name above its start and end times.
 */
package alrolia.io;

import java.awt.GridLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AofHelperPanel extends JPanel
{
	AOFAlroliaReplayEvent[] animInformation_ = null;

	public AofHelperPanel(AOFAlroliaReplayEvent[] animInformation)
	{
		animInformation_ = animInformation;
		initGUI();
	}

	private void initGUI()
	{
		setLayout(new GridLayout(0,1));
		
		for (int i=0; i<animInformation_.length; i++)
		{
			File jeaFile = new File(animInformation_[i].jeaFile);
			
			JButton jb = new JButton();
			jb.setLayout(new GridLayout(0,1));
			jb.add(new JLabel(animInformation_[i].name+" ("+jeaFile.getName()+")", JLabel.LEFT));
			// The end time is startTime plus duration, and both are formatted by longToTime.
			jb.add(new JLabel(longToTime(animInformation_[i].startTime)+" - "+longToTime(animInformation_[i].startTime+animInformation_[i].duration), JLabel.RIGHT));

			add(jb);
		}
		
		doLayout();
	}

    private String longToTime(long time)
    {
        long tPerH = 3600*10;
        long tPerM = 60*10;
        long tPerS = 10;

        // Divides down to tenths of a second, then splits into h:mm:ss,t; 3723400 gives 37234,
        // which becomes 1:02:03,4.
        long timeS = time/100;

        long hours   = timeS/tPerH;
        long rest = timeS%tPerH;

        long minutes = rest/tPerM;
        rest    %= tPerM;

        long seconds = rest/tPerS;
        rest %= tPerS;

        String sMinutes = ""+minutes;
        if (minutes < 10)
            sMinutes = "0"+sMinutes;

        String sSeconds = ""+seconds;
        if (seconds < 10)
            sSeconds = "0"+sSeconds;

        return ""+hours+":"+sMinutes+":"+sSeconds+","+rest;
    }
}
