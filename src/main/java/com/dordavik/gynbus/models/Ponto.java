/*
 * A bus stop with its coordinates, address, the lines it serves and their timetables, kept
 * Serializable with its two Location fields transient. getLocation builds a Location from the
 * coordinates on demand, and distance measures from fromLocation to it. mergeLinhasHorarios pairs
 * each timetable with a copy of its matching line. getCurrentLinha and getOutrasLinhas then pick
 * the line matching codigoLinha and the remaining lines.
 */
package com.dordavik.gynbus.models;

import android.content.ContentValues;
import android.location.Location;
import android.location.LocationManager;

import java.io.Serializable;
import java.util.ArrayList;

public class Ponto implements Serializable {

    private static final long serialVersionUID = 7348994604773108426L;

    /**
     * Transient, so it is null after deserialization, and getLocation rebuilds it from latitude
     * and longitude.
     */
    private transient Location location;
    private Integer id;
    private String name;
    private double latitude;
    private String lastUpdate;
    private double longitude;
    private String endereco;
    private String bairro;
    private String cidade;
    private String pontoReferencia;
    private ArrayList<Linha> linhas;
    private ArrayList<Horario> horarios;
    private String codigoLinha;
    private Integer codigoPonto;
    private Integer favId;
    private transient Location fromLocation;
    private Linha currentLinha;


    public Location getLocation() {
        if (location == null) {
            // Built once and cached, so coordinates set afterwards do not change it unless
            // setLocation replaces it.
            location = new Location(LocationManager.PASSIVE_PROVIDER);
            location.setLatitude(this.getLatitude());
            location.setLongitude(this.getLongitude());
        }
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Location getFromLocation() {
        return fromLocation;
    }

    public void setFromLocation(Location fromLocation) {
        this.fromLocation = fromLocation;
    }

    public float distance() {
        try {
            // Reads the location field directly, so getLocation or setLocation must have run and
            // fromLocation must be set; otherwise the exception is caught and 0 is returned.
            return fromLocation.distanceTo(location);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCodigoLinha() {
        return codigoLinha;
    }

    public void setCodigoLinha(String codigoLinha) {
        this.codigoLinha = codigoLinha;
    }

    public Integer getCodigoPonto() {
        return codigoPonto;
    }

    public void setCodigoPonto(Integer codigoPonto) {
        this.codigoPonto = codigoPonto;
    }

    public Integer getFavId() {
        return favId;
    }

    public void setFavId(Integer favId) {
        this.favId = favId;
    }

    public String getName() {
        // Falls back to the address, then to null.
        if (this.name != null) {
            return this.name;
        } else if (this.endereco != null) {
            return this.getEndereco();
        }
        return null;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getPontoReferencia() {
        return pontoReferencia;
    }

    public void setPontoReferencia(String pontoReferencia) {
        this.pontoReferencia = pontoReferencia;
    }


    public ArrayList<Linha> getLinhas() {
        return linhas;
    }

    public void setHorarios(ArrayList<Horario> horarios) {
        this.horarios = horarios;
    }

    public ArrayList<Horario> getHorarios() {
        return horarios;
    }

    public void setLinhas(ArrayList<Linha> linhas) {
        this.linhas = linhas;
    }

    @Override
    public String toString() {
        return getCodigoPonto() + " - " + getName();
    }

    public void mergeLinhasHorarios() {
        // For each timetable, the first line whose code matches its codigoLinha, ignoring case, is
        // copied with that timetable attached, and timetables with no matching line are dropped.
        // Example: lines A and B with timetables for A, A and C yield two copies of A. Copying
        // lets one line carry several timetables.
        ArrayList<Linha> linhas = new ArrayList<Linha>();
        ArrayList<Linha> linhasPonto = this.getLinhas();
        ArrayList<Horario> horarios = this.getHorarios();
        if (linhasPonto != null && horarios != null) {
            for (Horario horario : horarios) {
                for (Linha linha : linhasPonto) {
                    Linha copia = new Linha();
                    copia.setId(linha.getId());
                    copia.setCodigo(linha.getCodigo());
                    copia.setHorario(new Horario());
                    copia.setNome(linha.getNome());
                    if (horario.getCodigoLinha().equalsIgnoreCase(copia.getCodigo())) {
                        copia.setHorario(horario);
                        linhas.add(copia);
                        break;
                    }
                }
            }
            // The line list is replaced only when both lists were present; otherwise nothing
            // changes.
            this.setLinhas(linhas);
        }
    }

    public Linha getCurrentLinha() throws NullPointerException {
        // The cached line wins. Otherwise the first line whose code equals codigoLinha is cached
        // and returned; failing that, the first line is returned without caching, or null if there
        // are no lines.
        if (this.currentLinha != null) {
            return currentLinha;
        }
        if (this.getCodigoLinha() != null && linhas != null) {
            for (Linha li : this.linhas) {
                if (li.getCodigo().equalsIgnoreCase(this.getCodigoLinha())) {
                    setCurrentLinha(li);
                    return li;
                }
            }
        }
        if (linhas != null && linhas.size() > 0) {
            return linhas.get(0);
        } else {

            return null;
        }
    }

    public ArrayList<Linha> getOutrasLinhas() {
        if (linhas != null && linhas.size() > 0) {
            // With no cached line, every match is visited, and the last line whose code equals
            // codigoLinha becomes current.
            if (currentLinha == null) {
                for (Linha li : this.linhas) {
                    if (li.getCodigo().equalsIgnoreCase(this.getCodigoLinha())) {
                        this.setCurrentLinha(li);
                        this.setCodigoLinha(li.getCodigo());
                    }
                }
            }
            // Removing from a shallow clone while iterating the original keeps the list being
            // iterated unchanged.
            ArrayList<Linha> otherLinhas = (ArrayList<Linha>) linhas.clone();
            for (Linha li : linhas) {
                try {
                    // Drops every entry whose code plus destination equals the current line's, the
                    // current line included; for example, current 001 to Centro removes all
                    // "001Centro" entries. An entry whose check throws is kept.
                    if (li.getHorario() != null && this.getCurrentLinha() != null && (li.getCodigo() + li.getHorario().getDestino()).equalsIgnoreCase((this.getCurrentLinha().getCodigo() + this.getCurrentLinha().getHorario().getDestino()))) {
                        otherLinhas.remove(li);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return otherLinhas;
        }

        // Returns an empty list, not null, when there are no lines.
        return new ArrayList<Linha>();
    }

    public void setCurrentLinha(Linha currentLinha) {
        this.currentLinha = currentLinha;
    }

    public String getLastUpdate() {
        if (this.lastUpdate != null) {
            return this.lastUpdate;
        }
        return null;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }


    /**
     * Returns null here; Favorito overrides it with the columns to store.
     */
    public ContentValues getContentValues() {
        return null;
    }
}
