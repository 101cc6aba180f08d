package mlb.xml;

import java.io.IOException;

/** The exception thrown by the XML parsers.
 **/

public class XmlFormatException 
    extends java.io.IOException
{
    
    /**
      * Creates a new XmlFormatException object.
      * @param msg the description of the parsing error.
      **/

    public XmlFormatException( String msg ) 
    {
        // Being an IOException, it can be thrown wherever parsing I/O already declares
        // IOException.
        super( msg );
    }

}
