/*
 * Working replacement of the coach's server, which can't be had here; compiled for the tests and
 * the start only. It answers the app's API (POST of a form to /admin/Api/<metodo>, JSON reply)
 * on 127.0.0.1 from what it keeps in memory: users, their tokens and exercises, the coach's
 * presentation and images. Files that the coach publishes are served by GET under /arquivos/.
 * The public methods below the handlers are the coach's side (what the admin panel sets).
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class Servidor {

    /** A client of the coach, with the exercises by id: {resposta_usuario, resposta_adm}. */
    public static class Usuario {
        public int id;
        public String email, senha, identificador, token;
        public boolean exibirTarefa;
        public final Map<Long, String[]> exercicios = new TreeMap<Long, String[]>();
    }

    private final HttpServer http;
    private final File pasta;
    private final Map<String, Usuario> usuarios = new LinkedHashMap<String, Usuario>();
    private String quemSou = "";
    private String imagemBackground = "";
    private String imagemApresentacao = "";

    /** Listens on 127.0.0.1 at that port (0 for a free one); published files go to pasta. */
    public Servidor(int porta, File pasta) throws IOException {
        this.pasta = pasta;
        pasta.mkdirs();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        http.createContext("/admin/Api/", this::api);
        http.createContext("/arquivos/", this::arquivo);
        http.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String getUrlBase() {
        return getUrl() + "admin/Api/";
    }

    public void parar() {
        http.stop(0);
    }

    private void api(HttpExchange troca) throws IOException {
        String metodo = troca.getRequestURI().getPath().substring("/admin/Api/".length());
        Map<String, String> p = lerFormulario(new String(lerTudo(troca), StandardCharsets.UTF_8));
        String resposta;
        try {
            synchronized (this) {
                resposta = responder(metodo, p);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (resposta == null) {
            troca.sendResponseHeaders(404, -1);
            troca.close();
            return;
        }
        enviar(troca, "application/json; charset=utf-8", resposta.getBytes(StandardCharsets.UTF_8));
    }

    private String responder(String metodo, Map<String, String> p) throws JSONException {
        String email = p.get("email");
        Usuario u = usuarios.get(email);
        JSONObject r = new JSONObject();
        switch (metodo) {
            case "CadastroUsuario":
                if (u != null) {
                    return r.put("sucesso", "N").put("mensagem", "Email já cadastrado!").toString();
                }
                u = cadastrar(p);
                return r.put("sucesso", "S").put("id", u.id).put("exercicios", new JSONArray()).toString();
            case "LoginUsuario":
                if (u == null && "GOG".equals(p.get("tipo"))) {
                    u = cadastrar(p);
                }
                if (autenticar(u, p) == null) {
                    return r.put("sucesso", "N").put("msg", "Email ou senha inválidos!").toString();
                }
                u.token = p.get("token");
                JSONArray exercicios = new JSONArray();
                for (Map.Entry<Long, String[]> e : u.exercicios.entrySet()) {
                    exercicios.put(new JSONObject().put("codigo", e.getKey())
                            .put("resposta_usuario", e.getValue()[0]).put("resposta_adm", e.getValue()[1]));
                }
                return r.put("sucesso", "S").put("id", u.id).put("exibir_tarefa", u.exibirTarefa ? 1 : 0)
                        .put("exercicios", exercicios).toString();
            case "EsqueciSenha":
                if (u == null) {
                    return r.put("sucesso", "N").put("mensagem", "Email não cadastrado!").toString();
                }
                return r.put("sucesso", "S").toString();
            case "AtualizarToken":
                if (autenticar(u, p) == null) {
                    return r.put("sucesso", "N").toString();
                }
                u.token = p.get("token");
                return r.put("sucesso", "S").toString();
            case "ObterExercicioPorCodigoTarefa": {
                JSONArray lista = new JSONArray();
                long id = Long.parseLong(p.get("id"));
                if (autenticar(u, p) != null && u.exercicios.containsKey(id)) {
                    String[] e = u.exercicios.get(id);
                    lista.put(new JSONObject().put("id", id).put("id_usuario", u.id).put("codigo", id)
                            .put("resposta_usuario", e[0]).put("resposta_adm", e[1]));
                }
                return lista.toString();
            }
            case "SincronizarExercicio": {
                if (autenticar(u, p) == null) {
                    return r.put("sucesso", "N").toString();
                }
                long id = Long.parseLong(p.get("id"));
                String[] antigo = u.exercicios.get(id);
                u.exercicios.put(id, new String[]{p.get("resposta_usuario"), antigo == null ? "" : antigo[1]});
                return r.put("sucesso", "S").toString();
            }
            case "ObterQuemSou":
                return new JSONArray().put(new JSONObject().put("quemsomos", quemSou)).toString();
            case "GetImages":
                return r.put("imagem_background", imagemBackground).put("imagem_apresentacao", imagemApresentacao).toString();
            default:
                return null;
        }
    }

    private Usuario cadastrar(Map<String, String> p) {
        Usuario u = new Usuario();
        u.id = usuarios.size() + 1;
        u.email = p.get("email");
        u.senha = p.get("senha");
        u.identificador = p.get("identificador");
        u.token = p.get("token");
        usuarios.put(u.email, u);
        return u;
    }

    /** The user when the credentials are right: its password, or for Google its id when sent. */
    private Usuario autenticar(Usuario u, Map<String, String> p) {
        if (u == null) {
            return null;
        }
        if ("GOG".equals(p.get("tipo"))) {
            String identificador = p.get("identificador");
            boolean ok = identificador == null || identificador.equals(u.identificador);
            return ok ? u : null;
        }
        return u.senha.equals(p.get("senha")) ? u : null;
    }

    private void arquivo(HttpExchange troca) throws IOException {
        lerTudo(troca);
        File f = new File(pasta, new File(troca.getRequestURI().getPath()).getName());
        if (!f.isFile()) {
            troca.sendResponseHeaders(404, -1);
            troca.close();
            return;
        }
        enviar(troca, "application/octet-stream", Files.readAllBytes(f.toPath()));
    }

    private static byte[] lerTudo(HttpExchange troca) throws IOException {
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = troca.getRequestBody().read(buf)) > 0) {
            saida.write(buf, 0, n);
        }
        return saida.toByteArray();
    }

    private static void enviar(HttpExchange troca, String tipo, byte[] corpo) throws IOException {
        troca.getResponseHeaders().set("Content-Type", tipo);
        troca.sendResponseHeaders(200, corpo.length);
        OutputStream out = troca.getResponseBody();
        out.write(corpo);
        out.close();
    }

    private static Map<String, String> lerFormulario(String corpo) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        for (String par : corpo.split("&")) {
            int i = par.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(par.substring(0, i), "UTF-8"), URLDecoder.decode(par.substring(i + 1), "UTF-8"));
            }
        }
        return p;
    }

    // The coach's side

    /** A user registered by the coach, as a sign-up with email and password would. */
    public synchronized Usuario cadastrar(String email, String senha) {
        Map<String, String> p = new HashMap<String, String>();
        p.put("email", email);
        p.put("senha", senha);
        p.put("identificador", "");
        return cadastrar(p);
    }

    public synchronized void definirQuemSou(String texto) {
        quemSou = texto;
    }

    /** Publishes a file under that name and gives its URL. */
    public String publicarArquivo(String nome, byte[] conteudo) throws IOException {
        Files.write(new File(pasta, nome).toPath(), conteudo);
        return getUrl() + "arquivos/" + nome;
    }

    public synchronized void definirImagens(String urlBackground, String urlApresentacao) {
        imagemBackground = urlBackground;
        imagemApresentacao = urlApresentacao;
    }

    public synchronized void definirExibirTarefa(String email, boolean exibir) {
        usuarios.get(email).exibirTarefa = exibir;
    }

    public synchronized void responderExercicio(String email, long id, String resposta) {
        String[] antigo = usuarios.get(email).exercicios.get(id);
        usuarios.get(email).exercicios.put(id, new String[]{antigo == null ? "" : antigo[0], resposta});
    }

    public synchronized Usuario usuario(String email) {
        return usuarios.get(email);
    }
}
