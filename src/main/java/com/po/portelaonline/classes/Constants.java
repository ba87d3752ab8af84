/*
 * Collects the app's fixed settings in one final class: window title, section ids, refresh
 * intervals in milliseconds, screen titles and the addresses of the remote service. Most endpoint
 * addresses are built by appending a script name to WS_URL, which itself extends DOMAIN. Changing
 * DOMAIN therefore moves every address at once. A few addresses point at other folders under
 * DOMAIN.
 */
package com.po.portelaonline.classes;

/**
 * Constantes do App
 */
public final class Constants {

	public static final String APP_TITLE = "Portela Online - O Portal da Nossa Gente";
	
	/*
	 * Localização da API
	 */
	public static final String DOMAIN = "https://www.portalsamba.example/";
	/**
	 * DOMAIN ends with a slash, so appending "app/" gives a base that each endpoint below extends
	 * with just a script name.
	 */
	public static final String WS_URL = DOMAIN+"app/";

	/**
	 * Four distinct section ids, 1 to 4, so any two sections can be told apart by value.
	 */
	public static final int NOTICIAS_ID = 1;
	public static final int BENCAO_ID = 2;
	public static final int COBERTURAS_ID = 3;
	public static final int JANELA_ID = 4;
	/*
	 * Intervalos de atualização em ms
	 */
	public static final long INTERVALO_BENCAO = 60*60000;
	/**
	 * Each interval is minutes times 60000 ms. The bênção interval above is 60*60000 = 3,600,000
	 * ms, one hour. The three here are 15*60000 = 900,000 ms, fifteen minutes.
	 */
	public static final long INTERVALO_JANELA = 15*60000;
	public static final long INTERVALO_NOTICIAS = 15*60000;
	public static final long INTERVALO_COBERTURAS = 15*60000;
	
	public static final String NOTICIAS_TITLE = "Notícias - Portela Online";
	public static final String BENCAO_TITLE = "Bênção Online - Portela Online";
	public static final String BENCAO_COMENTAR_TITLE = "Peça uma bênção ou oração";
	public static final String NOTICIAS_COMENTAR_TITLE = "Participe e comente esta notícia";
	public static final String PROGRAMACAO_TITLE = "Programação Rádio Portela Online";
	public static final String ENQUETE_TITLE = "Resultado da enquete";
	
	public static final String AGENDA_URL = Constants.WS_URL+"getAgenda.php";
	public static final String COBERTURAS_URL = Constants.WS_URL+"getCoberturas.php";
	public static final String RESP_BENCAO_URL = Constants.WS_URL+"getRespostasBencao.php";
	public static final String NOTICIAS_URL = Constants.WS_URL+"getNoticias.php";
	public static final String JANELA_URL = Constants.WS_URL+"getFotosJanela.php";
	public static final String JANELA_NOVAS_URL = Constants.WS_URL+"getTotalNovasJanela.php";
	public static final String COBERTURA_FOTOS_URL = Constants.WS_URL+"getFotosCobertura.php";
	public static final String NOTICIAS_NOVAS_URL = Constants.WS_URL+"getTotalNovasNoticias.php";
	public static final String COBERTURAS_NOVAS_URL = Constants.WS_URL+"getTotalNovasCoberturas.php";
	public static final String RADIO_URL = Constants.WS_URL+"getRadioUrl.php";
	/**
	 * This address and URL_COMENTAR sit under site/ on DOMAIN, not under WS_URL like their
	 * neighbours.
	 */
	public static final String LER_NOTICIA_URL = Constants.DOMAIN+"site/noticia.php";
	public static final String ESTADOS_URL = Constants.WS_URL+"getEstados.php";
	public static final String CIDADES_URL = Constants.WS_URL+"getCidades.php";
	public static final String DESTAQUES_URL = Constants.WS_URL+"getNoticiasDestaques.php";
	public static final String PUBLICIDADE_URL = Constants.WS_URL+"getPublicidade.php";
	public static final String GET_ENQUETES = Constants.WS_URL+"getEnquetes.php";
	public static final String GET_ENQUETE = Constants.WS_URL+"getEnquete.php";
	/**
	 * A plain text file, not a script, read from the same app/ folder.
	 */
	public static final String TEXTO_URL = Constants.WS_URL+"textScroll.txt";
	
	public static final String URL_COMENTAR = Constants.DOMAIN+"site/comentario_enviar.php";
	public static final String URL_RESPONDER_ENQUETE = Constants.WS_URL+"responderEnquete.php";
	public static final String VER_COBERTURA_URL = Constants.DOMAIN+"coberturas/galeria.php";
	public static final String ENQUETE_URL = Constants.DOMAIN+"app/resultadoEnquete.php";
	public static final String BENCAO_URL = Constants.DOMAIN+"app/getNoticiasBencao.php";
	public static final String PROGRAMACAO_URL = Constants.DOMAIN+"app/programacao.html";
	public static final String VER_JANELA_URL = Constants.DOMAIN+"/janela_instantanea/janela_instantanea.php";
	public static final String VER_AGENDA_URL = Constants.DOMAIN+"coberturas/agenda.php";
	

	/*
	 * Envio de foto
	 */
	public static final String ENVIAR_FOTO = Constants.DOMAIN+"app/salvarFotoVideo.php";
}
