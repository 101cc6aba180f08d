package alrolia;

import java.awt.Color;

/**
 * The library's example animation: a rectangle, a circle and a line in an
 * AlroliaFrame. Play moves them along their paths, Pause/Play, Reset, Quit
 * and the speed slider control the run.
 * <pre>java -cp classes alrolia.Example [tools]</pre>
 * tools: the AlroliaFrame tool windows to open (2 = record window).
 */
public class Example implements AlroliaApplication {

  Scheduler scheduler;
  CompPanel panel;
  RectObj rect;
  OvalObj circle;
  LineObj line;
  TextObj title;

  public static void main(String[] args) {
    // A non-numeric argument throws NumberFormatException.
    int tools = (args.length > 0) ? Integer.parseInt(args[0]) : 0;
    new Example(tools);
  }

  public Example(int tools) {
    scheduler = new Scheduler();
    AlroliaFrame frame = new AlroliaFrame(this, scheduler, "Alrolia example", tools);
    panel = frame.getCompPanel();
    // The scene needs the CompPanel, so it is built only after the frame exists.
    initAlrolia();
  }

  /** builds the scene in its start state */
  public void initAlrolia() {
    // Reset calls this again, so the old objects are removed first.
    panel.clear();
    title = new TextObj("Alrolia example", new DPair(0.5, 0.08), 0.05);
    rect = new RectObj(new DPair(0.1, 0.2), new DPair(0.15, 0.15),
                       Color.black, Color.red, true);
    circle = new OvalObj(new DPair(0.1, 0.6), new DPair(0.15, 0.15),
                         Color.black, Color.blue);
    circle.setFilled(true);
    line = new LineObj(new DPair(0.1, 0.9), new DPair(0.3, 0.9), Color.black);
    panel.addItem(title);
    panel.addItem(rect);
    panel.addItem(circle);
    panel.addItem(line);
    Alrolia.updateDisplay();
  }

  /** the animation script, run by Play */
  public void run() {
    // 1. the rectangle moves right while the circle moves on a curve
    Path p = new Path();
    // The start is read from the object's position at the time this line runs.
    p.createDistance(rect.getPos(), new DPair(0.75, 0.2), 3000);
    scheduler.add(new Trans(rect, p, Trans.MOVE));
    p = new Path();
    p.createMotion(circle.getPos(), new DPair(0.75, 0.6), 0, 0.3, 3000);
    scheduler.add(new Trans(circle, p, Trans.MOVE));
    scheduler.start();

    // 2. the circle turns green, the rectangle grows, the line swings
    p = new Path();
    // Color components run from 0 to 1: blue (0,0,1) to a green (0,0.8,0).
    p.createDistance(new DTriple(0, 0, 1), new DTriple(0, 0.8, 0), 2000);
    scheduler.add(new Trans(circle, p, Trans.FILLCOLORCHANGE));
    p = new Path();
    p.createDistance(rect.getSize(), new DPair(0.2, 0.25), 2000);
    scheduler.add(new Trans(rect, p, Trans.RESIZE));
    // GEOMETRY takes one Path per point of the line, here its start and its end.
    Path[] g = new Path[2];
    g[0] = new Path();
    g[0].createDistance(new DPair(0.1, 0.9), new DPair(0.5, 0.8), 2000);
    g[1] = new Path();
    g[1].createDistance(new DPair(0.3, 0.9), new DPair(0.9, 0.95), 2000);
    scheduler.add(new Trans(line, g, Trans.GEOMETRY));
    scheduler.start();

    // 3. both come back
    p = new Path();
    p.createDistance(rect.getPos(), new DPair(0.1, 0.2), 3000);
    scheduler.add(new Trans(rect, p, Trans.MOVE));
    p = new Path();
    p.createDistance(circle.getPos(), new DPair(0.1, 0.6), 3000);
    scheduler.add(new Trans(circle, p, Trans.MOVE));
    scheduler.start();
  }
}
