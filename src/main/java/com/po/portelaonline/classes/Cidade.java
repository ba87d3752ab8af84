/*
 * Plain holder for a city's numeric id and name, set and read through its accessors; unset fields
 * stay 0 and null.
 */
package com.po.portelaonline.classes;

public class Cidade {

	private int idCidade;
	private String nomeCidade;

	public int getIdCidade() {
		return idCidade;
	}

	public void setIdCidade(int idCidade) {
		this.idCidade = idCidade;
	}

	public String getNomeCidade() {
		return nomeCidade;
	}

	public void setNomeCidade(String nomeCidade) {
		this.nomeCidade = nomeCidade;
	}
}
