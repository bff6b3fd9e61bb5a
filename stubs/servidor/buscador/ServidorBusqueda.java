// Stand-in for the image search site that online.java reads (no machine here reaches it): a small
// HTTP server on loopback, written from what online.java parses, not from the real site.
//
// The app keeps its URL and reaches this server through the JVM's proxy settings
// (http.proxyHost=127.0.0.1, http.proxyPort=PORT). Start it with
//     java stubs/servidor/buscador/ServidorBusqueda.java 8080
//
// /images/search?q=..&first=..&count=.. answers a page with the items at positions first to
// first+count, both included (the app pages by count+1), up to the query's total: 20 pictures for
// each letter of a query made of letters and spaces, none for any other query. Each item links
// back to this server (through the Host the request named): /foto (the full picture) and /miniatura
// (its thumbnail), plain JPEGs whose colour comes from the query and the position, and whose size
// from the position.
package buscador;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class ServidorBusqueda
{
	public final HttpServer servidor;
	/** Peticiones atendidas. */
	public final AtomicInteger peticiones = new AtomicInteger();

	public ServidorBusqueda (int puerto) throws IOException
	{
		servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
		servidor.createContext("/", this::Atiende);
		servidor.start();
	}

	public int puerto ()
	{
		return servidor.getAddress().getPort();
	}

	public static int Total (String consulta)
	{
		// Unlike a real search, the count rests only on the query's letters: "gato azul" has 8, so
		// 160 results, while "gato2" gets none.
		return consulta.matches("[\\p{L} ]*") ? 20 * consulta.replace(" ", "").length() : 0;
	}

	/** Color de la imagen n de la consulta. */
	public static Color ColorDe (String consulta, int n)
	{
		return new Color((consulta + "#" + n).hashCode() & 0xFFFFFF);
	}

	/** Lado de la imagen n: las fotos son mayores que sus miniaturas. */
	public static int LadoDe (int n, boolean foto)
	{
		return (foto ? 300 : 60) + n % 10 * 4;
	}

	private void Atiende (HttpExchange peticion) throws IOException
	{
		peticiones.incrementAndGet();
		Map<String, String> parametros = new HashMap<String, String>();
		String query = peticion.getRequestURI().getRawQuery();
		for (String par : query == null ? new String[0] : query.split("&"))
		{
			String[] partes = par.split("=", 2);
			parametros.put(partes[0], partes.length > 1 ? URLDecoder.decode(partes[1], "UTF-8") : "");
		}
		String consulta = parametros.getOrDefault("q", "");
		String ruta = peticion.getRequestURI().getPath();
		byte[] cuerpo;
		String tipo = "image/jpeg";
		if (ruta.equals("/images/search"))
		{
			String base = "http://" + peticion.getRequestHeaders().getFirst("Host");
			String q = consulta.replace(" ", "%20");
			int first = Integer.parseInt(parametros.getOrDefault("first", "1"));
			int ultimo = Math.min(first + Integer.parseInt(parametros.getOrDefault("count", "30")), Total(consulta));
			StringBuilder pagina = new StringBuilder("<html><body><div id=\"resultados\">\n");
			for (int n = first; n <= ultimo; n++)
			{
				pagina.append("<a class=\"item\" href=").append(base).append("/foto?q=").append(q).append("&n=").append(n)
						.append(" h=\"ID=").append(n).append("\"><img src=\"").append(base).append("/miniatura?q=")
						.append(q).append("&n=").append(n).append("\"></a>\n");
			}
			cuerpo = pagina.append("</div></body></html>\n").toString().getBytes("UTF-8");
			tipo = "text/html; charset=utf-8";
		}
		else if (ruta.equals("/foto") || ruta.equals("/miniatura"))
		{
			int n = Integer.parseInt(parametros.get("n"));
			// Every picture is a square: 300 to 336 pixels wide, and thumbnails 60 to 96 (n=13
			// gives 312 and 72), whereas a real search returns photos of any shape.
			int lado = LadoDe(n, ruta.equals("/foto"));
			BufferedImage imagen = new BufferedImage(lado, lado, BufferedImage.TYPE_INT_RGB);
			// Every pixel gets the same colour, so each picture is one flat block of colour,
			// unlike the photos a real search returns.
			for (int x = 0; x < lado; x++)
				for (int y = 0; y < lado; y++)
					imagen.setRGB(x, y, ColorDe(consulta, n).getRGB());
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			ImageIO.write(imagen, "jpg", jpeg);
			cuerpo = jpeg.toByteArray();
		}
		else
		{
			peticion.sendResponseHeaders(404, -1);
			peticion.close();
			return;
		}
		peticion.getResponseHeaders().set("Content-Type", tipo);
		peticion.sendResponseHeaders(200, cuerpo.length);
		OutputStream salida = peticion.getResponseBody();
		salida.write(cuerpo);
		salida.close();
	}

	public static void main (String[] args) throws IOException
	{
		ServidorBusqueda buscador = new ServidorBusqueda(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Buscador en 127.0.0.1:" + buscador.puerto()
				+ "; la app llega con -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + buscador.puerto());
	}
}
