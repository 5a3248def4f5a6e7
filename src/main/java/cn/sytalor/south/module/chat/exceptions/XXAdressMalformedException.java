/*
 * Checked exception that carries only a caller-supplied message, with no cause.
 */
package cn.sytalor.south.module.chat.exceptions;

public class XXAdressMalformedException extends Exception
{
	
	private static final long serialVersionUID = 1L;

	public XXAdressMalformedException(String msg)
	{
		super(msg);
	}
	
}
