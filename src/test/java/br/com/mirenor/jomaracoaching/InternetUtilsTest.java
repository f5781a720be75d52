/*
 * Checks that getPageFromWebServer drops any text before the first [ or { of a reply and returns
 * null when neither appears.
 */
package br.com.mirenor.jomaracoaching;

import br.com.mirenor.jomaracoaching.utils.InternetUtils;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class InternetUtilsTest extends Apoio {

    /** The reply of a server that writes a notice before its JSON, or no JSON at all. */
    private String resposta(String corpo) throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request gets the same body with status 200 and its exact byte length.
        http.createContext("/", troca -> {
            byte[] b = corpo.getBytes(StandardCharsets.UTF_8);
            troca.sendResponseHeaders(200, b.length);
            troca.getResponseBody().write(b);
            troca.close();
        });
        http.start();
        try {
            InternetUtils.URLBASE = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
            return new InternetUtils(app).getPageFromWebServer("LoginUsuario", new ArrayList<>());
        } finally {
            // Stopped in finally so a failing call does not leave the port bound. A delay of 0
            // stops it at once.
            http.stop(0);
        }
    }

    @Test
    public void respostaComecaNoPrimeiroColcheteOuChave() throws Exception {
        assertEquals("{\"sucesso\":\"S\",\"l\":[1]}", resposta("Notice: aviso<br>{\"sucesso\":\"S\",\"l\":[1]}"));
        // The { inside the quoted value stays, since only the first bracket or brace counts.
        assertEquals("[{\"quemsomos\":\"a{b}\"}]", resposta("Notice: aviso [{\"quemsomos\":\"a{b}\"}]"));
        assertNull(resposta("Erro interno"));
    }
}
