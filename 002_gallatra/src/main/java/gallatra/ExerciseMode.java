package gallatra;

/**
 * Class that represents the used exercise mode.
 * 
 */
public class ExerciseMode
{
	public final static int NORMAL = 0;

	public final static int FAULT = 1;

	public final static int UNKNOWN = -1;

	/**
	 * Returns the mode ID corresponding to the given string.
	 * 
	 * @param mode
	 *            The mode string ("NORMAL" or "FAULT")
	 */
	public static int getID(String mode)
	{
		// Unlike Difficulties.getID, a null string is accepted and yields UNKNOWN.
		if (mode == null)
			return UNKNOWN;
		if (mode.equals("NORMAL"))
			return NORMAL;
		if (mode.equals("FAULT"))
			return FAULT;
		return UNKNOWN;
	}

	/**
	 * Returns the string corresponding to the given mode.
	 * 
	 * @param mode
	 *            The mode ID (e.g. ExerciseMode.NORMAL)
	 */
	public static String getString(int mode)
	{
		if (mode == NORMAL)
			return "NORMAL";
		if (mode == FAULT)
			return "FAULT";
		// Values outside NORMAL and FAULT, including UNKNOWN, give "UNKNOWN".
		return "UNKNOWN";
	}

	/**
	 * Returns the string corresponding to the given mode that is used in
	 * the GUI.
	 * 
	 * @param mode
	 *            The mode ID (e.g. ExerciseMode.NORMAL)
	 */
	public static String getGUIString(int mode)
	{
		if (mode == NORMAL)
			return "Normal";
		if (mode == FAULT)
			return "Fault";
		return "unknown";
	}
}
