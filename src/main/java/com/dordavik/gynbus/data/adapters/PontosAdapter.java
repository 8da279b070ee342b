/*
 * Reads bus stops from the local SQLite tables (pontos, joined with pontoslinhas and favoritos)
 * and builds Ponto objects. The Ponto-building methods also fill each stop's lines through
 * LinhasAdapter, and getPonto adds live times by sending a JSON query through HorarioRequest. The
 * list methods and getPonto open the database, close it when done, and return null when an
 * exception occurs. The two Cursor finders instead hand back an open cursor. The fromWidget flag
 * and the "_pontoLastUpdate" preference are the only state shared between calls.
 */
package com.dordavik.gynbus.data.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PointF;
import android.location.Location;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dordavik.gynbus.manager.UserManager;
import com.dordavik.gynbus.models.Horario;
import com.dordavik.gynbus.models.Linha;
import com.dordavik.gynbus.models.Ponto;
import com.dordavik.gynbus.models.User;
import com.dordavik.gynbus.online.HorarioRequest;
import com.dordavik.gynbus.util.Installation;
import com.dordavik.gynbus.util.UserHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PontosAdapter extends Adapter {

	private static final String LOG_TAG = "PontosAdapter";
	/**
	 * Only getAllAutoComplete, remove and save read this name; the other queries name the pontos
	 * table directly.
	 */
	protected String tableName;
	/**
	 * Sent as the "widget" field of every live-time query made by getPonto, so set it before
	 * calling getPonto.
	 */
	protected Boolean fromWidget = false;

	public PontosAdapter(Context context) {
		super(context);
		tableName = "pontos";
    }

	public Boolean getFromWidget() {
		return fromWidget;
	}

	public void setFromWidget(Boolean fromWidget) {
		this.fromWidget = fromWidget;
	}

	/**
	 * With no line, the INNER JOIN on pontoslinhas yields one row per line serving a stop, so a
	 * stop served by three lines appears three times. Returns an empty list when nothing matches
	 * and null on any error.
	 */
	public ArrayList<Ponto> getAllAutoComplete(Linha linha) {
		ArrayList<Ponto> pontos = null;
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
    	String sql = "SELECT p.id, p.codigoPonto, p.endereco, f.customName FROM "+tableName+" AS p INNER JOIN pontoslinhas AS fl ON fl.codigoPonto = p.codigoPonto LEFT JOIN favoritos AS f ON f.codigoPonto = p.codigoPonto ";
    	String[] args = null;
    	if(linha != null) {
    		sql += "WHERE fl.codigoLinha = ?";
        	args = new String[] { linha.getCodigo() };
    	}
		Log.i(LOG_TAG+" Sql: ", sql);
    	pontos = new ArrayList<Ponto>();
    	LinhasAdapter linhasAdapter = new LinhasAdapter(mContext);
    	Cursor cursor = null;
    	try {
    		cursor = db.rawQuery(sql, args);
    		if (cursor != null) {
	    		if(cursor.moveToFirst()) {
	    			pontos.clear();
	    			do {
	    				Ponto ponto = new Ponto();
						ponto.setId(cursor.getInt(cursor.getColumnIndex("id")));
						// Stays null when no line filter was given, even though the stop may
						// belong to several lines.
						ponto.setCodigoLinha(linha != null ? linha.getCodigo() : null);
						ponto.setCodigoPonto(cursor.getInt(cursor.getColumnIndex("codigoPonto")));
						ponto.setEndereco(cursor.getString(cursor.getColumnIndex("endereco")));
						ponto.setName(cursor.getString(cursor.getColumnIndex("customName")));
						// Runs one more query per row, so the cost grows with the number of stops
						// returned.
						ponto.setLinhas(linhasAdapter.getLinhasByPonto(ponto));
						pontos.add(ponto);
	    			} while(cursor.moveToNext());
	    		}
    		}
    	} catch(Exception e) {
			e.printStackTrace();
    		pontos = null;
    	}
    	if(cursor != null) {cursor.close();}
    	if(db != null) {db.close();}
    	return pontos;
	}
    
    public void remove(Ponto p) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        
        String id = p.getId() + "";
        
        Log.v(LOG_TAG,"Removendo Favorito com ID - "+id);
        db.delete(tableName, "id=?", new String[] { id });
        db.close();

    }
	
	// Inserir/Atualizar Ponto
    public void save(Ponto ponto) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        
        String id = String.valueOf(ponto.getId());
        
        Log.v(LOG_TAG,"Atualizando Favorito com ID - "+id);
        if (0 == db.update(tableName, ponto.getContentValues(), "id=?", new String[] { id })) {
            //Insere os novos dados
        	db.insert(tableName, null, ponto.getContentValues());
            
        }
        db.close();

    }
    
    /**
     * Looks up one stop by its code, optionally tied to a line, and also fills its lines, its live
     * times and the last-read text.
     */
    public Ponto getPonto(Ponto pt) {
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
    	String codPonto = String.valueOf(pt.getCodigoPonto());
    	String codLinha = pt.getCodigoLinha();
    	Ponto p = null;
    	
		// The timestamp is written before the query runs, so it changes even when no stop is
		// found; getLastUpdate below then reads back this same value.
		updateLastUpdate();
    	
    	LinhasAdapter linhasAdapter = new LinhasAdapter(mContext);
    	// The line test sits in the LEFT JOIN's ON clause rather than in WHERE, so the stop is
    	// still returned when it has no favourite for that line; the favourite columns are then
    	// null.
    	String sql = "SELECT p.id, p.codigoPonto, p.latitude, p.longitude, p.endereco, p.bairro, p.cidade, p.pontoReferencia, f.customName, f.codigoLinha, f.id AS favID FROM pontos AS p LEFT JOIN favoritos AS f ON f.codigoPonto = p.codigoPonto "+(codLinha != null ? "AND f.codigoLinha = ?" : "")+" WHERE p.codigoPonto = ? LIMIT 1";
    	// The line code comes first because its placeholder appears before the stop-code
    	// placeholder in the SQL.
    	String[] args = codLinha != null ? new String[] { codLinha, codPonto } : new String[] { codPonto };
    	Cursor cursor = null;
    	try {

    		cursor = db.rawQuery(sql, args);
    		
    		if (cursor != null) {
	    		if(cursor.moveToFirst()) {
	    			String codigoFav = cursor.getString(cursor.getColumnIndex("codigoLinha"));
	    	    	p = new Ponto();
	    	    	p.setId(cursor.getInt(cursor.getColumnIndex("id")));
	    			p.setCodigoPonto(cursor.getInt(cursor.getColumnIndex("codigoPonto")));
	    			// When no line was given, pt.getCodigoLinha() is null, equals returns false,
	    			// and favId is never set.
	    			if(codigoFav != null && codigoFav.equals(pt.getCodigoLinha())) {
	    				p.setFavId(cursor.getInt(cursor.getColumnIndex("favID")));
	    			}
	    			p.setName(cursor.getString(cursor.getColumnIndex("customName")));
	    			p.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
	    			p.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
	    			p.setEndereco(cursor.getString(cursor.getColumnIndex("endereco")));
	    			p.setBairro(cursor.getString(cursor.getColumnIndex("bairro")));
	    			p.setCidade(cursor.getString(cursor.getColumnIndex("cidade")));
	    			p.setPontoReferencia(cursor.getString(cursor.getColumnIndex("pontoReferencia")));
	    			
	    			// Todas as linhas que passam no ponto
	    			p.setLinhas(linhasAdapter.getLinhasByPonto(p));
	    			
	    			// Linha do favorito, ou a linha informada
	    			if(cursor.getString(cursor.getColumnIndex("codigoLinha")) != null) {
	    				p.setCodigoLinha(cursor.getString(cursor.getColumnIndex("codigoLinha")));
	    			} else if (codLinha != null) {
	    				p.setCodigoLinha(codLinha);
	    			}
	    			
	    			// Pesquisar a partir da URL
	    			p.setHorarios(getHorarios(p));
	    			
	    			// Pegar data de Ultima Atualização pelo leitura do Ponto
	    			p.setLastUpdate(getLastUpdate(pt));
	    		}
    		}
    	} catch(Exception e) {
			// If a later step throws, p has already been created and is returned with only the
			// fields set so far.
			e.printStackTrace();
    	}
    	if(cursor != null) {cursor.close();}
    	if(db != null) {db.close();}
    	return p;
    }

	/**
	 * Reads the single shared "_pontoLastUpdate" value; the pt argument does not affect the
	 * result.
	 */
	private String getLastUpdate(Ponto pt) {
		SharedPreferences sp;
		String lastUpdate = null;
		try {
			sp = PreferenceManager.getDefaultSharedPreferences(mContext);
			lastUpdate = sp.getString("_pontoLastUpdate", null);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return lastUpdate;
	}

	/**
	 * Stores text such as "Last Updated: 05/03/2020 14:07:09"; commit() writes it synchronously.
	 */
	private void updateLastUpdate() {
		Calendar c = Calendar.getInstance(); 
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		String formattedDate = df.format(c.getTime());
		SharedPreferences sp;
		try {
			sp = PreferenceManager.getDefaultSharedPreferences(mContext);
			sp.edit().putString("_pontoLastUpdate", "Last Updated: "+formattedDate).commit();
		} catch(Exception e) {}
	}

	/**
	 * Builds a request with device, query, optional location and optional user sections, then
	 * turns the "horarios" reply into Horario objects. Returns null if the reply is null, has no
	 * "horarios" key, or fails to parse, and an empty list if the array is empty.
	 */
	private ArrayList<Horario> getHorarios(Ponto p) {
		ArrayList<Horario> horarios = null;
		JSONObject retorno = null, jObject = new JSONObject();
		// These stay 0 without a location, but in that case the location section is left out of
		// the request anyway.
		double lat = 0, lon = 0;
		Location mLocation = UserManager.getInstance().getLocation();
		if(mLocation != null) {
			lat = mLocation.getLatitude();
			lon = mLocation.getLongitude();
		}
		try {

			JSONObject device = new JSONObject();
			device.accumulate("code", Installation.getAndroidID(mContext));
			device.accumulate("app_version", Installation.getVersionID(mContext));
			device.accumulate("name", Build.MODEL);

			// Each key is new on this object, so accumulate stores a plain value here rather than
			// building an array.
			jObject.accumulate("device", device);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {

			JSONObject consulta = new JSONObject();
			consulta.accumulate("ponto", p.getCodigoPonto());
			consulta.accumulate("linha", p.getCodigoLinha());
			consulta.accumulate("widget", getFromWidget());

			jObject.accumulate("consulta", consulta);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(mLocation != null) {
			try {
				JSONObject location = new JSONObject();
				location.accumulate("latitude", lat);
				location.accumulate("longitude", lon);

				jObject.accumulate("location", location);
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(UserHelper.getInstance(mContext).isLoggedIn()) {
			try {
				User u = UserHelper.getInstance(mContext).getUser();
				JSONObject user = new JSONObject();
				user.accumulate("email", u.email);
				user.accumulate("name", u.name);

				jObject.accumulate("user", user);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		HorarioRequest request = new HorarioRequest();
		retorno = request.get(p.getCodigoPonto(), jObject);
		if (retorno != null) {
			try {
				if(retorno.has("horarios")) {
					JSONArray horariosArray = retorno.getJSONArray("horarios");
					horarios = new ArrayList<Horario>();
					horarios.clear();
					if(horariosArray.length() > 0) {
						for (int t = 0; t < horariosArray.length(); t++) {
							boolean isRealTime = false;
							JSONObject horarioObj = horariosArray.getJSONObject(t);
							if(horarioObj.has("origemInformacao")) {
								// Only the exact text "Tempo Real", in any letter case, marks the
								// entry as real time.
								isRealTime = horarioObj.getString("origemInformacao").equalsIgnoreCase("Tempo Real");
							}
							Horario h = new Horario();
							h.setCodigoLinha(horarioObj.getString("linha"));
							h.setDestino(horarioObj.getString("destino"));
							h.setTempoReal(isRealTime);
							ArrayList<Integer> tempos = new ArrayList<Integer>();
							tempos.clear();
							// Each number in "horario" becomes one entry of the tempo list,
							// keeping the reply's order.
							JSONArray temposRestantes = horarioObj.getJSONArray("horario");
							for (int i = 0; i < temposRestantes.length(); i++) {
								tempos.add(temposRestantes.getInt(i));
							}
							h.setTempo(tempos);
							horarios.add(h);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				horarios = null;
			}
		}
		return horarios;
	}
    
    /**
     * Inputs shorter than two characters return null instead of a cursor. The caller owns the
     * returned cursor.
     */
    public Cursor findPontosByFilter(String s) {
        
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        
        if (s.length() < 2) {
        	return null;
        }
        
        // The alias "_id" provides the column that Android's CursorAdapter requires. Both
        // placeholders bind s, so "12" matches an address containing "12" or a stop code such as
        // 1203.
        return db.rawQuery("SELECT p.id _id, p.id, p.codigoPonto, p.latitude, p.longitude, p.endereco, p.bairro, p.cidade, p.pontoReferencia, " +
						 "f.customName, f.id AS favID " +
						 "FROM pontos AS p LEFT JOIN favoritos AS f ON f.codigoPonto = p.codigoPonto " +
						 "WHERE p.endereco LIKE ('%' || ? || '%') OR p.codigoPonto LIKE ('%' || ? || '%') " +
				 		 " ORDER BY p.codigoPonto ASC", new String[] { s, s });

    }
    
    /**
     * With a line the SQL becomes "... INNER JOIN ... WHERE pl.codigoLinha = ? AND (text match)".
     * Without one it becomes "... WHERE text match". An empty s drops the text test, giving every
     * stop on that line or the whole table.
     */
    public Cursor findPontosByComboFilter(Linha linha, String s) {
        
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        
        String sql = "SELECT p.id _id, p.id, p.codigoPonto, p.latitude, p.longitude, p.endereco FROM pontos AS p ";
        ArrayList<String> args = new ArrayList<String>();
        String tmp = linha != null ? "INNER JOIN pontoslinhas as pl ON pl.codigoPonto = p.codigoPonto WHERE pl.codigoLinha = ?" : "";
        if (linha != null) {
        	// The args list is filled in the same order as the placeholders are appended, for
        	// example [codigo, "ab", "ab"] for a line and s = "ab".
        	args.add(String.valueOf(linha.getCodigo()));
        }
        if (s.length() > 0) {
            if (linha != null) {
            	tmp += " AND (p.endereco LIKE ('%' || ? || '%') OR p.codigoPonto LIKE ('%' || ? || '%'))";
            } else {
            	tmp += " WHERE p.endereco LIKE ('%' || ? || '%') OR p.codigoPonto LIKE ('%' || ? || '%')";
            }
            args.add(s);
            args.add(s);
        }
        sql += tmp + " ORDER BY p.codigoPonto ASC";

		Log.i(LOG_TAG," findPontosByComboFilter: SQL="+sql);
        return db.rawQuery(sql, args.toArray(new String[0]));

    }
    
    
    /**
     * Here raio is in metres, matching the metre result of getDistanceBetweenTwoPoints. A cheap
     * square bounding box in SQL narrows the rows, and the exact distance check then trims the box
     * corners.
     */
    public ArrayList<Ponto> getPontosByLocation(Location l, int raio) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<Ponto> pontos = null;
        
        // radius is the angle in radians: raio = 500 gives 0.5 / 6371 ≈ 7.85e-5 rad ≈ 0.0045°.
        float kilometers = raio / 1000.0f;
        float radius = kilometers / 6371f;

        float minLat = (float) (l.getLatitude() - Math.toDegrees(radius));
		float maxLat = (float) (l.getLatitude() + Math.toDegrees(radius));
		// A degree of longitude shrinks by cos(latitude), so the box is widened to match. At
		// latitude -16.7, cos ≈ 0.958, so 0.0045° becomes about 0.0047°.
		float minLon = (float) (l.getLongitude() - Math.toDegrees(radius / Math.cos(Math.toRadians(l.getLatitude()))));
		float maxLon = (float) (l.getLongitude() + Math.toDegrees(radius / Math.cos(Math.toRadians(l.getLatitude()))));
		
		// The comparisons are strict, so a stop lying exactly on the box edge is excluded.
		String sql = "SELECT p.id, p.codigoPonto, p.latitude, p.longitude, p.endereco, p.bairro, p.cidade, p.pontoReferencia " +
				"FROM pontos p " +
				"WHERE p.latitude < ? AND " +
				"p.latitude > ? AND " +
				"p.longitude < ? AND " +
				"p.longitude > ? ";
        Cursor c = null;
        // The order must follow the placeholders: maxLat, minLat, maxLon, minLon.
        String[] args = {maxLat+"",minLat+"",maxLon+"",minLon+""};
        LinhasAdapter linhasAdapter = new LinhasAdapter(mContext);
    	try {
    		c = db.rawQuery(sql, args);
    		if (c != null) {
	    		if(c.moveToFirst()) {
	    			// The list is created only when the box holds rows. No rows gives null, while
	    			// rows that all lie beyond raio give an empty list.
	    			pontos = new ArrayList<Ponto>();
	    			pontos.clear();
					// This matches the x = latitude, y = longitude order that the distance method
					// expects.
					PointF currentPoint = new PointF((float)l.getLatitude(), (float)l.getLongitude());
	    			do {
	    				Ponto p = new Ponto();
						p.setId(c.getInt(c.getColumnIndex("id")));
						p.setCodigoPonto(c.getInt(c.getColumnIndex("codigoPonto")));
						p.setEndereco(c.getString(c.getColumnIndex("endereco")));
						p.setBairro(c.getString(c.getColumnIndex("bairro")));
						p.setPontoReferencia(c.getString(c.getColumnIndex("pontoReferencia")));
						p.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
						p.setLongitude(c.getDouble(c.getColumnIndex("longitude")));
						p.setFromLocation(l);
						p.setLinhas(linhasAdapter.getLinhasByPonto(p));
						PointF point = new PointF((float)p.getLatitude(), (float)p.getLongitude());
						double d = getDistanceBetweenTwoPoints(point, currentPoint);
						// Keeps stops with d <= raio. Inside a do-while, continue jumps to
						// moveToNext(), so the loop still advances to the next row.
						if(!(d > raio)) {
							pontos.add(p);
						} else {
							continue;
						}
	    			} while(c.moveToNext());
	    		}
    		}
    	} catch(Exception e) {
			e.printStackTrace();
    		pontos = null;
    	}
    	if(c != null) {
    		c.close();
    	}
    	if(db != null) {
    		try {
    			db.close();
    		} catch(RuntimeException e) {
				e.printStackTrace();
    		}
    	}
    	return pontos;
    }

    
    // Haversine; x = latitude, y = longitude
    public static double getDistanceBetweenTwoPoints(PointF p1, PointF p2) {
    	double dLat = Math.toRadians(p2.x - p1.x);
    	double dLon = Math.toRadians(p2.y - p1.y);
    	double R = 6371000;
    	double rLat1 = Math.toRadians(p1.x);
    	double rlat2 = Math.toRadians(p2.x);
    	double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.sin(dLon / 2) * Math.sin(dLon / 2) * Math.cos(rLat1) * Math.cos(rlat2);
    	// atan2 of sqrt(a) and sqrt(1 - a) gives the central angle, which R then scales to metres.
    	double b = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    	return R * b;
    }
    
    /**
     * Returns every stop served by the given line code, with each stop's lines filled. It returns
     * null when there are no rows or on error.
     */
    public ArrayList<Ponto> getPontosByLinha(String linha) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<Ponto> pontos = null;
		
		// Reading by name through p.* means every column read below must exist in the pontos
		// table.
		String sql = "SELECT p.* FROM pontos AS p INNER JOIN pontoslinhas AS pl ON pl.codigoPonto = p.codigoPonto WHERE pl.codigoLinha = ?";
        Cursor c = null;
        String[] args = {linha};
        LinhasAdapter linhasAdapter = new LinhasAdapter(mContext);
    	try {
    		c = db.rawQuery(sql, args);
    		if (c != null) {
    			if(c.moveToFirst()) {
	    			pontos = new ArrayList<Ponto>();
	    			pontos.clear();
	    			do {
	    				Ponto p = new Ponto();
						p.setId(c.getInt(c.getColumnIndex("id")));
						p.setCodigoPonto(c.getInt(c.getColumnIndex("codigoPonto")));
						p.setEndereco(c.getString(c.getColumnIndex("endereco")));
						p.setBairro(c.getString(c.getColumnIndex("bairro")));
						p.setPontoReferencia(c.getString(c.getColumnIndex("pontoReferencia")));
						p.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
						p.setLongitude(c.getDouble(c.getColumnIndex("longitude")));
						p.setLinhas(linhasAdapter.getLinhasByPonto(p));
						pontos.add(p);
	    			} while(c.moveToNext());
    			}
    		}
    	} catch(Exception e) {
			e.printStackTrace();
    		pontos = null;
    	}
    	if(c != null) {c.close();}
    	if(db != null) {db.close();}
    	return pontos;
    }
    
    /**
     * Same query as getPontosByLinha, but it skips getLinhasByPonto, so it runs no extra query per
     * stop and each Ponto's lines stay unset.
     */
    public ArrayList<Ponto> getSimplePontosByLinha(String linha) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<Ponto> pontos = null;
        
		
		String sql = "SELECT p.* FROM pontos AS p INNER JOIN pontoslinhas AS pl ON pl.codigoPonto = p.codigoPonto WHERE pl.codigoLinha = ?";
        Cursor c = null;
        String[] args = {linha};
    	try {
    		c = db.rawQuery(sql, args);
    		if (c != null) {
    			if(c.moveToFirst()) {
	    			pontos = new ArrayList<Ponto>();
	    			pontos.clear();
	    			do {
	    				Ponto p = new Ponto();
						p.setId(c.getInt(c.getColumnIndex("id")));
						p.setCodigoPonto(c.getInt(c.getColumnIndex("codigoPonto")));
						p.setEndereco(c.getString(c.getColumnIndex("endereco")));
						p.setBairro(c.getString(c.getColumnIndex("bairro")));
						p.setPontoReferencia(c.getString(c.getColumnIndex("pontoReferencia")));
						p.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
						p.setLongitude(c.getDouble(c.getColumnIndex("longitude")));
						pontos.add(p);
	    			} while(c.moveToNext());
    			}
    		}
    	} catch(Exception e) {
			e.printStackTrace();
    		pontos = null;
    	}
    	if(c != null) {c.close();}
    	if(db != null) {db.close();}
    	return pontos;
    }
}
