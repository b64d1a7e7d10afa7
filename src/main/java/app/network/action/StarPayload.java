/*
 * Builds a JSON object that holds the starred flag and the short URL, under the keys "starred" and
 * "short".
 */
package app.network.action;

import org.json.JSONException;
import org.json.JSONObject;

public class StarPayload
{
	public JSONObject payload;
	public StarPayload( boolean star, String shortUrl) throws JSONException
	{
		payload = new JSONObject();
		payload.put("starred",star);
		payload.put("short",shortUrl);
	}
}
