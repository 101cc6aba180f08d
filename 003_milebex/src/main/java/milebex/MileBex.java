package milebex;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import alrolia.Alrolia;

import gallatra.Exercise;
import gallatra.ExerciseUpdateEvent;
import gallatra.ExerciseUpdateListener;
import gallatra.GALLATRA;
import gallatra.MetaData;
import gallatra.ModifiedDetector;
import gallatra.evaluation.PlayerExercise;
import gallatra.utils.FileLocation;
import gallatra.utils.MyWindowListener;

/** MileBex: A tool for replaying recorded exercises.
* @see alrolia.Alrolia
*/
public class MileBex extends JFrame implements ExerciseUpdateListener {

   /** The title of this window */
   private String frameTitle="MA&DA MileBex V1.00";


   /** Main: instanciates MileBex.  */
   public static void main(String args[]) {
      new MileBex();
   }


   /** Constructor: Creates a new MileBex frame. */
   public MileBex() {
      // register this frame as the GALLATRA application main frame
      GALLATRA.setApplicationMainFrame(this);

      FileLocation.config(); // init file locations

      // Closing is left to the window listener attached below, so the frame itself never closes on
      // its own.
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      // The player always works with the "FibHeap" exercise type; the actual recording is loaded
      // later through the menu.
      PlayerExercise exercise=new PlayerExercise("FibHeap");

      exercise.addExerciseUpdateListener(this);
      // The window title listener is registered before the interactive mode is set and before the
      // modified detector is added.
      exercise.setInteractiveMode(Exercise.NOPOPUP);
      exercise.addExerciseUpdateListener(new ModifiedDetector(exercise));
      addWindowListener(new MyWindowListener(exercise));

      Container contentPane=getContentPane();
      JPanel mainPanel=new JPanel();
      mainPanel.setLayout(new BorderLayout());

      // add toolbar and menu
      MenuToolBarListener menuToolBarListener=new MenuToolBarListener(exercise);
      mainPanel.add(new TopToolBar(menuToolBarListener),BorderLayout.NORTH);
      setMenuBar(new MileBexMenu(menuToolBarListener));

      // build right side of split pane (operation view, comments, speed slider)
      JPanel rightPanel=new JPanel();
      rightPanel.setLayout(new BorderLayout());
      JSplitPane sp=new JSplitPane(JSplitPane.VERTICAL_SPLIT);
      sp.setTopComponent(exercise.getTreeOperationView().getPanel());

      JPanel bottomPanel=new JPanel();
      bottomPanel.setLayout(new BorderLayout());
      bottomPanel.add(exercise.getCommentView().getPanel(),BorderLayout.CENTER);
      bottomPanel.add(new SpeedSlider().getPanel(),BorderLayout.SOUTH);

      sp.setBottomComponent(bottomPanel);
      sp.setOneTouchExpandable(true);
      // Gives the operation view the top 350 pixels, leaving the rest for comments and the speed
      // slider.
      sp.setDividerLocation(350);
      rightPanel.add(sp, BorderLayout.CENTER);

      JSplitPane splitPane=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
      splitPane.setRightComponent(rightPanel);

      // build left side of split pane (alrolia panel, time slider)
      JPanel leftPanel=new JPanel();
      leftPanel.setLayout(new BorderLayout());
      leftPanel.add(exercise.alroliaPanel,BorderLayout.CENTER);
      TimeSlider timeSlider=new TimeSlider(exercise);
      leftPanel.add(timeSlider.getPanel(),BorderLayout.SOUTH);

      splitPane.setLeftComponent(leftPanel);
      splitPane.setOneTouchExpandable(true);

      // add split pane
      rightPanel.setMinimumSize(new Dimension(240,50));
      mainPanel.add(splitPane,BorderLayout.CENTER);
      contentPane.add(mainPanel,BorderLayout.CENTER);

      // layout
      setBounds(0,0,800,550);
      setTitle(frameTitle);
      // Set after setBounds, so the 540 pixel split lies inside the 800 pixel wide frame.
      splitPane.setDividerLocation(540);
      MetaData.setDisplayMode(2);

      // init Alrolia Application
      Alrolia.setApplicationMainFrame(this);
      // Shown until a file is opened, because the player starts without an exercise loaded.
      exercise.alroliaPanel.setMessage("Please load an exercise...");
      setVisible(true);
   }

   /** This method implements ExerciseUpdateListener.
   * When an exercise is opened, the file name is shown in the window title. */
   public void exerciseUpdate(ExerciseUpdateEvent e) {
      // check if event is relevant
      if (e.getID()!=ExerciseUpdateEvent.FILENAME_CHANGED) return;
      // Separators are normalised to '/', so the title shows only the file name on any platform.
      // For example, "C:\ex\a.ex" becomes "a.ex".
      String filename=e.getExercise().getFilename();
      filename=filename.replace('\\','/');
      filename=filename.substring(filename.lastIndexOf("/")+1);

      setTitle(filename+" - "+frameTitle);
   }
}
