/*
 * Exception for a cancelled init; Launcher shows no error dialog for it.
 */
package jaltatia.launch;

public class CancelException extends Exception
{
	public CancelException()
	{
		super("Cancelled");
	}

	public CancelException(String msg)
	{
		super(msg);
	}

}
