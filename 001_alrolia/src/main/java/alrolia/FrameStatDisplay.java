/*
 * Receives each frames-per-second rate that FrameStat measures for a batch.
 */
package alrolia;

public interface FrameStatDisplay {

	void displayFps(double rate);

}
