/*
 * Maps a horizontal slider to an animation speed percentage and writes the matching step time into
 * the static OperationPlayerThread.animStepTime, which every player thread reads. The constructor
 * builds the label and slider, registers itself as change listener and applies the starting value
 * at once; each later slider change recomputes the speed.
 */
package milebex;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SpeedSlider implements ChangeListener {

   private final String labelText=" Anim-Speed: ";

   // configuration section
   /** The animation step time used at 100% anim speed. */
   private int hpercentAnimStepTime=30;

   /** The slider value for 100% anim speed, where the linear function changes to a quadratic one. */
   private int hpercent=30;

   /** The maximum slider value. */
   private int max=100;

   // post configuration section
   private JPanel panel;
   private JLabel label;
   private JSlider slider;

   public SpeedSlider() {
      hpercentAnimStepTime=hpercentAnimStepTime*1;
      hpercent=hpercent*1;
      max=max*1;

      panel=new JPanel();
      panel.setLayout(new BorderLayout());

      label=new JLabel(labelText);
      int slmax=max;
      int slcur=hpercent;
      slider=new JSlider(JSlider.HORIZONTAL,0,slmax,slcur);

      panel.add(label,BorderLayout.NORTH);
      panel.add(slider,BorderLayout.CENTER);

      slider.addChangeListener(this);
      this.updateSpeed();
   }

   public void stateChanged(ChangeEvent e) {
      this.updateSpeed();
   }

   public JPanel getPanel() {
      return panel;
   }

   private void updateSpeed() {
      int v=slider.getValue();
      long percent=0;

      // Below hpercent the percentage grows linearly, above it quadratically: v=15 gives 50 and a
      // step time of 15 ms; v=50 gives 100+(20/2)^2=200 and 60 ms; v=100 gives 1325 and 397 ms
      // after truncation; v=0 gives step time 0.
      if (v==0) percent=0;
      else if (v<hpercent)
         percent=(long)(v/(double)hpercent*100.0);
      else if (v==hpercent)
         percent=100;
      else if (v>hpercent)
         percent=(100+(long)Math.pow((v-hpercent)/1.0/2.0,2));

      OperationPlayerThread.animStepTime=(long)(hpercentAnimStepTime*(percent/(double)100));
      label.setText(labelText+percent);
   }
}
