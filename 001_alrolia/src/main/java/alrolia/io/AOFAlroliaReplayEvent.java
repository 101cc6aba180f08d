/*
 * Holds one replay event's start time, duration, file, name and information strings as plain
 * public fields.
 */
package alrolia.io;

class AOFAlroliaReplayEvent 
{
    public long startTime;
    public long duration;
    public String jeaFile;
    public String name;
    public String information[];
}
