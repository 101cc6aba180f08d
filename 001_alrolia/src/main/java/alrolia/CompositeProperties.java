package alrolia;

/**
 * Snapshot of a Composite: its ID and its three layer queues.
 */
public class CompositeProperties extends Properties {
    // create variables for composite state
	final static long serialVersionUID = 5424325177106845978L;
	
    public long compositeID;    // ID of the composite
    public PriorityQueue queue;
    public PriorityQueue queueTop;
    public PriorityQueue queueBottom;
}
