package gallatra;

import gallatra.utils.Prop;

/**
 * Class that represents the difficulty levels.
 * 
 */
public class Difficulties
{
	/**
	 * These IDs run 0..DIFFICULTY_LEVELS-1 and can index arrays; UNKNOWN lies outside that range.
	 */
	public final static int UNKNOWN = -1;

	public final static int EASY = 0;

	public final static int MEDIUM = 1;

	public final static int HARD = 2;

	public final static int DIFFICULTY_LEVELS = 3;

	/**
	 * Returns the string corresponding to the given difficulty.
	 * 
	 * @param d
	 *            The difficulty ID (e.g. Difficulties.EASY)
	 */
	public static String getString(int d)
	{
		switch (d)
		{
		case EASY:
			return "EASY";
		case MEDIUM:
			return "MEDIUM";
		case HARD:
			return "HARD";
		}
		return ("unknown");
	}

	/**
	 * Returns the difficulty ID corresponding to the given string.
	 * 
	 * @param s
	 *            The difficulty string
	 */
	public static int getID(String s)
	{
		// A null string throws here; any unmatched text yields UNKNOWN.
		int d = UNKNOWN;

		if (s.equals("EASY"))
			d = EASY;
		if (s.equals("MEDIUM"))
			d = MEDIUM;
		if (s.equals("HARD"))
			d = HARD;

		return (d);
	}

	public static String getGUIString(int d)
	{
		switch (d)
		{
		case EASY:
			// Prop.get takes an object whose class selects the property bundle, so a throwaway
			// instance is created on each call.
			return Prop.get(new Difficulties(), "Difficulty-Easy");
		case MEDIUM:
			return Prop.get(new Difficulties(), "Difficulty-Medium");
		case HARD:
			return Prop.get(new Difficulties(), "Difficulty-Hard");
		}
		return ("unknown");
	}
}
