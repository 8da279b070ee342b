/*
 * Holds the remote app configuration and builds it from a server JSON reply. parseResultJsonObject
 * fills the timetable URL, database version and widget flag (the flag is also saved to the default
 * shared preferences), plus DialogConfig, FacebookPostConfig and a list of Routine objects. Each
 * routine pairs a Notification with a WhereRoutine of screen names. A null reply is replaced by a
 * built-in configuration with one routine. The field initializers give the values in use before
 * parsing and, for some keys, when a key is missing.
 */
package com.dordavik.gynbus.online;

import android.preference.PreferenceManager;

import com.dordavik.gynbus.GynbusApplication;
import com.dordavik.gynbus.online.notification.Action;
import com.dordavik.gynbus.online.notification.Color;
import com.dordavik.gynbus.online.notification.Icon;
import com.dordavik.gynbus.online.notification.Message;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineConfig implements Serializable {

    private static final long serialVersionUID = 336077606553590343L;

    /**
     * Routines are only appended, never cleared here, so parsing twice on one instance adds them
     * twice.
     */
    private ArrayList<Routine> routines = new ArrayList<Routine>();
    private int currentDbVersion = 1;
    /**
     * Keeps this initial value unless a reply holds a readable "urlHorarios".
     */
    private String urlHorarios = "http://wap.rmtcgoiania.com.br/index/resultado";
    private boolean widgetAutoUpdateHabilitado = false;
    private DialogConfig dialogConfig = new DialogConfig();
    private FacebookPostConfig facebookPostConfig = new FacebookPostConfig();

    public String getUrlHorarios() {
        return this.urlHorarios;
    }

    public void setUrlHorarios(String url) {
        this.urlHorarios = url;
    }

    public DialogConfig getDialogConfig() {
        return this.dialogConfig;
    }

    public FacebookPostConfig getFacebookPostConfig() {
        return this.facebookPostConfig;
    }

    public ArrayList<Routine> getRoutines() {
        return this.routines;
    }

    public int getCurrentDbVersion() {
        return this.currentDbVersion;
    }

    /**
     * Each key is read in its own try block, so one missing key does not stop the others. The
     * fallbacks differ: currentDbVersion becomes 0 and the widget flag false, while urlHorarios,
     * dialogConfig and facebookPostConfig keep their previous values. Routines are read last. A
     * bad routine entry (missing "what", "where", a name or an integer) ends the loop through the
     * outer catch and keeps the routines added before it.
     */
    public void parseResultJsonObject(JSONObject result) {
        // Fallback configuration used when no result is available
        String dummyResult = "{\n" +
                             "  \"status\": \"success\",\n" +
                             "  \"messageInicial\": \"\",\n" +
                             "  \"routines\": [\n" +
                             "    {\n" +
                             "      \"name\": \"api_down\",\n" +
                             "      \"where\": [\n" +
                             "        \"InicioActivity\"\n" +
                             "      ],\n" +
                             "      \"what\": {\n" +
                             "        \"color\": {\n" +
                             "          \"color\": \"#FFffc600\"\n" +
                             "        },\n" +
                             "        \"icon\": {\n" +
                             "          \"type\": \"drawable\",\n" +
                             "          \"name\": \"ic_notification_alert\"\n" +
                             "        },\n" +
                             "        \"message\": {\n" +
                             "          \"message\": \"O serviço de horários encontra-se com instabilidades. Pedimos sua comprenção.\"\n" +
                             "        },\n" +
                             "        \"action\": {\n" +
                             "          \"type\": \"close\",\n" +
                             "          \"action\": \"\"\n" +
                             "        }\n" +
                             "      },\n" +
                             "      \"type\": 31,\n" +
                             "      \"persist\": 21,\n" +
                             "      \"interval\": 1\n" +
                             "    }\n" +
                             "  ],\n" +
                             "  \"message\": \"\",\n" +
                             "  \"userID\": \"0\",\n" +
                             "  \"userVersion\": 0\n" +
                             "}";
        try {
            JSONObject jsonConfig;
            if (result == null) {
                // The built-in reply has no currentDbVersion, widget, urlHorarios, dialogConfig or
                // facebookPostConfig keys, so with a null result those take the fallbacks above.
                // Only its single "api_down" routine is added, shown on InicioActivity with a
                // close action.
                jsonConfig = new JSONObject(dummyResult);
            } else {
                jsonConfig = result;
            }

            try {
                this.facebookPostConfig.populate(jsonConfig != null
                                                 ? jsonConfig.getJSONObject("facebookPostConfig")
                                                 : null);
            } catch (JSONException | NullPointerException ignored) {

            }

            try {
                this.currentDbVersion = jsonConfig != null
                                        ? jsonConfig.getInt("currentDbVersion")
                                        : 0;
            } catch (JSONException | NullPointerException ignored) {
                this.currentDbVersion = 0;
            }

            try {
                this.widgetAutoUpdateHabilitado = jsonConfig != null
                                                  && jsonConfig.getBoolean(
                        "widgetAutoUpdateHabilitado");
            } catch (JSONException | NullPointerException ignored) {
                this.widgetAutoUpdateHabilitado = false;
            }

            try {
                this.setUrlHorarios(jsonConfig != null ? jsonConfig.getString("urlHorarios") : null);
            } catch (JSONException | NullPointerException ignored) {

            }

            // Written with apply, which saves asynchronously. The stored value follows the parsed
            // flag, including the false fallback.
            PreferenceManager.getDefaultSharedPreferences(GynbusApplication.getContext())
                             .edit()
                             .putBoolean("widgetAutoUpdateHabilitado",
                                         this.widgetAutoUpdateHabilitado
                                        )
                             .apply();


            try {
                this.dialogConfig.populate(jsonConfig != null
                                           ? jsonConfig.getJSONObject("dialogConfig")
                                           : null);
            } catch (JSONException | NullPointerException ignored) {

            }

            JSONArray routines;

            try {
                // A missing "routines" key prints the error and adds no routines.
                routines = jsonConfig != null ? jsonConfig.getJSONArray("routines") : null;
            } catch (JSONException | NullPointerException ex) {
                routines = null;
                ex.printStackTrace();
            }

            if (routines != null && routines.length() > 0) {
                for (int o = 0; o < routines.length(); o++) {
                    JSONObject routine = routines.getJSONObject(o);
                    JSONObject what = routine.getJSONObject("what");
                    JSONArray where = routine.getJSONArray("where");

                    Notification notification = new Notification();

                    WhereRoutine whereRoutine = new WhereRoutine();

                    Message message = new Message(
                            what.getJSONObject("message").getString("message"));
                    // Icon and Action take the name or action string first and the type second.
                    Icon icon = new Icon(what.getJSONObject("icon").getString("name"),
                                         what.getJSONObject("icon").getString("type")
                    );
                    Color color = new Color(what.getJSONObject("color").getString("color"));
                    Action action = new Action(what.getJSONObject("action").getString("action"),
                                               what.getJSONObject("action").getString("type")
                    );

                    // The "where" strings become the WhereRoutine's locations, for example
                    // ["InicioActivity"] in the built-in reply.
                    ArrayList<String> locations = new ArrayList<String>();
                    for (int j = 0; j < where.length(); j++) {
                        locations.add(where.getString(j));
                    }

                    whereRoutine.setLocations(locations);
                    notification.setMessage(message);
                    notification.setAction(action);
                    notification.setColor(color);
                    notification.setIcon(icon);

                    // The Routine gets the name, the notification as its "what", the locations as
                    // its "where", and the integers type, persist and interval read with getInt.
                    Routine newRoutine = new Routine();
                    newRoutine.setName(routine.getString("name"));
                    newRoutine.setWhat(notification);
                    newRoutine.setWhere(whereRoutine);
                    newRoutine.setType(routine.getInt("type"));
                    newRoutine.setPersist(routine.getInt("persist"));
                    newRoutine.setInterval(routine.getInt("interval"));

                    this.routines.add(newRoutine);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
