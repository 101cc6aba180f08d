package gallatra.utils;

import java.io.File;

import alrolia.io.Recorder;

/**
 * Where the programs keep their files: the Alrolia recording made during an evaluation and the
 * folders (with file name prefixes) for completed and evaluated exercises.
 */
public class FileLocation 
{
	/**
	 * the file the Alrolia recorder writes during an evaluation
	 */
	public static String alroliaRecordingFilename = new File(System.getProperty("java.io.tmpdir"), "gallatra-recording.jea").getPath();

	/**
	 * folder and file name prefix of exercises completed by a student
	 */
	public static String completedPath = "completed";
	public static String completedPrefix = "completed_";

	/**
	 * folder and file name prefix of evaluated exercises
	 */
	public static String evaluatedPath = "evaluated";
	public static String evaluatedPrefix = "evaluated_";

	/**
	 * Sets up the locations at start-up: hands the recording file name to the Alrolia recorder, so
	 * it does not ask for one. The folders are made when the first file goes into them.
	 */
	public static void config()
	{
		Recorder.setFileName(alroliaRecordingFilename);
	}

	/**
	 * Returns a new file name in path that no file uses yet: prefix, a number and ".xml", e.g.
	 * completed/completed_3.xml. The folder is created if it is missing.
	 */
	public static String genFilename(String path, String prefix)
	{
		File dir = new File(path);
		// Missing parent folders are created too; an existing folder is fine.
		dir.mkdirs();
		int i = 1;
		File f = new File(dir, prefix + i + ".xml");
		// Counts up from 1 to the first free number, so gaps are filled: with _1 and _3 present,
		// _2 is returned. No file is created, so two calls before anything is written return the
		// same name.
		while(f.exists())
		{
			i++;
			f = new File(dir, prefix + i + ".xml");
		}
		return f.getPath();
	}

}
