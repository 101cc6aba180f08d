package alrolia.io;

import alrolia.AlroliaException;

/**
 * Both constructors only pass through to AlroliaException.
 */
public class AlroliaIOException extends AlroliaException 
{
  public AlroliaIOException()
    {
      super();
    }
  public AlroliaIOException(String s)
    {
      super(s);
    }
}
