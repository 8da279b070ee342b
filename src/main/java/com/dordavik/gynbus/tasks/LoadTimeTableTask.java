/*
 * Fetches the timetable of the line given to the constructor from the rotas/tabela endpoint, then
 * flattens the JSON into a list of items. Each day key gives a pinned header, each time key under
 * it gives an item with its value as content, and a final pinned HTML item comes from the text
 * field. The execute arguments are not read. A failure while parsing the raw response returns
 * null, while parseResult returns whatever it built before failing.
 */
package com.dordavik.gynbus.tasks;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dordavik.gynbus.models.Linha;
import com.dordavik.gynbus.models.TimeTableItem;
import com.dordavik.gynbus.util.Commons;
import com.dordavik.gynbus.util.HttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoadTimeTableTask extends UAsyncTask<Linha, Integer, List<TimeTableItem>> {

	private Linha mLinha = null;

	public LoadTimeTableTask(Context context, Linha linha) {
		super(context);

		this.mLinha = linha;
	}

	@Override
	protected List<TimeTableItem> doInBackground(Linha... params) {

		String url = Commons.apiUrl("rotas/tabela");

		// The line code is appended right after the endpoint path with no separator added.
		url += this.mLinha.getCodigo();

		JsonParser parser = new JsonParser();

		JsonObject result = null;

		String resultRaw = HttpClient.SendHttpRawGet(url);

		try {

			// A response that is not a JSON object, or cannot be parsed, lands in the catch and
			// returns null.
			result = parser.parse(resultRaw).getAsJsonObject();

			return parseResult(result);

		} catch (Exception e) {

		}

		return null;
	}

	private ArrayList<TimeTableItem> parseResult(JsonObject result) {
		ArrayList<TimeTableItem> items = new ArrayList<TimeTableItem>();

		try {
			JsonObject tabela = result.getAsJsonObject("tabela");

			// Without a tabela object the list stays empty.
			if (tabela != null) {
				String text = "";

				// A missing text field throws here, before any item is added, so the result is an
				// empty list.
				text = result.get("text").getAsString();

				// For {"tabela":{"Sabado":{"05:30":"A"}},"text":"..."} the list is a pinned
				// "Sabado" header, then "05:30" with content "A", then the pinned HTML item.
				for (Map.Entry<String, JsonElement> entryDays : tabela.entrySet()) {

					TimeTableItem item = new TimeTableItem();
					item.setTitle(entryDays.getKey());
					item.pin();

					items.add(item);

					for (Map.Entry<String, JsonElement> entryHorarios : entryDays
							.getValue().getAsJsonObject().entrySet()) {

						Log.d(LOG_TAG,
								entryHorarios.getKey() + " - "
										+ entryHorarios.getValue());

						TimeTableItem itemTitle = new TimeTableItem();
						itemTitle.setTitle(entryHorarios.getKey());
						itemTitle.setContent(entryHorarios.getValue()
								.getAsString());

						items.add(itemTitle);

					}
				}

				TimeTableItem item = new TimeTableItem();
				// Added after all days, so the HTML note always comes last in the list.
				item.setHtml(Html.fromHtml(text));
				item.pin();

				items.add(item);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return items;
	}
}
