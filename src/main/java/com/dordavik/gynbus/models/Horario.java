package com.dordavik.gynbus.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Next arrivals of one line at a stop, as read from the arrivals answer: the line code, its
 * destination, the minutes left for the next buses and whether they come from real-time data.
 */
public class Horario implements Serializable {

    private static final long serialVersionUID = 1L;

    private String codigoLinha;
    private String destino;
    private boolean tempoReal;
    private ArrayList<Integer> tempo;

    public String getCodigoLinha() {
        return codigoLinha;
    }

    public void setCodigoLinha(String codigoLinha) {
        this.codigoLinha = codigoLinha;
    }

    public String getDestino() {
        return destino;
    }

    public void setDestino(String destino) {
        this.destino = destino;
    }

    public boolean isTempoReal() {
        return tempoReal;
    }

    public void setTempoReal(boolean tempoReal) {
        this.tempoReal = tempoReal;
    }

    public ArrayList<Integer> getTempo() {
        return tempo;
    }

    public void setTempo(ArrayList<Integer> tempo) {
        this.tempo = tempo;
    }
}
