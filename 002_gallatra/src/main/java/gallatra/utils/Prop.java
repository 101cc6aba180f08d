package gallatra.utils;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Texts by key. The class of the asking object selects the bundle: the properties file named
 * like the class (e.g. gallatra/Exercise.properties), then those of its superclasses.
 */
public class Prop 
{
	/**
	 * loaded bundles: Class -> Properties (empty if the class has no file)
	 */
	private static Hashtable bundles = new Hashtable();

	/**
	 * Returns the text for key from the bundle of owner's class or one of its superclasses; the
	 * key itself if none of them has it.
	 */
	public static String get(Object owner, String key)
	{
		// Walks up to Object; the subclass's file is checked first, so it wins over its
		// superclasses.
		for(Class c = owner.getClass(); c != null; c = c.getSuperclass())
		{
			String text = getBundle(c).getProperty(key);
			if(text != null)return text;
		}
		// A missing text shows the key itself instead of failing.
		return key;
	}

	/**
	 * Synchronized so that the lookup and the put happen together and two threads do not load the
	 * same file twice.
	 */
	private static synchronized Properties getBundle(Class c)
	{
		Properties p = (Properties) bundles.get(c);
		if(p == null)
		{
			p = new Properties();
			// The resource name comes from the class name, e.g. gallatra.Exercise gives
			// gallatra/Exercise.properties, found through Prop's class loader.
			InputStream in = Prop.class.getClassLoader().getResourceAsStream(c.getName().replace('.', '/') + ".properties");
			if(in != null)
			{
				try
				{
					// Properties.load from an InputStream reads the file as ISO 8859-1.
					p.load(in);
					in.close();
				}
				catch(java.io.IOException ex)
				{
					ex.printStackTrace();
				}
			}
			// An empty Properties is cached too, so a class without a file is not looked up again.
			bundles.put(c, p);
		}
		return p;
	}

}
