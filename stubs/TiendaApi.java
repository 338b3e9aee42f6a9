// Stand-in for the shop's PHP API (the scripts under URL_API), which can't be had here. It answers the
// four scripts the app calls from the products in stubs/productos.csv (id,nombre,precio,stock,categoria),
// keeping sales and stock changes in memory while it runs. Alone: java stubs/TiendaApi.java PORT
package stubs;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.function.Predicate;
import static java.nio.charset.StandardCharsets.UTF_8;

public class TiendaApi {
    static final String[] CAMPOS = {"id_producto", "nombre", "precio", "stock", "categoria"};
    final Map<String, String[]> productos = new LinkedHashMap<>();
    int ventas;
    double ingresos;

    public static HttpServer iniciar(int puerto) throws IOException {
        TiendaApi api = new TiendaApi();
        for (String linea : Files.readAllLines(Path.of("stubs/productos.csv"), UTF_8)) {
            String[] p = linea.split(",");
            api.productos.put(p[0], p);
        }
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        servidor.createContext("/", ex -> {
            Map<String, String> q = campos(ex.getRequestURI().getRawQuery());
            q.putAll(campos(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
            String respuesta = api.responder(ex.getRequestURI().getPath().replaceAll(".*/", ""), q);
            if (respuesta == null) { ex.sendResponseHeaders(404, -1); ex.close(); return; }
            byte[] r = respuesta.getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, r.length);
            ex.getResponseBody().write(r);
            ex.close();
        });
        servidor.start();
        return servidor;
    }

    String responder(String script, Map<String, String> q) {
        switch (script) {
            case "consultar_producto.php": return lista(p -> p[0].equals(q.get("id_producto")));
            case "listar_productos.php": return lista(p -> p[4].equals(q.get("categoria")));
            case "reporte_ventas.php": return String.format(Locale.ROOT, "[{\"ventas\":\"%d\",\"ingresos\":\"%.2f\"}]", ventas, ingresos);
            case "guardar_venta.php":
                String[] p = productos.get(q.get("id_producto"));
                int cantidad = entero(q.get("cantidad"));
                if (p == null || cantidad <= 0 || cantidad > entero(p[3])) return "{\"resultado\":\"0\"}";
                p[3] = String.valueOf(entero(p[3]) - cantidad);
                ventas++;
                ingresos += Double.parseDouble(q.get("total"));
                return "{\"resultado\":\"1\"}";
            default: return null;
        }
    }

    String lista(Predicate<String[]> filtro) {
        StringJoiner json = new StringJoiner(",", "[", "]");
        for (String[] p : productos.values()) {
            if (!filtro.test(p)) continue;
            StringJoiner o = new StringJoiner(",", "{", "}");
            for (int i = 0; i < CAMPOS.length; i++) o.add("\"" + CAMPOS[i] + "\":\"" + p[i] + "\"");
            json.add(o.toString());
        }
        return json.toString();
    }

    static int entero(String s) {
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { return 0; }
    }

    static Map<String, String> campos(String texto) {
        Map<String, String> m = new HashMap<>();
        if (texto != null && !texto.isEmpty()) for (String par : texto.split("&")) {
            String[] kv = par.split("=", 2);
            m.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return m;
    }

    public static void main(String[] args) throws IOException {
        iniciar(Integer.parseInt(args[0]));
    }
}
