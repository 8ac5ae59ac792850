/*
 * Carries a downloaded file's name and its content, held either as a byte array or as an open
 * stream, with flags telling which form was used. The setters are private, so the two constructors
 * fix all the fields. getTimestampVersionFromFileName reads an integer version out of the name,
 * between the DbLayer prefix and suffix.
 */
package it.melretix.android.wrapper.util.http;

import it.melretix.android.wrapper.db.DbLayer;
import it.melretix.android.wrapper.util.AppContext;
import it.melretix.android.wrapper.util.LogIt;

import java.io.InputStream;

public class HttpGetFileBean
{
	//controllo se il file è presente(nel caso in cui viene ritornato un errore)
	private boolean present = false;
	/**
	 * True only for the byte-array constructor, so callers use it to pick getContentAsByte or
	 * getContentAsStream.
	 */
	private boolean presentAsByte = false;
	//nome del file, che si ricava dalla risposta http
	private String fileName = null;
	//contenuto del file assunto sotto forma di byte
	private byte[] contentAsByte = null;
	/**
	 * Stays open and unread here; whoever consumes the bean reads and closes it.
	 */
	private InputStream contentAsStream = null;

	public HttpGetFileBean(String fileName, byte[] value)
	{
		setPresent(true);
		setPresentAsByte(true);
		setContentAsByte(value);
		setContentAsStream(null);
		setFileName(fileName);
	}

  public HttpGetFileBean(String fileName, InputStream value)
  {
    // present is true for every constructed bean; presentAsByte only for the byte constructor.
    setPresent(true);
    setPresentAsByte(false);
    setContentAsByte(null);
    setContentAsStream(value);
    setFileName(fileName);
  }

	public boolean isPresent()
	{
		return present;
	}
	
	private void setPresent(boolean present)
	{
		this.present = present;
	}
	
	public boolean isPresentAsByte()
	{
		return presentAsByte;
	}
	
	private void setPresentAsByte(boolean presentAsByte)
	{
		this.presentAsByte = presentAsByte;
	}
	
	public String getFileName()
	{
		return fileName;
	}
	
	private void setFileName(String fileName)
	{
		this.fileName = fileName;
	}
	
	public byte[] getContentAsByte()
	{
		return contentAsByte;
	}
	
	private void setContentAsByte(byte[] contentAsByte)
	{
		this.contentAsByte = contentAsByte;
	}

  public InputStream getContentAsStream()
  {
    return contentAsStream;
  }

  private void setContentAsStream(InputStream contentAsStream)
  {
    this.contentAsStream = contentAsStream;
  }

	// TODO spostare in libreria
	public int getTimestampVersionFromFileName()
	{
		// Parsing starts after the prefix, or at 0 if there is none, and ends at the first suffix
		// after that point, or at the end. So PREFIX+"123"+SUFFIX and "123"+SUFFIX both give 123.
		// A null or empty name, non-digits or int overflow give TIMESTAMP_VALUE_UNKNOWN, and the
		// last two are also logged.
		int i = DbLayer.TIMESTAMP_VALUE_UNKNOWN;
		try
		{
			String prefix = DbLayer.TIMESTAMP_PREFIX_IN_FILENAME;
			String suffix = DbLayer.TIMESTAMP_SUFFIX_IN_FILENAME;

			if (!AppContext.isNullOrEmpty(getFileName()))
			{
				String val2parse = getFileName();
				int idxstart = val2parse.indexOf(prefix);
				if (idxstart<0)
					idxstart=0;
				else
					idxstart+= prefix.length();
				int idxend = val2parse.indexOf(suffix,idxstart);
				if (idxend<0)
					val2parse = val2parse.substring(idxstart);
				else
					val2parse = val2parse.substring(idxstart,idxend);
				i = Integer.parseInt(val2parse);
			}
		}
		catch (Exception e)
		{
			LogIt.e("getTimestampVersionFromFileNametag", e.getMessage());
		}
		return i;
	}
}
