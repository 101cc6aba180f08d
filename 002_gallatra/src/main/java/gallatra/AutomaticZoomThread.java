package gallatra;

import alrolia.CompObj;
import alrolia.DPair;
import alrolia.Item;
import alrolia.Alrolia;

import gallatra.plugin.AlroliaMainCompObj;

/**
 * This Thread adjusts the zoom of the canvas to show all elements placed in it.
 * Automatic zooming can be switched on- or off whereby off is standard.
 * 
 * @see         GALLATRA
 */

public class AutomaticZoomThread extends Thread
{
    private static       int        updateInterval = 1000;
    private static       int        currentTime;
    private static       int        sleepTime      = 100;
    private static       Exercise   exercise       = null;
    private              boolean    stopThread     = false;
    private static       boolean    enabled        = false;
    private static       double     minx;
    private static       double     miny;
    private static       double     maxx;
    private static       double     maxy;
    private static       int        itemCounter;



/**
 * Constructor for AutomaticZoomThread instances.
 *
 */
public AutomaticZoomThread()
{
    exercise = null;
    stopThread = false;
}
/**
 * Run-method of AutomaticZoomThread. Adjusts the zoom permanently
 * with some delay until the Thread is stopped.
 *
 */
public void run()
{
    while (!stopThread)
    {
        //zoom and calculate
        currentTime = 0;
        // The first adjustment runs before any sleep, so a started thread zooms at once instead of
        // after the first interval.
        forceZoom(exercise);
        // Sleeps in 100 ms steps so a stop request is seen within one step rather than after the
        // full 1000 ms interval; forceZoom resets currentTime to 0, so a manual zoom also restarts
        // the wait.
        while (currentTime <= updateInterval && !stopThread)
        {
            currentTime += sleepTime;
            try
            {
                sleep(sleepTime);
            }
            catch (Exception ex)
            {
                System.err.println("AutomaticZoomThread.run(): sleep-Exception");
            }
        }
    }
    //recalculate zoom
    forceZoom(exercise);
}
/**
 * Starts the Thread. 
 *
 * @param   ex  Exercise instance.
 * @see     Exercise
 */
public void startZooming(Exercise ex)
{
    exercise = ex;
    stopThread = false;
    // Thread.start may only be called once per instance, so a second call on the same object
    // throws; a new thread is needed to restart zooming.
    start();
}
/**
 * Stops the Thread.
 *
 */
public void stopZooming()
{
    // Only sets the flag; the thread ends within one sleep step and then zooms once more.
    stopThread = true;
    return;
}
/**
 * Forces a zoom adjustment of the canvas.
 *
 */
public static void forceZoom(Exercise ex)
{
    if (!enabled)
        return;
    exercise = ex;
    if (exercise == null)
        return;
    boolean running = false;
    // The scheduler is suspended only if it was running, so a scheduler that was idle is never
    // resumed by this method.
    if (Exercise.scheduler.isRunning())
        running = true;
    if (running)
        Exercise.scheduler.suspend();
    adjustZoom();
    Alrolia.updateDisplay();
    if (running)
        Exercise.scheduler.resume();
    // Restarts the periodic countdown in run so a forced zoom is not followed by another one
    // straight away.
    currentTime = 0;
}
/**
 * Sets enabled or disabled state.
 *
 * @param   en  true; if enabled
 *              false; if disabled
 */
public static void setEnabled(boolean en)
{
    enabled = en;
    if (!enabled)
    {
        // Disabling restores zoom 1.0 and the centre hot spot 0.5/0.5, undoing any automatic zoom.
        Exercise.compPanel.setZoom(1.0);
        Exercise.compPanel.setHotSpot(new DPair(0.5, 0.5));
        Alrolia.updateDisplay();
    }
}
/**
 * Returns enabled or disabled state.
 *
 */
public static boolean isEnabled()
{
    return enabled;
}
/**
 * Calculates bounding box of all elements and adjusts zoom.
 *
 */
private static void adjustZoom()
{
    CompObj compObj = ((AlroliaMainCompObj)exercise.getDSObject()).getMainCompObj(); 
    long t = System.currentTimeMillis();
    minx = Double.MAX_VALUE;
    miny = Double.MAX_VALUE;
    // Double.MIN_VALUE is the smallest positive double, not the most negative, so coordinates that
    // are all negative never lower maxx/maxy below it. With no items at all, min stays at
    // MAX_VALUE and the box size becomes hugely negative.
    maxx = Double.MIN_VALUE;
    maxy = Double.MIN_VALUE;
    itemCounter = 0;
    calculateBBox(0.0, 0.0, compObj);
    if (itemCounter == 0)
        return;
    // A 0.05 margin on each side keeps items off the panel edge; for a box 0..0.9 wide this gives
    // -0.05..0.95, width 1.0.
    minx -= 0.05;
    miny -= 0.05;
    maxx += 0.05;
    maxy += 0.05;
    DPair min = new DPair(minx, miny);
    DPair size = new DPair(maxx - minx, maxy - miny);
    double dx = maxx - minx;
    double dy = maxy - miny;
    double x = dx / 2 + minx;
    double y = dy / 2 + miny;
    double zoom = 0.0;
    // The larger extent decides the zoom so the whole box fits; for dx=2.0, dy=0.5 the zoom is 0.5
    // and the hot spot is the box centre.
    if (dx > dy)
        zoom = 1 / dx;
    else
        zoom = 1 / dy;
    Exercise.compPanel.setZoom(zoom);
    Exercise.compPanel.setHotSpot(new DPair(x, y));
    t = System.currentTimeMillis() - t;
}
/**
 * Calculates bounding box of all elements (used by adjustZoom()).
 * @see AutomaticZoomThread#adjustZoom
 *
 */
private static void calculateBBox(double ox, double oy, CompObj co)
{
    DPair copos = co.getPos();
    double cox = copos.get(0);
    double coy = copos.get(1);
    for (Item item = co.getFirstItem(); item != null; item = co.getNextItem())
    {
        if (item instanceof CompObj)
        {
            // Positions of nested items are relative to their container, so the container offset
            // is added before descending.
            DPair ipos = item.getPos();
            calculateBBox(ox + ipos.get(0), oy + ipos.get(1), (CompObj)item);
        }
        else
        {
            DPair p = item.getPos();
            // Both the top-left corner and the corner at pos+size are fed in, so each plain item
            // contributes its whole rectangle.
            updateBBox(ox + p.get(0), oy + p.get(1));
            DPair s = item.getSize();
            double x = p.get(0) + s.get(0);
            double y = p.get(1) + s.get(1);
            updateBBox(ox + x, oy + y);
        }
    }
}
/**
 * Updates bounding box dimensions (used by calculateBBox()).
 * @see AutomaticZoomThread#calculateBBox
 *
 */
private static void updateBBox(double x, double y)
{
    // Counts corners, not items: each plain item adds two.
    itemCounter++;
    if (x < minx)
        minx = x;
    if (y < miny)
        miny = y;
    if (x > maxx)
        maxx = x;
    if (y > maxy)
        maxy = y;
    return;
}
}
