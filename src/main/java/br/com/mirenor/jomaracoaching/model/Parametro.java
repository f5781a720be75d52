package br.com.mirenor.jomaracoaching.model;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * One named value of a request, written as a pair of a form body.
 */
public class Parametro {

    private String nome;
    private String valor;

    public Parametro(String nome, String valor) {
        this.nome = nome;
        this.valor = valor;
    }

    public String getNome() {
        return nome;
    }

    public String getValor() {
        return valor;
    }

    /**
     * Sets the value of the parameter with that name, adding it when the list has none.
     */
    public static void atualizarValor(List<Parametro> parametros, String nome, String valor) {
        for (Parametro p : parametros) {
            if (p.getNome().equals(nome)) {
                p.valor = valor;
                return;
            }
        }
        parametros.add(new Parametro(nome, valor));
    }

    /**
     * The pair nome=valor, both URL-encoded as UTF-8; a null value is sent empty.
     */
    @Override
    public String toString() {
        try {
            return URLEncoder.encode(nome, "UTF-8") + "=" + URLEncoder.encode(valor == null ? "" : valor, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
