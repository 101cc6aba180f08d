/*
 * Checked exception with optional message; constructors pass straight to Exception.
 */
package alrolia;

public class CompositeNotFoundException extends Exception {
	public CompositeNotFoundException(){
		super();
	}
	public CompositeNotFoundException(String error){
		super(error);
	}
}
