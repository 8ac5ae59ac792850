/*
 * Value object for one bank: internal code, code, name and a marker resource id, with noMarker
 * telling whether a marker was given. Setters are private except for the internal code, so the
 * other fields are fixed by whichever constructor runs.
 */
package it.melretix.android.wrapper.util;

public class Bank{
	
	// simple bean
	private String codiceInternoBanca;
	private String codsoc;
	private String ragsoc;
	private short markerResId;
	private boolean noMarker;

	public String getCodiceInternoBanca() {
		return codiceInternoBanca;
	}
	public void setCodiceInternoBanca(String codiceInternoBanca) {
		this.codiceInternoBanca = codiceInternoBanca;
	}
	private void setCodsoc(String codsoc) {
		this.codsoc = codsoc;
	}
	private void setRagsoc(String ragsoc) {
		this.ragsoc = ragsoc;
	}
	private void setMarkerResId(short markerResId) {
		this.markerResId = markerResId;
	}
	private void setNoMarker(boolean noMarker) {
		this.noMarker = noMarker;
	}
	/**
	 * Name only: codsoc and the internal code stay null, so toString gives "null Name _".
	 */
	public Bank(final String ragsoc) {
		super();
		setRagsoc(ragsoc);
		setNoMarker(true);
	}
	/**
	 * Full form; BANKS[0] from AppConst prints as "BC Sample Bank ?".
	 */
	public Bank(final String codInterno, final String codsoc, final String ragsoc, final short markerResId) {
		super();
		setCodiceInternoBanca(codInterno);
		setCodsoc(codsoc);
		setMarkerResId(markerResId);
		setRagsoc(ragsoc);
		setNoMarker(false);
	}
	public String getCodsoc() {
		return codsoc;
	}
	public String getRagsoc() {
		return ragsoc;
	}
	public short getMarkerResId() {
		return markerResId;
	}
	public boolean isNoMarker() {
		return noMarker;
	}
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(getCodsoc());
		sb.append(" ");
		sb.append(getRagsoc());
		sb.append(" ");
		// "_" marks a bank built without a marker and "?" one built with a marker id.
		if (isNoMarker()) {
			sb.append("_");
		} else {
			sb.append("?");
		}
		return sb.toString();
	}
}
