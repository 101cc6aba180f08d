/*
 * Builds and shows a "Time Control" window holding one player control panel that is given the
 * animation length.
 */
package alrolia.io;

import java.awt.BorderLayout;
import java.awt.Frame;

class PlayerControlFrame extends Frame
{
  PlayerControlPanel pcp;
  public PlayerControlFrame(long animLength)
    {
      super("Time Control");
      setLayout(new BorderLayout());
      pcp = new PlayerControlPanel(animLength);
      add(pcp,BorderLayout.CENTER);
      pack();
      setVisible(true);
    }
}
