package com.alroza.utility.awarer;

/**
 * This exception is just to indicate that the 
 * Omit OnChange Method  is not be implemented.
 *
 */
public class OmitOnChangeMethodException extends Exception {

	
	/**
	 * Signals that a subclass did not override the onChanged overload for the value type; setters
	 * swallow it.
	 */
	private static final long serialVersionUID = -8956112212186998446L;

	public OmitOnChangeMethodException()
	{
		super();
	}
	public OmitOnChangeMethodException(String s)
	{
		super(s);
	}
	
}
