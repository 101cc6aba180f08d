package gallatra.plugin;

import javax.swing.JOptionPane;

import gallatra.GALLATRA;
import gallatra.operation.Operation;
import gallatra.operation.SubOperation;

/**
 This class is to implement if you want to execute a given Operation or exercise on an AlroliaMainCompObj
 */
public class OperationExecuter {
  /**
   * Each executer starts with its own empty Ratings; setRatings replaces the shared instance.
   */
  protected Ratings ratings = new Ratings();

  /**
   * This is a template method. It does nothing by default.
   */
  public void executeTemplate(Operation o, Object co) {
  }

  /**
   * Standard execution method for GALLATRA.
   */
  public void execute(Operation o, Object co) {
    // The default execution only shows a modal dialog describing the operation; subclasses do the
    // real work.
    String msg = new StringBuffer("Perform:\n").append("Operation:").append(" ").append(o).append("\n").append("On Object:").append(co).toString();
    JOptionPane.showMessageDialog(GALLATRA.getApplicationMainFrame(), msg);
  }

  /**
   * execute a SubOperation.
   */
  public void execute(SubOperation o, Object co) {
    String msg = new StringBuffer("Perform:\n").append("SubOperation:").append(" ").append(o).append("\n").append("On Object:").append(co).toString();
    JOptionPane.showMessageDialog(GALLATRA.getApplicationMainFrame(), msg);
  }

  /**
   * gets the current calculated ratings of the exercise
   * @see gallatra.plugin.Ratings
   * @return ratings of this exercise
   */
  public Ratings getRatings() {
    return ratings;
  }

  /**
   * sets the newRatings to this exercise
   * @see gallatra.plugin.Ratings
   * @param newRatings ratings of this exercise
   */
  public void setRatings(Ratings newRatings) {
    this.ratings = newRatings;
  }

}
