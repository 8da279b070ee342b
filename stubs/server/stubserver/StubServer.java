// Stand-in for the app's server and the transit operator's arrivals site (see README): not product code.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A stand-in for the app's server and for the transit operator's arrivals site, which can't be
 * had here. Loopback only. It does their work from a small data set that matches the bundled
 * database: it reads the INSERT lines of src/main/db/gynbus.sql and of the update it serves
 * (src/main/db/update-&lt;version&gt;.sql; the directory can be set with -Dstubserver.db=DIR).
 * Accounts, favourites and contact messages are kept in memory while it runs.
 */
public class StubServer {

    public static final ZoneId ZONE = ZoneId.of("America/Sao_Paulo");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final Transit transit;
    private final int dbVersion;
    private final String updateSql;

    /** Arrivals are computed from this clock. */
    public Clock clock = Clock.system(ZONE);
    /** The icon that load-config names for its routine's notice. */
    public String routineIcon = "ic_notification_success";

    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> tokens = new LinkedHashMap<>();
    private final List<JsonObject> contatos = new ArrayList<>();

    static class Account {
        int id;
        String name, email, password, facebookId, googleId;
        byte[] picture;
        int pictureVersion;
        /** Favourites of the account: codigoPonto, codigoLinha, customName. */
        final List<JsonObject> favoritos = new ArrayList<>();
    }

