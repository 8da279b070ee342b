package com.dordavik.gynbus.models;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * A bus line (row of the linhas table), with the next arrivals at a stop when it was read for one.
 * Passed between screens as the "linha" extra, so it stays Serializable.
 */
public class Linha implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String codigo;
    private String nome;
    private Horario horario;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public Horario getHorario() {
        return horario;
    }

    public void setHorario(Horario horario) {
        this.horario = horario;
    }

    /**
     * Columns of the linhas table; the id is the row key and is left to the database.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("codigo", codigo);
        values.put("nome", nome);
        return values;
    }

    @Override
    public String toString() {
        return codigo + " - " + nome;
    }
}
