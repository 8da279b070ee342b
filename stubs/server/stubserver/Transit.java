// Part of the stand-in server (see StubServer): the sample transit data it serves.
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stub server: the transit data set (lines, stops and the stops of each line in
 * order), read from the INSERT lines of the app's database source src/main/db/gynbus.sql and of the
 * update it serves, plus the timetable of each line and the arrivals computed from it.
 */
public class Transit {

    /** Minutes a bus takes from one stop of a line to the next. */
    static final int MINUTES_BETWEEN_STOPS = 3;

    /** First and last departure (minute of day) and the interval on weekdays, Saturdays, Sundays. */
    private static final Map<String, int[]> TIMETABLES = new LinkedHashMap<>();
    static {
        TIMETABLES.put("001", new int[]{5 * 60, 23 * 60, 15, 20, 30});
        TIMETABLES.put("002", new int[]{5 * 60 + 30, 22 * 60 + 30, 20, 30, 40});
        TIMETABLES.put("003", new int[]{6 * 60, 22 * 60, 30, 40, 60});
        TIMETABLES.put("004", new int[]{5 * 60, 23 * 60 + 30, 12, 20, 30});
        TIMETABLES.put("005", new int[]{6 * 60, 21 * 60, 25, 35, 50});
    }
    private static final int[] DEFAULT_TIMETABLE = {6 * 60, 22 * 60, 30, 45, 60};
    static final String[] DAY_NAMES = {"Dias úteis", "Sábados", "Domingos e feriados"};

    public static class Ponto {
        public int codigo;
        public String endereco, bairro, pontoReferencia;
        public double latitude, longitude;
    }

    public static class Linha {
        public String codigo, nome;
        public final List<Ponto> pontos = new ArrayList<>();
    }

    final Map<String, Linha> linhas = new LinkedHashMap<>();
    final Map<Integer, Ponto> pontos = new LinkedHashMap<>();

