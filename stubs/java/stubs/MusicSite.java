// Stand-in for the music site that MainActivity searches, an outside server that can't be had
// here. A small HTTP server on 127.0.0.1 answers <base><query>/page/<n>/ with the list markup
// that MainActivity.getBroadcast parses, from a catalogue file (author, title and m:ss, tab
// separated, one track a line): the tracks whose title or author holds the query, ignoring case,
// ten to a page, an empty list past the last page. Sound and download addresses point back here.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MusicSite {

    public static final int PAGE_SIZE = 10;
    private static final Pattern SEARCH = Pattern.compile("/search/(.+)/page/(\\d+)/");

    private final List<String[]> tracks = new ArrayList<>();
    private final HttpServer server;

    public MusicSite(Path catalogue) throws IOException {
        for (String line : Files.readAllLines(catalogue, StandardCharsets.UTF_8)) {
            String[] track = line.split("\t");
            if (track.length == 3) tracks.add(track);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Only /search/ is served, so the sound and download addresses in the list get no audio
        // from this server, while on the real site those addresses lead to the tracks themselves.
        server.createContext("/search/", this::search);
        server.start();
    }

    private String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The value for Constants.BroadcastBaseUrl. */
    public String baseUrl() {
        return address() + "/search/";
    }

    /** Each sound address with its length in milliseconds, from its m:ss. */
    public Map<String, Integer> soundDurations() {
        Map<String, Integer> durations = new LinkedHashMap<>();
        for (int i = 0; i < tracks.size(); i++) {
            String[] time = tracks.get(i)[2].split(":");
            durations.put(address() + "/sound/" + i + ".mp3",
                    (Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1])) * 1000);
        }
        return durations;
    }

    public void stop() {
        server.stop(0);
    }

    private void search(HttpExchange exchange) throws IOException {
        Matcher request = SEARCH.matcher(exchange.getRequestURI().getRawPath());
        if (!request.matches()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String query = URLDecoder.decode(request.group(1), "UTF-8").toLowerCase(Locale.ROOT);
        int first = (Integer.parseInt(request.group(2)) - 1) * PAGE_SIZE;
        StringBuilder page = new StringBuilder("<html><body><ul class=\"cplayer-sound-list\">\n");
        int found = 0;
        for (int i = 0; i < tracks.size() && found < first + PAGE_SIZE; i++) {
            String[] track = tracks.get(i);
            if (!track[0].toLowerCase(Locale.ROOT).contains(query)
                    && !track[1].toLowerCase(Locale.ROOT).contains(query)) continue;
            if (found++ < first) continue;
            page.append("<li class=\"cplayer-sound-item\" data-sound-url=\"").append(address())
                    .append("/sound/").append(i).append(".mp3\" data-download-url=\"").append(address())
                    .append("/download/").append(i).append(".mp3\">")
                    .append("<span class=\"cplayer-data-sound-author\">").append(escape(track[0]))
                    .append("</span><span class=\"cplayer-data-sound-title\">").append(escape(track[1]))
                    .append("</span><span class=\"cplayer-data-sound-time\">").append(track[2])
                    .append("</span></li>\n");
        }
        byte[] body = page.append("</ul></body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
