/*
 * Stand-in for the samba school's portal web server, which can't be had here. It uses only the
 * JDK: it reads its items, polls, replies, states and cities from a data file (stubs/portal/dados.txt
 * by default) and answers every address that the app requests, on https port 443 only (the app
 * sends nothing in clear text), on 127.0.0.1 only. The hosts that the app names are pointed at this
 * machine by stubs/hosts given as -Djdk.net.hosts.file; the certificate, self-signed for those
 * hosts, is stubs/portal/portal.p12. What the app
 * posts (comments, uploads, votes) is kept in memory as new records and changes later answers.
 * Run it alone from the project root: java stubs/portal/PortalServer.java [data file]
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PortalServer {

	/** Every record of the data file, then what the app posted: votes, comments, uploads. */
	public static final List<Map<String, String>> registros = new CopyOnWriteArrayList<>();
	/** Clients reading the radio stream now. */
	public static final AtomicInteger ouvintes = new AtomicInteger();

	static final int POR_PAGINA = 8;
	static final String VOTO_OK = "Voto computado com sucesso!";
	static final String KEYSTORE = "stubs/portal/portal.p12";
	static final char[] SENHA = "portal".toCharArray();
	static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	static final DateTimeFormatter TEMPO = DateTimeFormatter.ofPattern("dd/MM/yyyy 'às' HH:mm");
	static final ZoneId FUSO = ZoneId.of("America/Sao_Paulo");
	static final long RADIO_MAX_MS = 10 * 60 * 1000;

	private static String arquivo;
	private static boolean iniciado;

	public static void main(String[] args) throws Exception {
		iniciar(args.length > 0 ? args[0] : "stubs/portal/dados.txt");
		System.out.println("Portal stand-in: https://127.0.0.1:443, data " + arquivo);
	}

	/** Starts the server once per JVM; later calls do nothing. */
	public static synchronized void iniciar(String dados) throws Exception {
		if (iniciado)
			return;
		arquivo = dados;
		carregar();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			ks.load(in, SENHA);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, SENHA);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", PortalServer::atender);
		https.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "portal");
			t.setDaemon(true);
			return t;
		}));
		https.start();
		iniciado = true;
	}

	/** Reads the data file again, dropping what was posted since. */
	public static synchronized void carregar() throws IOException {
		List<Map<String, String>> novos = new ArrayList<>();
		for (String linha : Files.readAllLines(Paths.get(arquivo), StandardCharsets.UTF_8)) {
			if (linha.isBlank() || linha.startsWith("#"))
				continue;
			String[] campos = linha.split("\t");
			Map<String, String> r = new LinkedHashMap<>();
			r.put("tipo", campos[0]);
			for (int i = 1; i < campos.length; i++) {
				int eq = campos[i].indexOf('=');
				r.put(campos[i].substring(0, eq), campos[i].substring(eq + 1));
			}
			novos.add(r);
		}
		registros.clear();
		registros.addAll(novos);
	}

	public static List<Map<String, String>> registros(String tipo) {
		return registros.stream().filter(r -> tipo.equals(r.get("tipo"))).collect(Collectors.toList());
	}

	static Map<String, String> achar(String tipo, String id) {
		return registros(tipo).stream().filter(r -> id != null && id.equals(r.get("id"))).findFirst().orElse(null);
	}

	static String campo(Map<String, String> r, String nome) {
		return r.getOrDefault(nome, "");
	}

	static long segundos(Map<String, String> r) {
		return LocalDateTime.parse(r.get("data"), DATA).atZone(FUSO).toEpochSecond();
	}

	static void atender(HttpExchange ex) throws IOException {
		try {
			String base = "https://" + ex.getRequestHeaders().getFirst("Host");
			Map<String, String> q = parametros(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
			String caminho = ex.getRequestURI().getPath();
			switch (caminho) {
			case "/app/textScroll.txt":
				responder(ex, 200, "text/plain", registros("texto").stream().map(r -> r.get("valor")).collect(Collectors.joining(" ")));
				break;
			case "/app/getRadioUrl.php":
				responder(ex, 200, "text/plain", base + "/app/radio.aac");
				break;
			case "/app/radio.aac":
				transmitir(ex);
				break;
			case "/app/getNoticias.php":
				noticias(ex, base, q, "noticias", false);
				break;
			case "/app/getNoticiasDestaques.php":
				noticias(ex, base, q, "noticias", true);
				break;
			case "/app/getNoticiasBencao.php":
				noticias(ex, base, q, "bencao", false);
				break;
			case "/app/getCoberturas.php":
				coberturas(ex, base, q);
				break;
			case "/app/getFotosCobertura.php":
				fotos(ex, base, "cobertura:" + q.get("id"));
				break;
			case "/app/getFotosNoticia.php":
				fotos(ex, base, "noticia:" + q.get("id"));
				break;
			case "/app/getAgenda.php":
				fotos(ex, base, "agenda");
				break;
			case "/app/getFotosJanela.php":
				fotos(ex, base, "janela");
				break;
			case "/app/getTotalNovasNoticias.php":
				contar(ex, q, r -> r.get("tipo").equals("noticia") && campo(r, "secao").equals("noticias"));
				break;
			case "/app/getTotalNovasCoberturas.php":
				contar(ex, q, r -> r.get("tipo").equals("cobertura"));
				break;
			case "/app/getTotalNovasJanela.php":
				contar(ex, q, r -> r.get("tipo").equals("foto") && campo(r, "galeria").equals("janela"));
				break;
			case "/app/getRespostasBencao.php":
				respostasBencao(ex, q);
				break;
			case "/app/getPublicidade.php":
				publicidade(ex, base);
				break;
			case "/app/getEstados.php":
				lugares(ex, registros("estado"));
				break;
			case "/app/getCidades.php":
				lugares(ex, registros("cidade").stream().filter(r -> campo(r, "estado").equals(q.get("id_estado"))).collect(Collectors.toList()));
				break;
			case "/app/getEnquetes.php":
				enquetes(ex, registros("enquete"), q.get("telefone"));
				break;
			case "/app/getEnquete.php":
				enquetes(ex, registros("enquete").stream().filter(r -> r.get("id").equals(q.get("id"))).collect(Collectors.toList()), q.get("telefone"));
				break;
			case "/app/responderEnquete.php":
				responder(ex, 200, "text/plain", votar(formulario(ex)));
				break;
			case "/app/resultadoEnquete.php":
				resultado(ex, q.get("id"));
				break;
			case "/site/comentario_enviar.php":
				responder(ex, 200, "text/plain", comentar(formulario(ex)));
				break;
			case "/app/salvarFotoVideo.php":
				responder(ex, 200, "text/plain", salvarEnvio(ex));
				break;
			case "/app/getNoticia.php":
				noticia(ex, q.get("id_noticia"));
				break;
			case "/app/programacao.html":
				pagina(ex, 200, "Programação da Rádio", registros("programacao").stream()
						.map(r -> "<p><b>" + xml(campo(r, "hora")) + "</b> " + xml(campo(r, "programa")) + "</p>").collect(Collectors.joining()));
				break;
			case "/app/imagem.php":
				imagem(ex, q.get("id"));
				break;
			default:
				pagina(ex, 404, "Não encontrado", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			responder(ex, 500, "text/plain", "erro: " + e);
		} finally {
			ex.close();
		}
	}

	static void noticias(HttpExchange ex, String base, Map<String, String> q, String secao, boolean destaques) throws IOException {
		List<Map<String, String>> itens = paginar(registros("noticia").stream()
				.filter(r -> campo(r, "secao").equals(secao) && (!destaques || campo(r, "destaque").equals("1"))), q);
		StringBuilder sb = new StringBuilder("<noticias>");
		for (Map<String, String> r : itens) {
			sb.append("<item>");
			el(sb, "id", r.get("id"));
			el(sb, "titulo", r.get("titulo"));
			el(sb, "thumb", base + "/app/imagem.php?id=" + campo(r, "imagem"));
			el(sb, "tempo", LocalDateTime.parse(r.get("data"), DATA).format(TEMPO));
			el(sb, "id_redirecionamento", r.getOrDefault("redir", "0"));
			el(sb, "link", r.getOrDefault("link", "false"));
			sb.append("</item>");
		}
		xml(ex, sb.append("</noticias>"));
	}

	static void coberturas(HttpExchange ex, String base, Map<String, String> q) throws IOException {
		StringBuilder sb = new StringBuilder("<coberturas>");
		for (Map<String, String> r : paginar(registros("cobertura").stream(), q)) {
			sb.append("<item>");
			el(sb, "id", r.get("id"));
			el(sb, "titulo", r.get("titulo"));
			el(sb, "thumb", base + "/app/imagem.php?id=" + campo(r, "imagem"));
			el(sb, "info", campo(r, "info"));
			sb.append("</item>");
		}
		xml(ex, sb.append("</coberturas>"));
	}

	/** Newest first, POR_PAGINA items from page q.page. */
	static List<Map<String, String>> paginar(java.util.stream.Stream<Map<String, String>> itens, Map<String, String> q) {
		int page = Integer.parseInt(q.getOrDefault("page", "0"));
		return itens.sorted(Comparator.comparingLong(PortalServer::segundos).reversed())
				.skip((long) page * POR_PAGINA).limit(POR_PAGINA).collect(Collectors.toList());
	}

	static void fotos(HttpExchange ex, String base, String galeria) throws IOException {
		StringBuilder sb = new StringBuilder("<fotos>");
		for (Map<String, String> r : registros("foto")) {
			if (!campo(r, "galeria").equals(galeria))
				continue;
			sb.append("<item>");
			el(sb, "imagem", base + "/app/imagem.php?id=" + campo(r, "imagem"));
			el(sb, "legenda", campo(r, "legenda"));
			el(sb, "link", r.getOrDefault("link", "false"));
			sb.append("</item>");
		}
		xml(ex, sb.append("</fotos>"));
	}

	static void contar(HttpExchange ex, Map<String, String> q, java.util.function.Predicate<Map<String, String>> filtro) throws IOException {
		long ts = Long.parseLong(q.get("ts"));
		responder(ex, 200, "text/plain", String.valueOf(registros.stream().filter(filtro).filter(r -> segundos(r) > ts).count()));
	}

	static void respostasBencao(HttpExchange ex, Map<String, String> q) throws IOException {
		long ts = Long.parseLong(q.get("ts"));
		StringBuilder sb = new StringBuilder("<respostas>");
		for (Map<String, String> r : registros("respostaBencao")) {
			if (campo(r, "simSerial").equals(q.get("simSerial")) && segundos(r) > ts) {
				sb.append("<item>");
				el(sb, "id", r.get("id"));
				el(sb, "texto", r.get("texto"));
				sb.append("</item>");
			}
		}
		xml(ex, sb.append("</respostas>"));
	}

	static void publicidade(HttpExchange ex, String base) throws IOException {
		StringBuilder sb = new StringBuilder("<publicidades>");
		for (Map<String, String> r : registros("publicidade")) {
			sb.append("<publicidade>");
			el(sb, "link", campo(r, "link"));
			el(sb, "arquivo", base + "/app/imagem.php?id=" + campo(r, "imagem"));
			sb.append("</publicidade>");
		}
		xml(ex, sb.append("</publicidades>"));
	}

	static void lugares(HttpExchange ex, List<Map<String, String>> lugares) throws IOException {
		StringBuilder sb = new StringBuilder("<lugares>");
		for (Map<String, String> r : lugares) {
			sb.append("<item>");
			el(sb, "id", r.get("id"));
			el(sb, "nome", r.get("nome"));
			sb.append("</item>");
		}
		xml(ex, sb.append("</lugares>"));
	}

	static boolean votou(String enquete, String telefone) {
		return telefone != null && !telefone.isEmpty() && registros("voto").stream()
				.anyMatch(v -> campo(v, "telefone").equals(telefone) && enquete.equals(campo(achar("resposta", v.get("resposta")), "enquete")));
	}

	static void enquetes(HttpExchange ex, List<Map<String, String>> enquetes, String telefone) throws IOException {
		StringBuilder sb = new StringBuilder("<enquetes>");
		for (Map<String, String> e : enquetes) {
			sb.append("<enquete>");
			for (String c : new String[] { "id", "alerta", "pergunta", "premio", "promocao" })
				el(sb, c, campo(e, c));
			el(sb, "fechada", campo(e, "fechada").equals("1") ? "1" : "0");
			el(sb, "respondida", votou(e.get("id"), telefone) ? "1" : "0");
			for (Map<String, String> r : registros("resposta")) {
				if (campo(r, "enquete").equals(e.get("id"))) {
					sb.append("<resposta>");
					el(sb, "idResposta", r.get("id"));
					el(sb, "textoResposta", r.get("texto"));
					sb.append("</resposta>");
				}
			}
			sb.append("</enquete>");
		}
		xml(ex, sb.append("</enquetes>"));
	}

	static synchronized String votar(Map<String, String> f) {
		Map<String, String> resposta = achar("resposta", f.get("id_resposta"));
		if (resposta == null)
			return "Resposta inválida.";
		Map<String, String> enquete = achar("enquete", resposta.get("enquete"));
		if (campo(enquete, "fechada").equals("1"))
			return "Esta enquete está encerrada.";
		String telefone = f.getOrDefault("telefone", "");
		if (votou(enquete.get("id"), telefone))
			return "Este telefone já votou nesta enquete.";
		Map<String, String> voto = new LinkedHashMap<>();
		voto.put("tipo", "voto");
		voto.put("resposta", resposta.get("id"));
		voto.put("telefone", telefone);
		registros.add(voto);
		return VOTO_OK;
	}

	static void resultado(HttpExchange ex, String id) throws IOException {
		Map<String, String> enquete = achar("enquete", id);
		if (enquete == null) {
			pagina(ex, 404, "Enquete não encontrada", "");
			return;
		}
		StringBuilder sb = new StringBuilder("<ul>");
		for (Map<String, String> r : registros("resposta")) {
			if (campo(r, "enquete").equals(id)) {
				long votos = registros("voto").stream().filter(v -> r.get("id").equals(v.get("resposta"))).count();
				sb.append("<li>").append(xml(r.get("texto"))).append(": ").append(votos).append(votos == 1 ? " voto" : " votos").append("</li>");
			}
		}
		pagina(ex, 200, enquete.get("pergunta"), sb.append("</ul>").toString());
	}

	static String comentar(Map<String, String> f) {
		if (f.getOrDefault("comentario", "").trim().isEmpty())
			return "Escreva seu comentário antes de enviar.";
		if (!"1".equals(f.get("tdu")))
			return "É preciso aceitar os termos de uso para comentar.";
		Map<String, String> c = new LinkedHashMap<>(f);
		c.put("tipo", "comentario");
		registros.add(c);
		return "Comentário enviado com sucesso! Obrigado por participar.";
	}

	static String salvarEnvio(HttpExchange ex) throws IOException {
		String tipoConteudo = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] corpo = ex.getRequestBody().readAllBytes();
		String limite = tipoConteudo.substring(tipoConteudo.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
		byte[] fronteira = ("--" + limite).getBytes(StandardCharsets.ISO_8859_1);
		Map<String, String> envio = new LinkedHashMap<>();
		envio.put("tipo", "envio");
		int i = indice(corpo, fronteira, 0);
		while (i >= 0) {
			int inicio = i + fronteira.length + 2;
			int fim = indice(corpo, fronteira, inicio);
			if (fim < 0)
				break;
			int sep = indice(corpo, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), inicio);
			String cabecalho = new String(corpo, inicio, sep - inicio, StandardCharsets.UTF_8);
			byte[] conteudo = java.util.Arrays.copyOfRange(corpo, sep + 4, fim - 2);
			String nome = atributo(cabecalho, "name");
			String arquivoEnviado = atributo(cabecalho, "filename");
			if (arquivoEnviado != null) {
				Path destino = Files.createTempFile("envio-", "-" + arquivoEnviado);
				Files.write(destino, conteudo);
				envio.put("arquivo", destino.toString());
				envio.put("tamanho", String.valueOf(conteudo.length));
			} else {
				envio.put(nome.equals("tipo") ? "midia" : nome, new String(conteudo, StandardCharsets.UTF_8));
			}
			i = fim;
		}
		if (!envio.containsKey("arquivo"))
			return "Nenhum arquivo recebido.";
		registros.add(envio);
		return "Arquivo recebido. Obrigado!";
	}

	static String atributo(String cabecalho, String nome) {
		int i = cabecalho.indexOf(" " + nome + "=\"");
		return i < 0 ? null : cabecalho.substring(i + nome.length() + 3, cabecalho.indexOf('"', i + nome.length() + 3));
	}

	static int indice(byte[] dados, byte[] alvo, int de) {
		for (int i = de; i <= dados.length - alvo.length; i++) {
			int j = 0;
			while (j < alvo.length && dados[i + j] == alvo[j])
				j++;
			if (j == alvo.length)
				return i;
		}
		return -1;
	}

	static void noticia(HttpExchange ex, String id) throws IOException {
		Map<String, String> n = achar("noticia", id);
		if (n == null)
			pagina(ex, 404, "Notícia não encontrada", "");
		else
			pagina(ex, 200, n.get("titulo"), "<p>" + xml(campo(n, "texto")) + "</p>");
	}

	static void imagem(HttpExchange ex, String id) throws IOException {
		Map<String, String> r = achar("imagem", id);
		if (r == null) {
			pagina(ex, 404, "Imagem não encontrada", "");
			return;
		}
		BufferedImage img = new BufferedImage(Integer.parseInt(r.get("largura")), Integer.parseInt(r.get("altura")), BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(new Color(Integer.parseInt(r.get("cor"), 16)));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, png.size());
		ex.getResponseBody().write(png.toByteArray());
	}

	/** Sends stream bytes while the client reads, for ten minutes at most. */
	static void transmitir(HttpExchange ex) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "audio/aac");
		ex.sendResponseHeaders(200, 0);
		byte[] bloco = new byte[1024];
		long fim = System.currentTimeMillis() + RADIO_MAX_MS;
		ouvintes.incrementAndGet();
		try (OutputStream out = ex.getResponseBody()) {
			while (System.currentTimeMillis() < fim) {
				out.write(bloco);
				out.flush();
				Thread.sleep(20);
			}
		} catch (IOException | InterruptedException e) {
			// the listener stopped
		} finally {
			ouvintes.decrementAndGet();
		}
	}

	static Map<String, String> formulario(HttpExchange ex) throws IOException {
		String tipo = ex.getRequestHeaders().getFirst("Content-Type");
		Charset cs = tipo != null && tipo.contains("charset=") ? Charset.forName(tipo.substring(tipo.indexOf("charset=") + 8).trim()) : StandardCharsets.ISO_8859_1;
		return parametros(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), cs);
	}

	static Map<String, String> parametros(String texto, Charset cs) {
		Map<String, String> p = new LinkedHashMap<>();
		if (texto == null || texto.isEmpty())
			return p;
		for (String par : texto.split("&")) {
			int eq = par.indexOf('=');
			if (eq > 0)
				p.put(URLDecoder.decode(par.substring(0, eq), cs), URLDecoder.decode(par.substring(eq + 1), cs));
		}
		return p;
	}

	static void el(StringBuilder sb, String nome, String valor) {
		sb.append('<').append(nome).append('>').append(xml(valor == null ? "" : valor)).append("</").append(nome).append('>');
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static void xml(HttpExchange ex, StringBuilder corpo) throws IOException {
		responder(ex, 200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + corpo);
	}

	static void pagina(HttpExchange ex, int status, String titulo, String corpo) throws IOException {
		responder(ex, status, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + xml(titulo)
				+ "</title></head><body><h1>" + xml(titulo) + "</h1>" + corpo + "</body></html>");
	}

	static void responder(HttpExchange ex, int status, String tipo, String corpo) throws IOException {
		byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
		if (!tipo.contains("charset"))
			tipo += "; charset=UTF-8";
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
	}
}
