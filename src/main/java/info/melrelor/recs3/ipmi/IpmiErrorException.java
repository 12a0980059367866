/*
 * Checked exception that carries one IpmiError, read back through getError, so a command failure
 * can be thrown up to its caller.
 */
package info.melrelor.recs3.ipmi;

import info.melrelor.recs3.ipmi.IIpmiCommand.IpmiError;

public class IpmiErrorException extends Exception
{
	private static final long serialVersionUID = 3916245466682640847L;

	public IpmiErrorException(IpmiError error)
	{
		mError = error;
	}

	public IpmiError getError()
	{
		return mError;
	}

	private final IpmiError mError;
}
