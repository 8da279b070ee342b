package com.dordavik.gynbus.models;

import android.text.TextUtils;

/**
 * A message from the contact form. Name, e-mail, message and a chosen subject are required; the
 * phone is optional.
 */
public class Contato {

    /**
     * Subjects offered by the form, in this order. The last one (index 4) is about the bus service
     * itself, which ContatoActivity answers with a warning that the app is not the operator.
     */
    public static final String[] assuntos = {
            "Dúvida",
            "Sugestão",
            "Erro no aplicativo",
            "Elogio",
            "Reclamação do transporte coletivo"
    };

    private String nome;
    private String email;
    private String telefone;
    private String mensagem;
    private String assunto;
    private int assuntoIndex = -1;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public String getAssunto() {
        return assunto;
    }

    public void setAssunto(String assunto) {
        this.assunto = assunto;
    }

    public void setAssuntoIndex(int assuntoIndex) {
        this.assuntoIndex = assuntoIndex;
    }

    /**
     * True when name, e-mail and message are filled (blanks do not count) and a subject from
     * assuntos was picked.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(trim(nome))
                && !TextUtils.isEmpty(trim(email))
                && !TextUtils.isEmpty(trim(mensagem))
                && assuntoIndex >= 0 && assuntoIndex < assuntos.length;
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }
}
