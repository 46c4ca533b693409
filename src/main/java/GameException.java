public final class GameException extends RuntimeException
{

	// EMPTY CONSTRUCTOR
	public GameException() {}

	// CONSTRUCTOR WITH A MESSAGE
	public GameException(String message)
	{
		super(message);
	}

}
