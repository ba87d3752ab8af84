/*
 * Plain holder for a state's numeric id and name, set and read through its accessors; unset fields
 * stay 0 and null.
 */
package com.po.portelaonline.classes;

public class Estado {

	private int idEstado;
	private String nomeEstado;

	public int getIdEstado() {
		return idEstado;
	}

	public void setIdEstado(int idEstado) {
		this.idEstado = idEstado;
	}

	public String getNomeEstado() {
		return nomeEstado;
	}

	public void setNomeEstado(String nomeEstado) {
		this.nomeEstado = nomeEstado;
	}
}
