/*
 * Serializable record pairing a time stamp with the properties recorded at it.
 */
package alrolia.io;

import java.io.Serializable;

import alrolia.Properties;

class PrListEntry implements Serializable {
	static final long serialVersionUID = -20627240158256332L;

	public long timeStamp;
	public Properties[] properties;

}