    private StubServer(int port) throws IOException {
        Path dir = Paths.get(System.getProperty("stubserver.db", "src/main/db"));
        Path update = null;
        int version = 0;
        try (java.util.stream.Stream<Path> files = Files.list(dir)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Matcher m = Pattern.compile("update-(\\d+)\\.sql").matcher(f.getFileName().toString());
                if (m.matches() && Integer.parseInt(m.group(1)) > version) {
                    version = Integer.parseInt(m.group(1));
                    update = f;
                }
            }
        }
        transit = new Transit(dir.resolve("gynbus.sql"), update);
        dbVersion = version;
        StringBuilder sql = new StringBuilder();
        for (String line : Files.readAllLines(update, StandardCharsets.UTF_8)) {
            if (!line.startsWith("--")) {
                sql.append(line).append('\n');
            }
        }
        updateSql = sql.toString();

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(s.url());
    }

    /** Thrown by a handler to answer an error. */
    static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Matcher m;
            if (path.startsWith("/clients")) {
                synchronized (this) {
                    clients(ex, method, path);
                }
            } else if (path.equals("/load-config")) {
                json(ex, 200, loadConfig(body(ex)));
            } else if (path.equals("/update-db")) {
                send(ex, 200, "application/zip", updateZip());
            } else if (path.equals("/contato")) {
                synchronized (this) {
                    json(ex, 200, contato(body(ex)));
                }
            } else if ((m = Pattern.compile("/texts/(licenca|desenvolvedor|sobre|about)(/[^/]*)?").matcher(path)).matches()) {
                send(ex, 200, "text/html; charset=utf-8", texts(m.group(1)).getBytes(StandardCharsets.UTF_8));
            } else if ((m = Pattern.compile("/operadora/previsao/(\\d+)").matcher(path)).matches()) {
                int ponto = Integer.parseInt(m.group(1));
                List<Transit.Previsao> p = transit.previsoes(ponto, now());
                send(ex, p == null ? 404 : 200, "text/html; charset=utf-8",
                        transit.previsaoPage(ponto, p).getBytes(StandardCharsets.UTF_8));
            } else if ((m = Pattern.compile("/pontos/horario/(\\d+)").matcher(path)).matches()) {
                json(ex, 200, horario(Integer.parseInt(m.group(1)), body(ex)));
            } else if ((m = Pattern.compile("/rotas/tabela([^/]+)").matcher(path)).matches()) {
                json(ex, 200, tabela(m.group(1)));
            } else if ((m = Pattern.compile("/rotas/trajeto([^/]+)/(ida|volta)").matcher(path)).matches()) {
                json(ex, 200, trajeto(m.group(1), m.group(2)));
            } else if (path.matches("/(has-sync-favorites|sync-favorites|add-favorite|remove-favorite)")) {
                synchronized (this) {
                    json(ex, 200, favoritos(path.substring(1), body(ex)));
                }
            } else {
                throw new HttpError(404, "Não encontrado: " + path);
            }
        } catch (HttpError e) {
            JsonObject o = new JsonObject();
            if (ex.getRequestURI().getPath().startsWith("/clients")) {
                // The accounts API answers errors in the form api.ApiResponseError reads.
                JsonObject error = new JsonObject();
                error.addProperty("code", String.valueOf(e.status));
                error.addProperty("message", e.getMessage());
                o.add("error", error);
            } else {
                o.addProperty("status", "error");
                o.addProperty("message", e.getMessage());
            }
            json(ex, e.status, o);
        } catch (RuntimeException e) {
            e.printStackTrace();
            JsonObject o = new JsonObject();
            o.addProperty("status", "error");
            o.addProperty("message", "Requisição inválida: " + e);
            json(ex, 400, o);
        } finally {
            ex.close();
        }
    }

    private ZonedDateTime now() {
        return ZonedDateTime.now(clock).withZoneSameInstant(ZONE);
    }

    // App configuration and data updates

    private JsonObject loadConfig(JsonObject request) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("currentDbVersion", dbVersion);
        o.addProperty("urlHorarios", url() + "/operadora/previsao/%d");
        o.addProperty("widgetAutoUpdateHabilitado", true);

        JsonObject dialog = new JsonObject();
        dialog.addProperty("id", 1);
        dialog.addProperty("message", "Bem-vindo! Consulte a previsão de chegada dos ônibus nos pontos de Goiânia "
                + "e guarde seus pontos favoritos.");
        dialog.addProperty("leftButton", "Fechar");
        dialog.addProperty("rightButton", "Saiba mais");
        dialog.addProperty("leftAction", "");
        dialog.addProperty("rightAction", url() + "/texts/sobre/1");
        dialog.addProperty("hideLogo", false);
        o.add("dialogConfig", dialog);

        JsonArray routines = new JsonArray();
        JsonObject what = new JsonObject();
        what.add("color", object("color", "#FF2E7D32"));
        what.add("icon", object("type", "drawable", "name", routineIcon));
        what.add("message", object("message",
                "Novidade: no mapa, veja os pontos perto de você e o trajeto de cada linha."));
        what.add("action", object("type", "close", "action", ""));
        JsonObject routine = new JsonObject();
        routine.addProperty("name", "novidade_mapa");
        JsonArray where = new JsonArray();
        where.add("InicioActivity");
        routine.add("where", where);
        routine.add("what", what);
        routine.addProperty("type", 31);
        routine.addProperty("persist", 22);
        routine.addProperty("interval", 86400);
        routines.add(routine);
        o.add("routines", routines);
        o.addProperty("message", "");
        return o;
    }

    private static JsonObject object(String... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    /** The update as a zip with one entry, update.sql, whose statements end with ';'. */
    private byte[] updateZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("update.sql"));
            zip.write(updateSql.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private JsonObject contato(JsonObject c) {
        for (String field : new String[]{"nome", "email", "mensagem", "assunto"}) {
            if (text(c, field).trim().isEmpty()) {
                throw new HttpError(400, "Campo obrigatório: " + field);
            }
        }
        if (!text(c, "email").contains("@")) {
            throw new HttpError(400, "E-mail inválido");
        }
        contatos.add(c);
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("message", "Mensagem recebida. Obrigado pelo contato!");
        return o;
    }

    private String texts(String name) {
        String title, body;
        switch (name) {
            case "licenca":
                title = "Licença de uso";
                body = "<p>Este aplicativo é oferecido gratuitamente, no estado em que se encontra. Os horários são "
                        + "previsões e podem variar conforme o trânsito.</p>";
                break;
            case "desenvolvedor":
                title = "Desenvolvedor";
                body = "<p>Aplicativo desenvolvido por uma pequena equipe de Goiânia. Sugestões são bem-vindas pela "
                        + "tela de Contato.</p>";
                break;
            case "about":
                title = "About";
                body = "<p>Bus arrival times, timetables and routes for Goiânia.</p>";
                break;
            default:
                title = "Sobre";
                body = "<p>Horários, tabelas e trajetos dos ônibus de Goiânia, com " + transit.linhas.size()
                        + " linhas e " + transit.pontos.size() + " pontos.</p>";
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + body + "</body></html>";
    }

    // Arrivals, timetables and routes

    /** Reads the operator's page passed back in raw_request and answers its arrivals as JSON. */
    private JsonObject horario(int codigoPonto, JsonObject request) {
        if (!transit.pontos.containsKey(codigoPonto)) {
            throw new HttpError(404, "Ponto não encontrado");
        }
        JsonElement raw = request.get("raw_request");
        List<Transit.Previsao> previsoes = Transit.parsePage(
                raw != null && raw.isJsonPrimitive() ? raw.getAsString() : null);
        if (previsoes == null) {
            throw new HttpError(502, "Sem resposta do serviço de horários");
        }
        JsonArray horarios = new JsonArray();
        for (Transit.Previsao p : previsoes) {
            JsonObject h = new JsonObject();
            h.addProperty("linha", p.linha);
            h.addProperty("destino", p.destino);
            h.addProperty("origemInformacao", p.origem);
            h.add("horario", GSON.toJsonTree(new int[]{p.proximo, p.seguinte}));
            horarios.add(h);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("ponto", codigoPonto);
        o.add("horarios", horarios);
        return o;
    }

    private Transit.Linha linha(String codigo) {
        Transit.Linha l = transit.linhas.get(codigo);
        if (l == null) {
            throw new HttpError(404, "Linha não encontrada");
        }
        return l;
    }

    /** The departures from the first stop for each kind of day, grouped by hour ("05h": "00 15 30 45"). */
    private JsonObject tabela(String codigo) {
        Transit.Linha l = linha(codigo);
        JsonObject tabela = new JsonObject();
        for (int day = 0; day < 3; day++) {
            Map<String, String> hours = new LinkedHashMap<>();
            for (int dep : Transit.departures(codigo, day)) {
                String hour = String.format("%02dh", dep / 60);
                String minute = String.format("%02d", dep % 60);
                hours.merge(hour, minute, (a, b) -> a + " " + b);
            }
            tabela.add(Transit.DAY_NAMES[day], GSON.toJsonTree(hours));
        }
        Transit.Ponto first = l.pontos.get(0);
        JsonObject o = new JsonObject();
        o.addProperty("linha", l.codigo);
        o.add("tabela", tabela);
        o.addProperty("text", "<b>" + Transit.html(l.codigo + " - " + l.nome) + "</b><br>Saídas do ponto "
                + first.codigo + " - " + Transit.html(first.endereco) + ". Nos pontos seguintes, some cerca de "
                + Transit.MINUTES_BETWEEN_STOPS + " minutos por ponto.");
        return o;
    }

    /** The stops of the line in travel order (ida) or in reverse (volta). */
    private JsonObject trajeto(String codigo, String sentido) {
        Transit.Linha l = linha(codigo);
        List<Transit.Ponto> pontos = new ArrayList<>(l.pontos);
        if (sentido.equals("volta")) {
            java.util.Collections.reverse(pontos);
        }
        JsonArray coordenadas = new JsonArray();
        for (Transit.Ponto p : pontos) {
            JsonObject c = new JsonObject();
            c.addProperty("latitude", p.latitude);
            c.addProperty("longitude", p.longitude);
            coordenadas.add(c);
        }
        JsonObject o = new JsonObject();
        o.addProperty("linha", l.codigo);
        o.addProperty("sentido", sentido);
        o.add("coordenadas", coordenadas);
        return o;
    }

    // Favourites of an account, found by user_email

    private JsonObject favoritos(String action, JsonObject request) {
        Account a = null;
        for (Account x : accounts) {
            if (x.email.equalsIgnoreCase(text(request, "user_email"))) {
                a = x;
            }
        }
        if (a == null) {
            throw new HttpError(404, "Usuário não encontrado");
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        List<JsonObject> local = new ArrayList<>();
        if (request.has("local_favs")) {
            for (JsonElement e : request.getAsJsonArray("local_favs")) {
                local.add(favorito(e.getAsJsonObject()));
            }
        }
        switch (action) {
            case "has-sync-favorites": {
                // There is something to merge when either side holds a favourite the other lacks.
                boolean differs = false;
                for (JsonObject f : a.favoritos) {
                    differs |= find(local, f) == null;
                }
                for (JsonObject f : local) {
                    differs |= find(a.favoritos, f) == null;
                }
                o.addProperty("syncronize", differs);
                break;
            }
            case "sync-favorites": {
                // The device gets the favourites it lacks; the account keeps the device's ones.
                JsonArray missing = new JsonArray();
                for (JsonObject f : a.favoritos) {
                    if (find(local, f) == null) {
                        missing.add(f);
                    }
                }
                for (JsonObject f : local) {
                    if (find(a.favoritos, f) == null) {
                        a.favoritos.add(f);
                    }
                }
                o.add("favoritos", missing);
                break;
            }
            case "add-favorite": {
                JsonObject f = favorito(request.getAsJsonObject("favorito"));
                JsonObject old = find(a.favoritos, f);
                if (old != null) {
                    old.add("customName", f.get("customName"));
                } else {
                    a.favoritos.add(f);
                }
                break;
            }
            default: // remove-favorite
                a.favoritos.remove(find(a.favoritos, favorito(request.getAsJsonObject("favorito"))));
        }
        return o;
    }

    private static JsonObject favorito(JsonObject in) {
        JsonObject f = new JsonObject();
        f.addProperty("codigoPonto", in.get("codigoPonto").getAsInt());
        f.addProperty("codigoLinha", in.get("codigoLinha").getAsString());
        f.addProperty("customName", text(in, "customName"));
        return f;
    }

    private static JsonObject find(List<JsonObject> list, JsonObject f) {
        for (JsonObject x : list) {
            if (x.get("codigoPonto").equals(f.get("codigoPonto")) && x.get("codigoLinha").equals(f.get("codigoLinha"))) {
                return x;
            }
        }
        return null;
    }

    // Accounts: /clients...

    private void clients(HttpExchange ex, String method, String path) throws IOException {
        Matcher m;
        if (path.equals("/clients") && method.equals("POST")) {
            JsonObject u = body(ex);
            String email = text(u, "email").trim();
            if (text(u, "name").trim().isEmpty() || email.isEmpty() || text(u, "password").isEmpty()) {
                throw new HttpError(422, "Informe nome, e-mail e senha");
            }
            if (!email.contains("@")) {
                throw new HttpError(422, "E-mail inválido");
            }
            if (byEmail(email) != null) {
                throw new HttpError(409, "Este e-mail já está cadastrado");
            }
            Account a = newAccount(text(u, "name").trim(), email);
            a.password = text(u, "password");
            userResponse(ex, a, login(a));
        } else if (path.equals("/clients/login") && method.equals("POST")) {
            JsonObject f = body(ex);
            Account a = byEmail(text(f, "email").trim());
            if (a == null || a.password == null || !a.password.equals(text(f, "password"))) {
                throw new HttpError(422, "E-mail ou senha inválidos");
            }
            userResponse(ex, a, login(a));
        } else if ((m = Pattern.compile("/clients/social-login/(facebook|google)").matcher(path)).matches()
                && method.equals("POST")) {
            // The provider's token names the provider's account; its first sign-in opens an account here.
            String token = text(body(ex), "access_token");
            if (token.isEmpty()) {
                throw new HttpError(422, "Token de acesso ausente");
            }
            boolean google = m.group(1).equals("google");
            Account a = null;
            for (Account x : accounts) {
                if (token.equals(google ? x.googleId : x.facebookId)) {
                    a = x;
                }
            }
            if (a == null) {
                a = newAccount("Usuário " + (google ? "Google" : "Facebook"), token + "@" + m.group(1) + ".example");
                if (google) a.googleId = token; else a.facebookId = token;
            }
            userResponse(ex, a, login(a));
        } else if ((m = Pattern.compile("/clients/(\\d+)/partial").matcher(path)).matches() && method.equals("PUT")) {
            Account a = caller(ex, m.group(1));
            JsonObject u = body(ex);
            String email = text(u, "email").trim();
            if (!email.isEmpty()) {
                Account other = byEmail(email);
                if (other != null && other != a) {
                    throw new HttpError(409, "Este e-mail já está cadastrado");
                }
                if (!email.contains("@")) {
                    throw new HttpError(422, "E-mail inválido");
                }
                a.email = email;
            }
            if (!text(u, "name").trim().isEmpty()) a.name = text(u, "name").trim();
            if (!text(u, "password").isEmpty()) a.password = text(u, "password");
            userResponse(ex, a, null);
        } else if ((m = Pattern.compile("/clients/(\\d+)/picture").matcher(path)).matches()
                && (method.equals("POST") || method.equals("DELETE"))) {
            Account a = caller(ex, m.group(1));
            if (method.equals("POST")) {
                byte[] file = multipartFile(ex, readAll(ex));
                if (file == null || file.length == 0) {
                    throw new HttpError(422, "Envie a imagem no campo file");
                }
                a.picture = file;
                a.pictureVersion++;
            } else {
                a.picture = null;
            }
            userResponse(ex, a, null);
        } else if ((m = Pattern.compile("/clients/(\\d+)/picture\\.jpg").matcher(path)).matches()
                && method.equals("GET")) {
            Account a = byId(Integer.parseInt(m.group(1)));
            if (a == null || a.picture == null) {
                throw new HttpError(404, "Sem foto");
            }
            send(ex, 200, "image/jpeg", a.picture);
        } else {
            throw new HttpError(404, "Não encontrado: " + method + " " + path);
        }
    }

    private Account newAccount(String name, String email) {
        Account a = new Account();
        a.id = accounts.size() + 1;
        a.name = name;
        a.email = email;
        accounts.add(a);
        return a;
    }

    private String login(Account a) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, a);
        return token;
    }

    private Account byEmail(String email) {
        for (Account a : accounts) {
            if (a.email.equalsIgnoreCase(email)) {
                return a;
            }
        }
        return null;
    }

    private Account byId(int id) {
        return id >= 1 && id <= accounts.size() ? accounts.get(id - 1) : null;
    }

    /** The account of the "Authorization: Bearer: token" header, which must be the one in the path. */
    private Account caller(HttpExchange ex, String id) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        Account a = header == null ? null : tokens.get(header.replaceFirst("^Bearer:?\\s*", "").trim());
        if (a == null) {
            throw new HttpError(401, "Faça o login novamente");
        }
        if (a.id != Integer.parseInt(id)) {
            throw new HttpError(403, "Sem permissão para alterar outro usuário");
        }
        return a;
    }

    /** {"data": user, "meta": {"token": ...}} (api.ApiResponse); meta only when a session starts. */
    private void userResponse(HttpExchange ex, Account a, String token) throws IOException {
        JsonObject u = new JsonObject();
        u.addProperty("id", a.id);
        u.addProperty("name", a.name);
        u.addProperty("email", a.email);
        u.addProperty("picture", a.picture == null ? null
                : url() + "/clients/" + a.id + "/picture.jpg?v=" + a.pictureVersion);
        u.addProperty("facebook_id", a.facebookId);
        u.addProperty("google_id", a.googleId);
        u.addProperty("verified", true);
        u.addProperty("locale", "pt_BR");
        u.addProperty("acceptTerms", true);
        JsonObject o = new JsonObject();
        o.add("data", u);
        if (token != null) {
            JsonObject meta = new JsonObject();
            meta.addProperty("token", token);
            o.add("meta", meta);
        }
        json(ex, 200, o);
    }

    // HTTP helpers

    private static byte[] readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A JSON object body, or the fields of a form-encoded body or query string. */
    private static JsonObject body(HttpExchange ex) throws IOException {
        String s = new String(readAll(ex), StandardCharsets.UTF_8).trim();
        if (s.startsWith("{")) {
            return new JsonParser().parse(s).getAsJsonObject();
        }
        if (s.isEmpty() && ex.getRequestURI().getRawQuery() != null) {
            s = ex.getRequestURI().getRawQuery();
        }
        JsonObject o = new JsonObject();
        for (String pair : s.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                o.addProperty(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return o;
    }

    /** The content of the multipart part named "file". */
    private static byte[] multipartFile(HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!b.find()) {
            return null;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(b.group(1)))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd > 0 && part.substring(0, headerEnd).matches("(?s).*name=\"file\".*")) {
                String content = part.substring(headerEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static void json(HttpExchange ex, int status, JsonObject o) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
