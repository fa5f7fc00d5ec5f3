package com.elsarix.extension.display.events;

import com.elsarix.extension.display.utils.Errors;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInterfaceStyleEvent
{
	/**
	 * @param style dark, light or unspecified
	 * @return the event data: a JSON object holding the style
	 */
	public static String formatForEvent( String style )
	{
		JSONObject data = new JSONObject();
		try
		{
			data.put( "style", style );
		}
		catch ( JSONException e )
		{
			Errors.handleException( e );
		}
		// A null style gives "{}", since putting a null value removes the key; a failed put is
		// logged and gives the same.
		return data.toString();
	}
}
