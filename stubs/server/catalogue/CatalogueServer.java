// A working stand-in for the online music catalogue, which can't be had here: an HTTP server that
// answers /albums, /songs?q=TEXT, ?genre=NAME or ?album=ID by filtering catalogue.tsv.
package catalogue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class CatalogueServer {
    public static HttpServer start(int port) throws IOException {
        List<String> rows = Files.readAllLines(Paths.get("stubs/server/catalogue/catalogue.tsv"));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String[] param = (exchange.getRequestURI().getRawQuery() + "=").split("=", 3);
            String value = URLDecoder.decode(param[1], "UTF-8");
            String json = "";
            for (String line : rows.subList(1, rows.size())) {
                String[] row = line.split("\t");
                if (path.equals("/albums") && !json.contains("{\"id\":" + row[0] + ","))
                    json += ",{\"id\":" + row[0] + ",\"name\":\"" + row[1] + "\"}";
                if (path.equals("/songs") && (param[0].equals("q") && row[3].toLowerCase().contains(value.toLowerCase())
                        || param[0].equals("genre") && row[2].equals(value) || param[0].equals("album") && row[0].equals(value)))
                    json += ",{\"name\":\"" + row[3] + "\",\"url\":\"http://localhost:" + port + "/media/" + row[4] + "\"}";
            }
            byte[] body = ("[" + json.replaceFirst(",", "") + "]").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(8090);
    }
}
