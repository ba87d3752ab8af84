/*
 * Holds one poll as read from the server: its question, its flags and its list of answer options.
 * It can also send a vote for one option. The fields are filled through setters by Enquetes.
 * responder is static and needs no instance; it takes only the option id and the phone number.
 */
package com.po.portelaonline.classes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Representa uma enquete
 */
public class Enquete {

	private int idEnquete;
	private String alerta;
	private boolean fechada;
	private String pergunta;
	private String premio;
	private String promocao;
	/**
	 * Starts as an empty list, so getRespostas returns an empty list rather than null until
	 * setRespostas replaces it.
	 */
	private ArrayList<RespostaEnquete> respostas = new ArrayList<RespostaEnquete>();
	private boolean respondida;
		
	
	public int getIdEnquete() {
		return idEnquete;
	}

	public void setIdEnquete(int id_enquete) {
		this.idEnquete = id_enquete;
	}

	public String getAlerta() {
		return alerta;
	}
	
	public void setAlerta(String alerta) {
		this.alerta = alerta;
	}
	
	public String getPergunta() {
		return pergunta;
	}
	
	public void setPergunta(String pergunta) {
		this.pergunta = pergunta;
	}
	
	public String getPromocao() {
		return promocao;
	}
	
	public void setPromocao(String promocao) {
		this.promocao = promocao;
	}

	public ArrayList<RespostaEnquete> getRespostas() {
		return respostas;
	}
	public void setRespostas(ArrayList<RespostaEnquete> respostas) {
		this.respostas = respostas;
	}

	public boolean isRespondida() {
		return respondida;
	}

	public void setRespondida(boolean respondida) {
		this.respondida = respondida;
	}
	
	public boolean isFechada() {
		return fechada;
	}

	public void setFechada(boolean fechada) {
		this.fechada = fechada;
	}
	
	public String getPremio() {
		return premio;
	}

	public void setPremio(String premio) {
		this.premio = premio;
	}
	
	/**
	 * Posts id_resposta and telefone as a URL-encoded form. Returns true only when the whole
	 * response body equals the success phrase exactly. Any other body returns false, as does an
	 * IOException while building, sending or reading.
	 */
	public static boolean responder(int id_resposta, String telefone) {
		boolean vlr = false;
		DefaultHttpClient cliente = new DefaultHttpClient();
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("id_resposta", String.valueOf(id_resposta)));
			nameValuePairs.add(new BasicNameValuePair("telefone", telefone));
			HttpPost httppost = new HttpPost(Constants.URL_RESPONDER_ENQUETE);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = cliente.execute(httppost);
			// o servidor responde com esta frase quando o voto foi computado
			vlr = EntityUtils.toString(response.getEntity()).equals("Voto computado com sucesso!");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on both success and failure, so the client's connections are released after
			// each vote.
			cliente.getConnectionManager().shutdown();
		}
		return vlr;
	}
	
}
