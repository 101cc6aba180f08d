package alrolia.io;

/**
 * Callback to display the state of performance benchmarking.
 */
interface BenchmarkDisplay
{
    /**
     * Set the maximum number of benchmarks that are going to be performed.
     *
     * @param max   maximum number of benchmarks to be performed
     */
    public void setMaxBenchCount(int max);

    /**
     * Set current number of run benchmarks.
     *
     * @param count     number of benchmarks run until now.
     */
    public void setBenchCount(int count);

    /**
     * Display information about the number of draw commands and their average execution time.
     *
     * @param benchType   type of the Benchmark that executed these timings
     * @param cmdTime     average time required by one draw command
     * @param cmdCount    number of draw commands
     * @param benchID     ID of the actual benchmark.
     */
    public void displayTimes(int benchType, double cmdTime, int cmdCount, int benchID);

    /**
     * Display a descriptive text.
     */
    public void displayNote(String text);
}
