/*
 * Holds one poll answer as a mutable pair of a numeric id and its text, filled in through its
 * setters.
 */
package com.po.portelaonline.classes;

public class RespostaEnquete {

	private int idResposta;
	private String resposta;

	public int getIdResposta() {
		return idResposta;
	}

	public void setIdResposta(int idResposta) {
		this.idResposta = idResposta;
	}

	public String getResposta() {
		return resposta;
	}

	public void setResposta(String resposta) {
		this.resposta = resposta;
	}
}
