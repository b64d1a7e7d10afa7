/*
 * Puts a title and short URL into a JSON object under the keys "title" and "short".
 */
package app.network.action;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPayload
{
	public JSONObject payload;
	public EditPayload(String title, String shortUrl) throws JSONException
	{
		payload = new JSONObject();
		payload.put("title",title);
		payload.put("short",shortUrl);
	}
}
