package app.network.list;

import it.mirko.sh_ort.api.model.Response;

import java.util.List;

/**
 * Outcome of a list request: either an error status or the list of shorts, never both.
 */
public class ListResult
{
	/** Operazione terminata correttamente. */
	public static final int OK = 0;
	/** Impossibile risolvere l'host del server. */
	public static final int INVALID_HOST = 1;
	/** Il server ha risposto con codice HTTP 405. */
	public static final int INVALID_USER = 2;
	/** Errore generico nella comunicazione col server. */
	public static final int GENERIC_ERROR = 3;
	
	/** NOT a SINGLETON class! */
	
	public ListResult(int status)
	{
		this.status = status;
	}
	
	/**
	 * Status stays OK; the list may be null if the JSON body was "null".
	 */
	public ListResult(List<Response> list)
	{
		this.shorts = list;
	}
	
	/**
	 * Default OK means only the status constructor can signal an error.
	 */
	public int status = OK;
	public List<Response> shorts;
}
