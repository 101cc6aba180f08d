/*
 * Counts drawn frames and, after each batch of reportframes frames, sends the measured frame rate
 * to the display. The batch size is adapted so reports come roughly every REPORTTIME milliseconds.
 */
package alrolia;

public class FrameStat {

	private final int REPORTFRAMES = 100;
	private final int REPORTTIME = 1000; // milis

	private long reportframes;
	private long reporttime;
	private long unreportedframes;
	private long orig;
	private long start;

	private int frame;
	private FrameStatDisplay display;

	public FrameStat(FrameStatDisplay display) {
		this.display = display;
		init();
	}

	public void init() {
		reportframes = REPORTFRAMES;
		reporttime   = REPORTTIME;
		unreportedframes = 0;
		orig = System.currentTimeMillis();
		start = orig;
		frame = 0;
	}

	public void update() {
		frame ++;
		if (++unreportedframes >= reportframes) {
			long end;
			long rel;
			long tot;
			double rate = -1;
			unreportedframes = 0;
			end = System.currentTimeMillis();
			rel = end - start;
			tot = end - orig;
			// With rel 0 the rate stays -1 and nothing is reported.
			if (rel != 0)
				rate = reportframes / (rel/1000f);
			start = end;
			// adapt the number of frames per report to the report time
			if (rel != 0)
				reportframes = Math.max(1, reportframes * reporttime / rel);
			if (rate >= 0)
				display.displayFps(rate);
		}
	}

}
