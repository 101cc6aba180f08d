package milebex;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import gallatra.GALLATRA;
import gallatra.MetaData;
import gallatra.XMLFileAccess;
import gallatra.evaluation.PlayerExercise;
import gallatra.utils.HTMLView;

/** Carries out the commands of the MileBex menu and tool bar (see ActionCommands). */
public class MenuToolBarListener implements ActionListener {

   /**
    * The exercise that every command acts on. It is set once here and replaced by nothing in this
    * class.
    */
   private PlayerExercise exercise;

   /** The directory of the last opened file; the file dialog starts there. */
   private String directory;

   public MenuToolBarListener(PlayerExercise exercise) {
      this.exercise=exercise;
      // "." is the working directory, so the first file dialog opens there until a file has been
      // chosen.
      directory=".";
   }

   public void actionPerformed(ActionEvent e) {
      // A command that matches none of the ActionCommands below is ignored.
      String command=e.getActionCommand();
      if (command.equals(ActionCommands.openFile)) {
         openFile();
      } else if (command.equals(ActionCommands.exit)) {
         exit();
      } else if (command.equals(ActionCommands.meta)) {
         exercise.getMetaData().inputDialog();
      } else if (command.equals(ActionCommands.showAbout)) {
         showAbout();
      } else if (command.equals(ActionCommands.showHelp)) {
         showHelp();
      }
   }

   /** Asks for an evaluated exercise file and opens it. */
   private void openFile() {
      JFrame frame=GALLATRA.getApplicationMainFrame();
      FileDialog fd=new FileDialog(frame,"Open evaluated exercise",FileDialog.LOAD);
      fd.setDirectory(directory);
      fd.setFile("*.xml");
      // The dialog is created with FileDialog.LOAD, which is modal, so setVisible only returns
      // after the user chooses a file or cancels.
      fd.setVisible(true);
      // getFile is null when the dialog is cancelled. The remembered directory then stays as it
      // was.
      if (fd.getFile()==null) return;
      directory=fd.getDirectory();
      openFile(new File(fd.getDirectory(),fd.getFile()).getPath());
   }

   /**
    * Opens an evaluated exercise with its recorded animation. A file that cannot be read, is no
    * evaluated exercise or whose animation is missing gets a message and leaves MileBex as it was.
    * Returns true if the exercise was loaded.
    */
   public boolean openFile(String filename) {
      JFrame frame=GALLATRA.getApplicationMainFrame();
      Vector v=XMLFileAccess.load(filename);
      // The whole exercise is expected as a HashMap in the first element. A null result, an empty
      // vector and any other content all get the same message.
      if (v==null || v.isEmpty() || !(v.firstElement() instanceof HashMap)) {
         JOptionPane.showMessageDialog(frame,"Cant read file: '"+filename+"' !");
         return false;
      }
      HashMap ht=(HashMap)v.firstElement();
      Vector timeStamps=(Vector)ht.get("TimeStamps");
      // All four entries must be present and there must be at least one time stamp. Otherwise the
      // file is refused before anything is changed.
      if (ht.get("Meta-Data")==null || ht.get("AccomplishedOperations")==null
          || ht.get("Comments")==null || timeStamps==null || timeStamps.isEmpty()) {
         JOptionPane.showMessageDialog(frame,"'"+filename+"' is no evaluated exercise!");
         return false;
      }
      // the animation lies beside the file under the name kept in the metadata
      MetaData m=new MetaData();
      m.load(ht.get("Meta-Data"));
      String jeaFilename=m.getEvaluatorJEAFilename();
      File jeaFile=null;
      // A missing or empty name leaves jeaFile null, which leads to the "no animation file named"
      // message.
      if (jeaFilename!=null && jeaFilename.length()>0)
         jeaFile=new File(new File(filename).getAbsoluteFile().getParentFile(),jeaFilename);
      if (jeaFile==null || !jeaFile.isFile()) {
         JOptionPane.showMessageDialog(frame,"The animation of '"+filename+"' is missing:\n"
                                       +(jeaFile==null ? "no animation file named" : jeaFile.getPath()));
         return false;
      }
      // Playback is stopped only after every check above has passed, so a refused file leaves the
      // current replay running.
      exercise.stopPlaying();
      // the type of the exercise switches the plug-in
      if (!exercise.loadConfig(ht)) return false;
      // loadEvaluated finds the animation beside the file name set here
      exercise.setFilename(filename);
      try {
         exercise.loadEvaluated(ht);
      } catch (Exception ex) {
         ex.printStackTrace();
         JOptionPane.showMessageDialog(frame,"Cant load the animation of '"+filename+"':\n"+ex);
         return false;
      }
      // A freshly loaded exercise starts out as unmodified.
      exercise.setModified(false);
      return true;
   }

   /** Closes MileBex the same way as closing the window does. */
   private void exit() {
      JFrame frame=GALLATRA.getApplicationMainFrame();
      // The closing event goes through the frame's window listeners, so exit takes the same path
      // as the window's close box.
      frame.dispatchEvent(new WindowEvent(frame,WindowEvent.WINDOW_CLOSING));
   }

   private void showAbout() {
      JOptionPane.showMessageDialog(GALLATRA.getApplicationMainFrame(),
         "MA&DA MileBex V1.00\n\n"
         +"Replays exercises that were solved with GALLATRA\n"
         +"and evaluated by a tutor, together with the tutor's\n"
         +"recorded animation and comments.",
         "About MileBex",JOptionPane.INFORMATION_MESSAGE);
   }

   private void showHelp() {
      JFrame frame=GALLATRA.getApplicationMainFrame();
      // The help dialog is not modal, so it can stay open while MileBex is used.
      JDialog dialog=new JDialog(frame,"MileBex Help",false);
      HTMLView view=new HTMLView(null);
      view.setBodyHTML(
         "<h2>Using MileBex</h2>"
         +"<p>MileBex replays an exercise evaluated by a tutor.</p>"
         +"<h3>Opening</h3>"
         +"<p><b>File / Open</b> (or <b>Open</b> in the tool bar) loads an evaluated exercise file. "
         +"Its recorded animation (<i>.jea</i> file) must lie in the same directory.</p>"
         +"<h3>Playing</h3>"
         +"<ul>"
         +"<li>The tree on the right lists the operations of the exercise. Click an operation to jump to it; "
         +"the right mouse button offers <i>Jump to here</i> and <i>Replay from here</i>.</li>"
         +"<li>The buttons under the tree play, stop, and step back or forward one operation.</li>"
         +"<li>The time slider under the animation moves through the recording; the marks show where "
         +"each operation starts.</li>"
         +"<li><i>Anim-Speed</i> sets the playing speed.</li>"
         +"<li>The tutor's comment on the current operation is shown under the tree.</li>"
         +"</ul>"
         +"<h3>Exercise data</h3>"
         +"<p><b>File / Meta-Data</b> shows the exercise, the student's and the tutor's data and the score.</p>");
      dialog.getContentPane().add(view.getPanel());
      dialog.setBounds(GALLATRA.getRelativeBounds(450,450));
      dialog.setVisible(true);
   }
}