    /** Reads every INSERT line of the given SQL files, in order. */
    public Transit(Path... sqlFiles) throws IOException {
        List<String[]> pontosLinhas = new ArrayList<>();
        for (Path file : sqlFiles) {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                Matcher m = INSERT.matcher(line.trim());
                if (!m.matches()) {
                    continue;
                }
                Map<String, String> row = new LinkedHashMap<>();
                String[] columns = m.group(2).split(",");
                List<String> values = values(m.group(3));
                for (int i = 0; i < columns.length; i++) {
                    row.put(columns[i].trim(), values.get(i));
                }
                switch (m.group(1)) {
                    case "linhas":
                        Linha l = new Linha();
                        l.codigo = row.get("codigo");
                        l.nome = row.get("nome");
                        linhas.put(l.codigo, l);
                        break;
                    case "pontos":
                        Ponto p = new Ponto();
                        p.codigo = Integer.parseInt(row.get("codigoPonto"));
                        p.endereco = row.get("endereco");
                        p.bairro = row.get("bairro");
                        p.pontoReferencia = row.get("pontoReferencia");
                        p.latitude = Double.parseDouble(row.get("latitude"));
                        p.longitude = Double.parseDouble(row.get("longitude"));
                        pontos.put(p.codigo, p);
                        break;
                    case "pontoslinhas":
                        pontosLinhas.add(new String[]{row.get("codigoLinha"), row.get("codigoPonto")});
                        break;
                    default:
                }
            }
        }
        for (String[] pl : pontosLinhas) {
            linhas.get(pl[0]).pontos.add(pontos.get(Integer.parseInt(pl[1])));
        }
    }

    private static final Pattern INSERT = Pattern.compile(
            "INSERT (?:OR REPLACE )?INTO (\\w+) \\(([^)]*)\\) VALUES \\((.*)\\);");

    /** Splits a VALUES list: numbers and 'quoted' texts ('' inside a text is one quote). */
    private static List<String> values(String s) {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == ' ' || c == ',') {
                i++;
            } else if (c == '\'') {
                StringBuilder b = new StringBuilder();
                i++;
                while (true) {
                    if (s.charAt(i) == '\'') {
                        if (i + 1 < s.length() && s.charAt(i + 1) == '\'') {
                            b.append('\'');
                            i += 2;
                            continue;
                        }
                        i++;
                        break;
                    }
                    b.append(s.charAt(i++));
                }
                out.add(b.toString());
            } else {
                int end = s.indexOf(',', i);
                if (end < 0) end = s.length();
                String v = s.substring(i, end).trim();
                out.add(v.equalsIgnoreCase("NULL") ? null : v);
                i = end;
            }
        }
        return out;
    }

    static int[] timetable(String codigoLinha) {
        return TIMETABLES.getOrDefault(codigoLinha, DEFAULT_TIMETABLE);
    }

    /** 0 weekdays, 1 Saturday, 2 Sunday. */
    static int dayType(LocalDate date) {
        DayOfWeek d = date.getDayOfWeek();
        return d == DayOfWeek.SATURDAY ? 1 : d == DayOfWeek.SUNDAY ? 2 : 0;
    }

    /** Departures from the first stop on that kind of day, as minutes of the day. */
    static List<Integer> departures(String codigoLinha, int dayType) {
        int[] t = timetable(codigoLinha);
        List<Integer> out = new ArrayList<>();
        for (int m = t[0]; m <= t[1]; m += t[2 + dayType]) {
            out.add(m);
        }
        return out;
    }

    /** One arrival forecast of a line at a stop. */
    public static class Previsao {
        public String linha, destino, origem;
        public int proximo, seguinte;
    }

    /**
     * The next two buses of each line serving the stop, from now: a bus reaches the stop at its
     * departure plus MINUTES_BETWEEN_STOPS for each stop before it. A bus already out of its first
     * stop is tracked ("Tempo Real"); one not yet out is a timetable forecast ("Tabela Horária").
     * Returns null for an unknown stop.
     */
    public List<Previsao> previsoes(int codigoPonto, ZonedDateTime now) {
        Ponto ponto = pontos.get(codigoPonto);
        if (ponto == null) {
            return null;
        }
        List<Previsao> out = new ArrayList<>();
        for (Linha l : linhas.values()) {
            int index = l.pontos.indexOf(ponto);
            if (index < 0 || index == l.pontos.size() - 1) {
                // A line ends at its last stop, so it has no bus to board there.
                continue;
            }
            LocalDateTime nowLocal = now.toLocalDateTime();
            List<LocalDateTime[]> next = new ArrayList<>();
            for (int day = -1; day <= 1 && next.size() < 2; day++) {
                LocalDate date = nowLocal.toLocalDate().plusDays(day);
                for (int dep : departures(l.codigo, dayType(date))) {
                    LocalDateTime departure = date.atStartOfDay().plusMinutes(dep);
                    LocalDateTime arrival = departure.plusMinutes((long) index * MINUTES_BETWEEN_STOPS);
                    if (!arrival.isBefore(nowLocal) && next.size() < 2) {
                        next.add(new LocalDateTime[]{departure, arrival});
                    }
                }
            }
            Previsao p = new Previsao();
            p.linha = l.codigo;
            p.destino = l.pontos.get(l.pontos.size() - 1).endereco;
            p.proximo = minutesUntil(nowLocal, next.get(0)[1]);
            p.seguinte = minutesUntil(nowLocal, next.get(1)[1]);
            p.origem = next.get(0)[0].isAfter(nowLocal) ? "Tabela Horária" : "Tempo Real";
            out.add(p);
        }
        return out;
    }

    private static int minutesUntil(LocalDateTime now, LocalDateTime then) {
        return (int) java.time.Duration.between(now, then).toMinutes();
    }

    // The transit operator's arrivals page, and reading it back.

    public String previsaoPage(int codigoPonto, List<Previsao> previsoes) {
        StringBuilder b = new StringBuilder();
        b.append("<html><head><meta charset=\"utf-8\"><title>Previsão de chegada</title></head><body>\n");
        Ponto p = pontos.get(codigoPonto);
        if (previsoes == null) {
            b.append("<h1>Ponto ").append(codigoPonto).append("</h1>\n<p>Ponto não encontrado.</p>\n");
        } else {
            b.append("<h1>Ponto ").append(codigoPonto).append("</h1>\n<p>")
                    .append(html(p.endereco)).append(" - ").append(html(p.bairro)).append("</p>\n");
            b.append("<table class=\"previsoes\">\n<tr><th>Linha</th><th>Destino</th><th>Próximo (min)</th>"
                    + "<th>Seguinte (min)</th><th>Informação</th></tr>\n");
            for (Previsao v : previsoes) {
                b.append("<tr class=\"previsao\"><td class=\"linha\">").append(html(v.linha))
                        .append("</td><td class=\"destino\">").append(html(v.destino))
                        .append("</td><td class=\"proximo\">").append(v.proximo)
                        .append("</td><td class=\"seguinte\">").append(v.seguinte)
                        .append("</td><td class=\"origem\">").append(html(v.origem))
                        .append("</td></tr>\n");
            }
            b.append("</table>\n");
        }
        return b.append("</body></html>\n").toString();
    }

    private static final Pattern ROW = Pattern.compile("<tr class=\"previsao\">(.*?)</tr>");
    private static final Pattern CELL = Pattern.compile("<td class=\"(\\w+)\">(.*?)</td>");

    /** Reads the rows of an arrivals page; null when the text is no arrivals page. */
    public static List<Previsao> parsePage(String page) {
        if (page == null || !page.contains("<h1>Ponto ")) {
            return null;
        }
        List<Previsao> out = new ArrayList<>();
        Matcher row = ROW.matcher(page);
        while (row.find()) {
            Map<String, String> cells = new LinkedHashMap<>();
            Matcher cell = CELL.matcher(row.group(1));
            while (cell.find()) {
                cells.put(cell.group(1), unhtml(cell.group(2)));
            }
            Previsao v = new Previsao();
            v.linha = cells.get("linha");
            v.destino = cells.get("destino");
            v.proximo = Integer.parseInt(cells.get("proximo"));
            v.seguinte = Integer.parseInt(cells.get("seguinte"));
            v.origem = cells.get("origem");
            out.add(v);
        }
        return out;
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String unhtml(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
