/*
 * Runs blocking HTTP requests through HttpURLConnection and returns each outcome as a string: a
 * HEAD request that lists the response headers, a DELETE, a multipart form post, a multipart file
 * upload, and a GET download kept in memory or written to a file, optionally resumed from a .part
 * file. Each operation stores its open connection in m_hucL_connection so that cancel() can
 * disconnect it while the transfer runs, and its finally block disconnects and clears it. Failures
 * return a string starting with "COMERROR={K35}", with a short code added when
 * TransferSettings.debug is set. Operations that take a MonitorCallback stop when onProgress
 * returns false and then return "COMERROR={M8}". All operations share one connection field, so
 * overlapping calls on one instance would overwrite each other's connection.
 */
package com.calvitec.common;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.Map;

public final class HttpTransfer
{
	/**
	 * Log tag used by every Log.v call below; each of those calls runs only when m_stt.debug is
	 * true.
	 */
	private static final String TAG = "twonav";

	/**
	 * Supplies the debug flag and the resumeDownloads flag. Every method dereferences it, so the
	 * constructor must receive a non-null settings object.
	 */
	private TransferSettings	m_stt					= null;// settings;

	/**
	 * Starts with no connection and no URL, resume position 0 and callback sequence 1. The
	 * activity and settings are only stored here.
	 */
	public HttpTransfer(Activity wparent, TransferSettings settings)
	{
		m_Activity = wparent;
		m_stt = settings;
		m_hucL_connection = null;
		m_Url = null;
		m_monitor = 0;
		m_lResumePos = 0;
		m_lCallbackSequence = 1;
		m_strLastCallbackTime = "";
		m_strPartFilename = "";
		m_bCancelled = false;
		m_bBusy = false;
		m_iStatus = 0;
	}
	
	/**
	 * Connection of the transfer in progress. It is null between calls because every operation
	 * clears it in its finally block, and cancel() relies on that to do nothing when idle.
	 */
	private HttpURLConnection   m_hucL_connection;
	/**
	 * URL parsed by the latest call. It is public and is overwritten at the start of each
	 * operation.
	 */
	public URL                  m_Url;
    /**
     * Caller-chosen id of the current transfer. It is handed back on every onProgress call and
     * written into cancel()'s debug log.
     */
    public int                  m_monitor;
    /**
     * Byte offset at which downloadFile opened the .part file, meaning the number of bytes already
     * saved by an earlier attempt.
     */
    private long                m_lResumePos;
    private long                m_lCallbackSequence;
    private String              m_strLastCallbackTime;
    private Activity            m_Activity;
    /**
     * Path of the .part file used by the latest resumable download, formed as the target path plus
     * ".part".
     */
    private String              m_strPartFilename;
    private boolean             m_bCancelled;
    private boolean             m_bBusy;
    private int                 m_iStatus;

	// ===================================================================================
	// Telecomunications
	// ===================================================================================
	public final String fetchHeaders(String strUrl, int monitor)
	{
		// Sends a HEAD request and flattens the response headers into text. Setting http.keepAlive
		// to false is a process-wide system property, so it also turns off connection reuse for
		// other HttpURLConnection users in the same process.
		System.setProperty("http.keepAlive", "false");
		// Default result. It is kept when openConnection returns null, and on a non-200 answer the
		// server's error body is appended to it.
		String strResponse = "COMERROR={K35}";
		if(m_stt.debug)strResponse += " D1";

		try
		{
			m_Url = new URL(strUrl);
			// openConnection does not contact the server. The request is sent by the
			// getResponseCode call below, after the method has been set to HEAD.
			m_hucL_connection = (HttpURLConnection) m_Url.openConnection();
			m_monitor = monitor;

			if (m_hucL_connection != null)
			{
				// Prepare the HEAD params
				m_hucL_connection.setRequestMethod("HEAD");

				// Response
		        if(m_hucL_connection.getResponseCode() == HttpURLConnection.HTTP_OK)
		        {
		            // On 200 the result is rebuilt from the header map. Each entry becomes "key:"
		            // followed by its values joined with nothing between them, then CRLF. For
		            // example, Content-Length 512 gives "Content-Length:512\r\n".
		            strResponse="";
		            for(Map.Entry<String,List<String>> entry : m_hucL_connection.getHeaderFields().entrySet())
	            	{
	                	strResponse += entry.getKey()+":";
                        for(String s : entry.getValue()) strResponse+=s;
                        strResponse += "\r\n";
	            	}
		        }
		        else
		        {
		        	// For any code other than 200, the error stream is read to its end and
		        	// appended. A 404 page body therefore comes back as "COMERROR={K35}" followed
		        	// by the page text.
		        	InputStream in = m_hucL_connection.getErrorStream();
					BufferedInputStream bin = new BufferedInputStream(in);
					ByteArrayOutputStream bout = new ByteArrayOutputStream();
					byte[] buff = new byte[8196];

					// Set to 1 so the loop is entered once. The loop then ends when read returns
					// -1 at end of stream.
					int bytesRead = 1;

					while (bytesRead >= 0)
					{
						bytesRead = bin.read(buff, 0, buff.length);
						if (bytesRead > 0)
							bout.write(buff, 0, bytesRead);
					}
					strResponse += bout.toString();
		        }
			}
		}
		catch (MalformedURLException em)
		{
			// Each catch replaces the whole result instead of appending to it, so a partly built
			// header list is never returned after a failure.
			strResponse = "COMERROR={K35}";
			if(m_stt.debug)strResponse += "D4 ";
		}
		catch (ProtocolException ep)
		{
			strResponse = "COMERROR={K35}";
			if(m_stt.debug)strResponse += "D5 ";
		}
		catch (IOException ei)
		{
			strResponse = "COMERROR={K35}";
			if(m_stt.debug)strResponse = "COMERROR={K35}" + " D6 ";
		}
		catch (Throwable e)
		{
			strResponse = "COMERROR={K35}";
			if(m_stt.debug)strResponse = "COMERROR={K35}  D8 " + e;
			e.printStackTrace();
		}
		finally
		{
			// En cualquier caso, siempre cerramos el socket y terminamos la secuencia
			try
			{
				// A failure while disconnecting is not thrown. Instead it is appended as a marker
				// to whatever result has been built.
				if (m_hucL_connection != null)
					m_hucL_connection.disconnect();
			}
			catch (Throwable x)
			{
				strResponse += " **** ERROR en el finally (disconnect)";
			}

			// Cleared so that a later cancel() finds no connection and does nothing.
			m_hucL_connection = null;
		}

		return strResponse;
	}

	/**
	 * Disconnects whichever connection the running operation has stored. Its pending socket I/O
	 * then fails and ends up in one of that operation's catch blocks, which return a COMERROR
	 * string. Does nothing when no transfer is running.
	 */
	public final void cancel()
	{
		if(m_stt.debug)Log.v(TAG, "_________________HTTPCancel() { " + m_monitor);
		
	    try
		{
			if (m_hucL_connection != null)
				m_hucL_connection.disconnect();
		}
		catch (Throwable ex)
		{
			if(m_stt.debug)Log.v(TAG, "_________________HTTPCancel() exception ");
		}
	    
	    if(m_stt.debug)Log.v(TAG, "_________________HTTPCancel() }");
	}

	// ===================================================================================
	// UploadFile
	// ===================================================================================
	public final String uploadFile(MonitorCallback callback, String strUrl, String strFileName, String strPost, String strParam4FiledName, int monitor)
	{
		// Uploads one file as multipart/form-data. The body is the text fields from strPost
		// ("a=1&b=2"), then a file part named by strParam4FiledName, then the raw file bytes, then
		// a closing boundary. Its total length is computed before any byte is sent. Returns the
		// server body on 200, a COMERROR string otherwise, and "COMERROR={M8}" when the callback
		// stops the upload.
		if(m_stt.debug)Log.v(TAG, "_________________HTTPFileUpload() { url: " + strUrl + " file: " + strFileName);
		
		// The boundary text must be the same in the Content-Type header and in every separator
		// written into the body.
		String MULTIPART_FORM_DATA_BOUNDARY = "MULTI-PARTS-FORM-DATA-BOUNDARY";
	    System.setProperty("http.keepAlive", "false");
		String strResponse = "COMERROR={K35}";
		if(m_stt.debug)strResponse += " U1";
		// Becomes false as soon as onProgress returns false. That ends the loops below, and at the
		// end of the method it turns the result into the M8 code.
		boolean bLast = true;
		long ilContentLenght = 0;
		FileInputStream fis = null;
		
		// Keeps the text after the last '/'. For example, "/sdcard/a/track.gpx" becomes
		// "track.gpx". A name with no slash is kept whole, because lastIndexOf gives -1 and the
		// substring starts at 0.
		String strNameFile = strFileName.substring(strFileName.lastIndexOf('/') + 1);
		try
		{
			m_Url = new URL(strUrl);
			m_hucL_connection = (HttpURLConnection)m_Url.openConnection();
			m_monitor = monitor;
			
			if (m_hucL_connection != null)
			{
				StringBuilder sbParameters = new StringBuilder();
				// The body starts with a CRLF before the first boundary. That CRLF is part of
				// paramenterBytes and so is counted in the Content-Length.
				sbParameters.append("\r\n");
				
				// Splitting an empty string gives one empty element, which is why the fields are
				// added only when strPost is not empty.
				String pares[] = strPost.split("&");
				if(m_stt.debug)Log.v(TAG, "_________________HTTPFileUpload() length: " + pares.length);
				if(m_stt.debug)Log.v(TAG, "_________________HTTPFileUpload() data: " + strPost.length() + " " + strPost);
				
				if(strPost.length() > 0)
				{
					for (int i = 0; i < pares.length; i++) 
					{	 
						 // A limit of 2 keeps any further '=' inside the value, so "q=a=b" gives
						 // name "q" and value "a=b". A pair with no '=' is sent with an empty
						 // value.
						 String[] par = pares[i].split("=", 2);
						 sbParameters.append("--").append(MULTIPART_FORM_DATA_BOUNDARY).append("\r\n");
						 sbParameters.append("Content-Disposition: form-data; name=\"").append(par[0]).append("\"\r\n\r\n");
						 if(par.length > 1)
							 sbParameters.append(par[1]);
						 sbParameters.append("\r\n");
						 if(par.length > 1){
							 if(m_stt.debug)Log.v(TAG, "_________________HTTPFileUpload() param: " + i + " " + par[0] + "=" + par[1]);
						 }else{
							 if(m_stt.debug)Log.v(TAG, "_________________HTTPFileUpload() param: " + i + " " + par[0]);
						 }
					}
				}
				
				// The file part always declares application/octet-stream, whatever the file holds.
				sbParameters.append("--").append(MULTIPART_FORM_DATA_BOUNDARY).append("\r\n");
				sbParameters.append("Content-Disposition: form-data; ");
				sbParameters.append("name=\"").append(strParam4FiledName).append("\"; ");
				sbParameters.append("filename=\"").append(strNameFile).append("\"\r\n");
				sbParameters.append("Content-Type: application/octet-stream\r\n\r\n");
				String strParameter = sbParameters.toString();
				// Lengths are taken from the encoded bytes rather than from the string, so that
				// the computed Content-Length matches exactly what dout writes.
				byte[] paramenterBytes = strParameter.getBytes();

				StringBuilder sbFooter = new StringBuilder();
				// The footer's leading CRLF ends the file data. The boundary followed by "--"
				// closes the multipart body.
				sbFooter.append("\r\n--").append(MULTIPART_FORM_DATA_BOUNDARY).append("--\r\n");
				String strFooter = sbFooter.toString();
				byte[] footerBytes = strFooter.getBytes();
				
				fis = new FileInputStream(strFileName);
				long fileLength = fis.getChannel().size();
				
				// Total body size. For example, a 1000-byte file with 150 parameter bytes and the
				// 38-byte footer gives 1188.
				ilContentLenght =  fileLength + paramenterBytes.length + footerBytes.length;
				if(m_stt.debug)Log.v(TAG, "_________________HTTPFileUpload() contentLength: " + ilContentLenght + 
										     " paramenterBytes.length: " + paramenterBytes.length + 
										     " footerBytes.length:" + footerBytes.length + 
										     " fileLength: " + fileLength);

				if (m_stt.debug)Log.v(TAG, "_________________HTTPFileUpload() parameters: \r\n" + strParameter);
				if (m_stt.debug)Log.v(TAG, "_________________HTTPFileUpload() footer: \r\n" + strFooter);
				
				m_hucL_connection.setUseCaches(false);
				m_hucL_connection.setDoOutput(true);
				m_hucL_connection.setDoInput(true);
				// With fixed-length streaming the body is not buffered in memory, and the bytes
				// written must add up to exactly this count. The cast to int limits uploads to
				// under 2 GB.
				m_hucL_connection.setFixedLengthStreamingMode((int)ilContentLenght);
				m_hucL_connection.setRequestMethod("POST");
	    		m_hucL_connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + MULTIPART_FORM_DATA_BOUNDARY);
	    		m_hucL_connection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
	    		m_hucL_connection.setRequestProperty("Accept-Encoding", "identity"); // the answer is read as plain text
	    		m_hucL_connection.setRequestProperty("Accept-Charset", "ISO-8859-1,utf-8;q=0.7,*;q=0.7");
	    		m_hucL_connection.setRequestProperty("Content-Length", "" + ilContentLenght );
	    		m_hucL_connection.setRequestProperty("Connection", "Close"); // Close

	    		// Every request property above has to be set before connect(); the connection
	    		// accepts no more headers after it.
	    		m_hucL_connection.connect();

    			OutputStream out = m_hucL_connection.getOutputStream(); // Get a connection to pass the header
    			DataOutputStream dout = new DataOutputStream(out);
    			
    			// Parameters
    			dout.write(paramenterBytes);
    			// File contents
    			int n = -1;
    			long ilTotalWriteBytes = 0;
    			
    			// Read file
    			byte buff[] = new byte[8196];
    			String strProgressText = "";
    			// Never ask for more bytes than the file still has available
    			int iLengthBuff= buff.length;
    			
    			// Sends file bytes until the whole file length has been written or the callback
    			// asks to stop.
    			while (ilTotalWriteBytes < fileLength && bLast)
    			{
    				// available() caps each read to what the stream says is left. With nothing left,
    				// a full read gives -1 below.
    				if(buff.length > fis.available() && fis.available() > 0)
    					iLengthBuff=fis.available();
    					else iLengthBuff= buff.length;
    				
    				n = fis.read(buff, 0, iLengthBuff);
    				
    				if(n==-1)
    				{
    					// A read of -1 before fileLength is reached means the file ended early.
    					// The thrown IOException is turned into the U6 failure below.
    					fis.close();
    					throw new IOException();
    				}
    				else	
    					dout.write(buff, 0, n);
    				
    				// update report progress				
    				ilTotalWriteBytes += n;
       		    	// Progress text in whole kilobytes. For example, 5120 of 10240 bytes gives "5
       		    	// / 10 kb.".
       		    	strProgressText = (int)(ilTotalWriteBytes/1024) + " / " + (int)(fileLength/1024) + " kb.";
       		    	// Reports the bytes sent so far against the file size. A false return ends the
       		    	// loop after this chunk.
       		    	bLast = callback.onProgress((int)ilTotalWriteBytes, (int)fileLength, strProgressText, strNameFile, m_monitor);
    			}
    			fis.close();
    			
    			if(m_stt.debug)Log.v(TAG, "_________________HTTPFileUpload() File readed ");
    			
    			// Check
    			if (ilTotalWriteBytes != fileLength)
    			{
    				strResponse = "COMERROR={K35} ";
    				if(m_stt.debug)strResponse += "U2 ";
    				strResponse += strFileName;
    			}
    			else
    			{
    				// responsefooter
    				dout.write(footerBytes);
    				if(m_stt.debug)Log.v(TAG, "_________________HTTPFileUpload() Out writted");
    				// Flushing and closing the output finishes the request body before the
    				// response code is read.
    				dout.flush();
    				if(m_stt.debug)Log.v(TAG, "_________________HTTPFileUpload() Out flushed " + dout.size());
    				dout.close();
    				if(m_stt.debug)Log.v(TAG, "_________________HTTPFileUpload() Out closed");
    					
    				// Response
    				int iCode = m_hucL_connection.getResponseCode();
    				if(m_stt.debug)Log.v(TAG, "_________________HTTPFileUpload() response code " + iCode);
    							
    				// On a non-200 answer the result holds the status code, its message and the
    				// error body.
    				if(iCode != HttpURLConnection.HTTP_OK)
    				{
    					strResponse = "COMERROR={K35} ";
    					if(m_stt.debug)strResponse += "U3 ";
    					strResponse += iCode + " " + m_hucL_connection.getResponseMessage();
    					
    					InputStream in = m_hucL_connection.getErrorStream();
    	                BufferedInputStream  bin = new BufferedInputStream(in);
    	                ByteArrayOutputStream bout = new ByteArrayOutputStream();
    	                buff = new byte[8196];
    	                int bytesRead = 1;
    	                long iReaded = 0;
    	                strProgressText = "";

						// No callback is called in this loop, so bLast keeps its value and the
						// loop runs until end of stream.
						while (bytesRead >= 0 && bLast)
						{
    						bytesRead = bin.read(buff, 0, buff.length);
    						if (bytesRead > 0)
    							bout.write(buff, 0, bytesRead);
    						
    						iReaded += bytesRead;
    						strProgressText = (int)(iReaded/1024) + " / "+ (int)(fileLength/1024) + " kb.";
						}
						strResponse += bout.toString();
    				}
    				else
    				{
    					if(m_stt.debug)Log.v(TAG, "_________________HTTPFileUpload() response code ok ");
    					// getContentLength is -1 when the server gives no length. The read loop
    					// below then does not run, and the result is empty.
    					int iResponseContentLength = m_hucL_connection.getContentLength();
    					if(m_stt.debug)Log.v(TAG, "_________________HTTPFileUpload() responseContentLength " + iResponseContentLength);
    					
    					InputStream in = m_hucL_connection.getInputStream();
    	                BufferedInputStream  bin = new BufferedInputStream(in);
    	                ByteArrayOutputStream bout = new ByteArrayOutputStream();
    	                buff = new byte[8196];
    	                int bytesRead = 1;
    	                strProgressText = "";
    	                long iReaded = 0;
    	                
    	                if(m_stt.debug)Log.v(TAG, "_________________HTTPFileUpload() start read ");
    	                // Reads until the declared length, end of stream, or cancellation.
    	                // Progress here counts response bytes but is still measured against the
    	                // file length.
    	                while ((iReaded < iResponseContentLength) && bytesRead >= 0 && bLast)
    	                {
    						bytesRead = bin.read(buff, 0, buff.length);
    						if (bytesRead > 0)
    							bout.write(buff, 0, bytesRead);
    						// Call back
    						iReaded += bytesRead;
    						strProgressText = (int)(iReaded/1024) + " / " + (int)(fileLength/1024) + " kb.";
    						bLast = callback.onProgress((int)iReaded, (int)fileLength, strProgressText, strNameFile, m_monitor);
    					}
    					if(m_stt.debug)Log.v(TAG, "_________________HTTPFileUpload() bytesRead " + bytesRead);
    					
    					// The answer
    					strResponse = (bout.size() > 0 && iResponseContentLength > 0) ? bout.toString() : "";
    					if(m_stt.debug)Log.v(TAG, "_________________HTTPFileUpload() finish " + bout.size());
    				}
    			}
    		}
		}
		catch (MalformedURLException em)
		{
			strResponse = "COMERROR={K35}";
			if(m_stt.debug)strResponse += " U4 ";
		}
		catch (ProtocolException ep)
		{
			strResponse = "COMERROR={K35}";
			if(m_stt.debug)strResponse += " U5 ";
		}
		catch (IOException ei)
		{
			strResponse = "COMERROR={K35}";
			// In debug mode the file name is added to the I/O failure.
			if(m_stt.debug)strResponse = "COMERROR={K35} U6 " + strFileName + " ";
		}
		catch (Throwable e)
		{
			strResponse = "COMERROR={K35}";
			if(m_stt.debug)strResponse += " U7 ";
		}
		finally
		{
			// En cualquier caso, siempre cerramos el socket y terminamos la secuencia
			if (m_hucL_connection != null)
				m_hucL_connection.disconnect();
			m_hucL_connection = null;
			// Closes the file when an exception happened before the normal close. Closing an
			// already closed stream again has no effect.
			try { if (fis != null) fis.close(); } catch (IOException x) { }
		}

		// Cancellation overrides every other outcome, including a server answer that was already
		// read.
		if(!bLast)	strResponse = "COMERROR={M8}";
		
		if (m_stt.debug)Log.v(TAG, "_________________HTTPFileUpload() } " + strResponse);
		return strResponse;
	}

	// ===================================================================================
	// PostHTTPStr for Adding Content-Type  header. 
	// ===================================================================================
	public final String postForm(MonitorCallback callback, String strUrl, String strPost, int monitor)
	{
		// Posts the key=value pairs in strPost as multipart/form-data with no file. The answer is
		// read while onProgress is called. Returns the body on 200, a COMERROR string with the
		// code otherwise, or "COMERROR={M8}" on cancel.
		if(m_stt.debug)Log.v(TAG, "_________________POSTPostHTTPStr() { url: " + strUrl);
		
	    System.setProperty("http.keepAlive", "false");
		String strResponse = "COMERROR={K35}";
		if(m_stt.debug)strResponse += " U1";
		boolean bLast = true;
        int iResponseContentLength = 0;
		String MULTIPART_FORM_DATA_BOUNDARY = "MULTI-PARTS-FORM-DATA-BOUNDARY";
        
		try
		{
			m_Url = new URL(strUrl);
			
			m_hucL_connection = (HttpURLConnection)m_Url.openConnection();
			m_monitor = monitor;
			
			if (m_hucL_connection != null)
			{
				StringBuilder sbParameters = new StringBuilder();
				String pares[] = strPost.split("&");
				
				if(m_stt.debug)Log.v(TAG, "_________________POSTPostHTTPStr() length: " + pares.length);
				if(m_stt.debug)Log.v(TAG, "_________________POSTPostHTTPStr() data: " + strPost.length() + " " + strPost);
				
				if(strPost.length() > 0)
				{
					for (int i = 0; i < pares.length; i++) 
					{	
						 String[] par = pares[i].split("=", 2);
						 // Each part is a boundary line, a Content-Disposition line naming the
						 // field, a blank line, the value and a CRLF. The same parsing rules as in
						 // uploadFile apply.
						 sbParameters.append("--").append(MULTIPART_FORM_DATA_BOUNDARY).append("\r\nContent-Disposition: form-data; name=").append('"').append(par[0]).append('"').append("\r\n\r\n");
						 if(par.length > 1)
							 sbParameters.append(par[1]);
						 sbParameters.append("\r\n");
						 
						 if(par.length > 1){
							 if(m_stt.debug)Log.v(TAG, "_________________POSTPostHTTPStr() param: " + i + " " + par[0] + "=" + par[1]);
						 }else{
							 if(m_stt.debug)Log.v(TAG, "_________________POSTPostHTTPStr() param: " + i + " " + par[0]);
						 }
					}
				}
				
				// The footer built below closes the parts; with no fields, nothing is written.
				byte[] paramenterBytes = sbParameters.toString().getBytes();

				StringBuilder sbFooter = new StringBuilder();
				// Unlike the upload footer this one has no leading CRLF, because every part
				// written above already ends with one.
				sbFooter.append("--").append(MULTIPART_FORM_DATA_BOUNDARY).append("--\r\n");
				String strFooter = sbFooter.toString();
				byte[] footerBytes = strFooter.getBytes();
				
				if(m_stt.debug)Log.v(TAG, "_________________POSTPostHTTPStr() parameters: " + paramenterBytes.length + " " + sbParameters.toString() + " " + sbParameters.length());
				if (m_stt.debug)Log.v(TAG, "_________________POSTPostHTTPStr() footer: " + footerBytes.length + " " + strFooter);
				
				m_hucL_connection.setUseCaches(false);
				// With doOutput set, HttpURLConnection sends the request as POST. "METHOD" below
				// is only an extra request header.
				m_hucL_connection.setDoOutput(true);
				m_hucL_connection.setDoInput(true);
				m_hucL_connection.setRequestProperty("METHOD", "POST");
				m_hucL_connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + MULTIPART_FORM_DATA_BOUNDARY);
				m_hucL_connection.setRequestProperty("Content-Accept", "text/*,application/xhtml+xml");
				m_hucL_connection.setRequestProperty("Accept-Charset", "ISO-8859-1,utf-8;q=0.7,*;q=0.7");
				m_hucL_connection.setRequestProperty("Connection", "Close");
				
				m_hucL_connection.connect();

    			OutputStream out = m_hucL_connection.getOutputStream();
    			DataOutputStream dout = new DataOutputStream(out);
    			
    			dout.write(paramenterBytes);
    			// An empty strPost sends an empty body with no closing boundary.
    			if(strPost.length() > 0)
    				dout.write(footerBytes);
    			if(m_stt.debug)Log.v(TAG, "_________________POSTPostHTTPStr() Out writted");
    			dout.flush();
    			if(m_stt.debug)Log.v(TAG, "_________________POSTPostHTTPStr() Out flushed");
    			dout.close();
    			if(m_stt.debug)Log.v(TAG, "_________________POSTPostHTTPStr() Out closed");
    			
				// Response
				int iCode = m_hucL_connection.getResponseCode();
				if(m_stt.debug)Log.v(TAG, "_________________POSTPostHTTPStr() response code " + iCode);
							
				// Unlike uploadFile, the error body is not read here; only the code and message
				// are returned.
				if(iCode != HttpURLConnection.HTTP_OK)
				{
					strResponse = "COMERROR={K35} ";
					if(m_stt.debug)strResponse += "U3 ";
					strResponse += iCode + " " + m_hucL_connection.getResponseMessage();
				}
				else
				{
					if(m_stt.debug)Log.v(TAG, "_________________POSTPostHTTPStr() response code ok ");
					iResponseContentLength = m_hucL_connection.getContentLength();
					if(m_stt.debug)Log.v(TAG, "_________________POSTPostHTTPStr() responseContentLength " + iResponseContentLength);

    				// Answer
					InputStream in = m_hucL_connection.getInputStream();
    	            BufferedInputStream  bin = new BufferedInputStream(in);
    	            ByteArrayOutputStream bout = new ByteArrayOutputStream();
    	            byte[] buff = new byte[8196];
    	            int bytesRead = 1;
    	            long ilReaded = 0;   	            
    	                
    	            if(m_stt.debug)Log.v(TAG, "_________________POSTPostHTTPStr() start read ");
    	            // When the server gives no length (-1), reading goes on until end of stream.
    	            // Otherwise it stops at the declared length.
    	            while (((ilReaded < iResponseContentLength) || (iResponseContentLength < 0)) && (bytesRead >= 0) && bLast)
    	            {
    					bytesRead = bin.read(buff, 0, buff.length);
    					if(m_stt.debug)Log.v(TAG, "_________________POSTPostHTTPStr() reading " + ilReaded + " responseContentLength" + iResponseContentLength + 
    							"bytesRead" + bytesRead + "ok" + bLast);
    					
    					if (bytesRead > 0)
    						bout.write(buff, 0, bytesRead);
    					
    					// Call back
    					ilReaded += bytesRead;
    					// The total is passed as 0 because it is not known to this loop. For
    					// example, 12300 bytes read gives "12 kb.".
    					bLast = callback.onProgress((int)ilReaded, 0, (int)(ilReaded /1024) + " kb.", "", m_monitor);
    				}
					
    				if(m_stt.debug)Log.v(TAG, "_________________POSTPostHTTPStr() bytesRead " + bytesRead);
    				
    				// The answer
    				strResponse = (bout.size() > 0) ? bout.toString() : "";
    				if(m_stt.debug)Log.v(TAG, "_________________POSTPostHTTPStr() finish " + bout.size());
				}
			}
			
		}
		catch (MalformedURLException em)
		{
			strResponse = "COMERROR={K35}";
			if(m_stt.debug)strResponse += " U4 ";
		}
		catch (ProtocolException ep)
		{
			strResponse = "COMERROR={K35}";
			if(m_stt.debug)strResponse += " U5 ";
		}
		catch (IOException ep)
		{
			strResponse = "COMERROR={K35}";
			if(m_stt.debug)strResponse += " U6 ";
		}
		catch (Throwable e)
		{
			strResponse = "COMERROR={K35}";
			if(m_stt.debug)strResponse += " U7 ";
		}
		finally
		{
			// En cualquier caso, siempre cerramos el socket y terminamos la secuencia
			if (m_hucL_connection != null)
				m_hucL_connection.disconnect();
			
			m_hucL_connection = null;
		}

		// Cancellation replaces any body or error already built.
		if(!bLast)	strResponse = "COMERROR={M8}";
		
		if (m_stt.debug)Log.v(TAG, "_________________POSTPostHTTPStr() } " + strResponse);
		return strResponse;
	}

	// ===================================================================================
	// Borrar recurso
	// ===================================================================================
	public final String deleteResource(String strUrl, int monitor)
	{
	    // Sends a DELETE. Only 204 No Content counts as success; any other code, 200 included,
	    // appends the error body to the failure string.
	    System.setProperty("http.keepAlive", "false");
		String strResponse = "COMERROR={K35}";
		if(m_stt.debug)strResponse += " D1";

		try
		{
			m_Url = new URL(strUrl);
			m_hucL_connection = (HttpURLConnection) m_Url.openConnection();
			m_monitor = monitor;

			if (m_hucL_connection != null)
			{
				// Prepare the DELETE params
				m_hucL_connection.setRequestMethod("DELETE");
		        if (m_hucL_connection.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT)
                    {    
                        strResponse = "Successfully removed";
		        }
                else
                    {
                        InputStream in = m_hucL_connection.getErrorStream();
                        BufferedInputStream bin = new BufferedInputStream(in);
                        ByteArrayOutputStream bout = new ByteArrayOutputStream();
                        byte[] buff = new byte[8196];
                        int bytesRead = 1;
                            while (bytesRead >= 0)
                            {
                                bytesRead = bin.read(buff, 0, buff.length);
                                if (bytesRead > 0)
                                    bout.write(buff, 0, bytesRead);
                            }
                        strResponse += bout.toString();
                    }
			}
		}
		catch (MalformedURLException em)
		{
			strResponse = "COMERROR={K35}";
			if(m_stt.debug)strResponse += "D4 ";
		}
		catch (ProtocolException ep)
		{
			strResponse = "COMERROR={K35}";
			if(m_stt.debug)strResponse += "D5 ";
		}
		catch (IOException ei)
		{
			strResponse = "COMERROR={K35}";
			if(m_stt.debug)strResponse = "COMERROR={K35}" + " D6 ";
		}
		catch (Throwable e)
		{
			strResponse = "COMERROR={K35}";
			if(m_stt.debug)strResponse = "COMERROR={K35}  D8 " + e;
			e.printStackTrace();
		}
		finally
		{
			// En cualquier caso, siempre cerramos el socket y terminamos la secuencia
			try
			{
				if (m_hucL_connection != null)
					m_hucL_connection.disconnect();
			}
			catch (Throwable x)
			{
				strResponse += " **** ERROR en el finally (disconnect)";
			}

			m_hucL_connection = null;
		}

		// Returns "Successfully removed" on success, or the failure string with any error body
		// appended.
		return strResponse;
	}

    // ===================================================================================	
	// HTTPDownload
	// ===================================================================================	
	public final String downloadFile(MonitorCallback callback, String strUrl, int iAppend, String strFilename, String strFileName, String strRange, String strUserAgent, int monitor, int iTimeout)
	{
		// Downloads strUrl with GET. When iAppend is above 0 the body is written to strFilename,
		// through a .part file if resumeDownloads is set. Otherwise it is returned as a string. A
		// successful file download returns an empty string.
		if(m_stt.debug)Log.v(TAG, "_________________HTTPDownload() urlString: " + strUrl);
		if(m_stt.debug)Log.v(TAG, "_________________HTTPDownload() afile: " + iAppend);
		if(m_stt.debug)Log.v(TAG, "_________________HTTPDownload() nom: " + strFilename);
		if(m_stt.debug)Log.v(TAG, "_________________HTTPDownload() fileName: " + strFileName);
		if(m_stt.debug)Log.v(TAG, "_________________HTTPDownload() contentType: " + strRange);
		if(m_stt.debug)Log.v(TAG, "_________________HTTPDownload() userAgent: " + strUserAgent);
		if(m_stt.debug)Log.v(TAG, "_________________HTTPDownload() monitor: " + monitor);
		if(m_stt.debug)Log.v(TAG, "_________________HTTPDownload() segs_timeout: " + iTimeout);

	    System.setProperty("http.keepAlive", "false");
		String strResponse = "COMERROR={K35}";
		if(m_stt.debug)strResponse += " D1";
		boolean bLast = true;
		String strNameFile = "";
		FileOutputStream fos = null;
		// The short name is only sent to the callback. In-memory downloads pass an empty name.
		if (iAppend > 0) // if saving to a file
        {
			int iLength = strFilename.length();
			strNameFile = strFilename.substring(strFilename.lastIndexOf('/') + 1, iLength);
        }

		try
		{
			m_Url = new URL(strUrl);
			m_hucL_connection = (HttpURLConnection) m_Url.openConnection();
			m_monitor = monitor;

			if (m_hucL_connection != null)
			{
				// Prepare the connection
				m_hucL_connection.setUseCaches(false);
				m_hucL_connection.setDoInput(true);
		        m_hucL_connection.setRequestProperty("connection", "close");
		        if (strUserAgent.length() > 0)
		        {
		        	m_hucL_connection.setRequestProperty("User-Agent", strUserAgent);
		        }
		        // iTimeout is in seconds, so 30 gives 30000 ms. Only connecting is bounded by it.
		        m_hucL_connection.setConnectTimeout(iTimeout*1000);
				// A .part left by an earlier download is resumed from its end: the Range is asked
				// before connecting, as a connected request takes no more headers.
				if (iAppend > 0 && m_stt.resumeDownloads && new File(strFilename + ".part").length() > 0)
					m_hucL_connection.setRequestProperty("Range", "bytes=" + new File(strFilename + ".part").length() + "-");
					
				// Transfer
				m_hucL_connection.connect();
				// Content length is -1 when unknown. On a 206 it is the size of the remaining
				// range, so progress counts only the bytes of this attempt.
				int iContentLength = m_hucL_connection.getContentLength();
				int responseCode = m_hucL_connection.getResponseCode();
			    if(responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL)
			    {
			    	byte[] buff = new byte[8196];
					int bytesRead = 1;
					int iReaded = 0;
					String strProgressText = "";

					// If we save to a file
					if (iAppend > 0)
					{
						// If we resume through a .part file
						if (m_stt.resumeDownloads)
						{
					        // If we must delete the existing file.
				            File fTemp = new File(strFilename);
				            // The finished file is removed first, so the rename at the end does
				            // not run into an existing copy.
				            if(fTemp.exists())
				                fTemp.delete();							

						    m_strPartFilename = strFilename + ".part";
						    
						    // Open or create the .part file and find out if resumed.
						    // Only a 206 answer continues the .part; a whole body (200) starts it over.
						    fos = new FileOutputStream(m_strPartFilename, responseCode == HttpURLConnection.HTTP_PARTIAL);
						    FileChannel channel = fos.getChannel();
						    // After an append open, the position equals the bytes already saved.
						    // On a 200 the file is truncated and the position is 0.
						    long ResumeOffset = channel.position();
						    m_lResumePos = ResumeOffset;
							if (ResumeOffset > 0)
							{
								// The server was asked for the rest of the file before connecting, for
								// example "bytes=5000-" after 5000 saved bytes.
								if (m_stt.debug)Log.v(TAG, "_________________HTTPDownload() Range: " + m_lResumePos);
							}
							
							InputStream in = m_hucL_connection.getInputStream();
							BufferedInputStream bin = new BufferedInputStream(in);

							// Copies the body into the .part file until end of stream or until the
							// callback asks to stop.
							while (bytesRead >= 0 && bLast)
							{
								bytesRead = bin.read(buff, 0, buff.length);
								if (bytesRead > 0)
								{
									fos.write(buff, 0, bytesRead);

									// Report progress
									iReaded += bytesRead;
									// The text passed here is the one built after the previous
									// chunk, so the first call gets "" and each later call is one
									// chunk behind.
									bLast = callback.onProgress(iReaded, iContentLength, strProgressText, strNameFile, m_monitor);
									if (iContentLength > 0)
										strProgressText = iReaded/1024 + " / " + iContentLength/1024 + " kb.";
									else
										strProgressText = iReaded/1024 + " kb.";
								}
							}

							bin.close();

							// Finish
							fos.flush();
							fos.close();
							// An empty string means success to the caller.
							strResponse = "";

							// We must rename the .part resume file to the real filename.
			    		    File fTo = new File(m_strPartFilename);
			    		    // The .part file takes the final name only after the whole body has
			    		    // been copied.
			    		    fTo.renameTo(new File(strFilename));
        				    if (m_stt.debug)Log.v(TAG, "_________________HTTPDownload() File " + m_strPartFilename + " .Renamed to:" + strFilename);
        				    if (m_stt.debug)Log.v(TAG, "_________________HTTPDownload() bytesReaded: " + iReaded);
        				}
						else
						{
							// Without resume, the target is truncated and overwritten from the
							// start.
							fos = new FileOutputStream(strFilename);
						
							InputStream in = m_hucL_connection.getInputStream();
							BufferedInputStream bin = new BufferedInputStream(in);

							while (bytesRead >= 0 && bLast)
							{
								bytesRead = bin.read(buff, 0, buff.length);
								if (bytesRead > 0)
								{
									fos.write(buff, 0, bytesRead);

									// Report progress
									iReaded += bytesRead;
									bLast = callback.onProgress(iReaded, iContentLength, strProgressText, strNameFile, m_monitor);
									if (iContentLength > 0)
										strProgressText = iReaded/1024 + " / " + iContentLength/1024 + " kb.";
									else
										strProgressText = iReaded/1024 + " kb.";
								}
							}

							bin.close();

							// Finish
							fos.flush();
							fos.close();
							strResponse = "";
							if (m_stt.debug)Log.v(TAG, "_________________HTTPDownload() bytesReaded: " + iReaded);
						}
					}
					else // Normal
					{
						// An in-memory download keeps the whole body in a byte buffer and turns it
						// into a string only at the end.
						InputStream in = m_hucL_connection.getInputStream();
						BufferedInputStream bin = new BufferedInputStream(in);
						ByteArrayOutputStream bout = new ByteArrayOutputStream();

						// Download
						while (bytesRead >= 0 && bLast)
						{
							bytesRead = bin.read(buff, 0, buff.length);
							if (bytesRead > 0)
							{
								bout.write(buff, 0, bytesRead);

								// Report progress
								iReaded += bytesRead;
								// Here the text is built before the callback, unlike the file
								// branches. For example, 20480 of 102400 bytes gives "20 / 100
								// kb.".
								strProgressText = iContentLength > 0 ? iReaded/1024 + " / " + iContentLength/1024 + " kb." : iReaded/1024 + " kb.";
								bLast = callback.onProgress(iReaded, iContentLength, strProgressText, strNameFile, m_monitor);
							}
						}

						bin.close();

						if (m_stt.debug)Log.v(TAG, "_________________HTTPDownload() bytesReaded: " + iReaded);
						
						// Finish: an empty body keeps the error response
						if (bout.size() > 0)
							strResponse = bout.toString();
					}
			    }
			    else // Not HTTP_OK respose        
			    {
			    	// A code other than 200 and 206 (Partial Content, the answer to a resume's Range)
			    	// is reported with the numeric code appended.
			    	strResponse = "COMERROR={K35} ";
					if(m_stt.debug)strResponse += "D2 ";
					// For example, a 404 answer returns "COMERROR={K35} 404".
					strResponse += responseCode;
			    }
			}
		}
		catch (SocketTimeoutException et)
		{
			// SocketTimeoutException extends IOException, so it has to be caught before the
			// IOException handler to get its own debug text.
			strResponse = "COMERROR={K35}";
			if (m_stt.debug)strResponse = "COMERROR={K35}D9 " + iAppend + " timeout: " + iTimeout;
		}
		catch (MalformedURLException em)
		{
			strResponse = "COMERROR={K35}";
			if (m_stt.debug)strResponse += "D4 " + iAppend + " ";
		}
		catch (ProtocolException ep)
		{
			strResponse = "COMERROR={K35}";
			if (m_stt.debug)strResponse += "D5 " + iAppend + " ";
		}
		catch (IOException ep)
		{
			strResponse = "COMERROR={K35}";
			// In debug mode, file downloads report the target path, while in-memory downloads
			// report a different code.
			if (iAppend > 0)
			{
				if (m_stt.debug)strResponse = "COMERROR={K35} D6 " + iAppend + " " + strFilename;
			}
			else
			{
				if (m_stt.debug)strResponse = "COMERROR={K35} D7 " + iAppend;
			}
		}
		catch (Throwable e)
		{
			strResponse = "COMERROR={K35}";
			if (m_stt.debug)strResponse = "COMERROR={K35}  D8 " + iAppend + " " + e;
			e.printStackTrace();
		}
		finally
		{
			// En cualquier caso, siempre cerramos el socket y terminamos la secuencia
			try
			{
				if (m_hucL_connection != null)
					m_hucL_connection.disconnect();
				// Also closes the output file when an exception stopped the copy. The .part file
				// then keeps the bytes already written, and a later resumable call asks for the
				// range after them.
				if (fos != null)
					fos.close();
			}
			catch (Throwable x)
			{
				strResponse += " **** ERROR en el finally (disconnect)";
			}

			m_hucL_connection = null;
		}

		// The result is logged before the M8 cancel code replaces it, so that the debug log keeps
		// the real outcome.
		if (!bLast)
		{
			if (m_stt.debug)Log.v(TAG, "_________________HTTPDownload() } Response (" + monitor + "):" + strResponse);
			strResponse = "COMERROR={M8}";
		}
		
		if (m_stt.debug)Log.v(TAG, "_________________HTTPDownload() } Response (" + monitor + "):" + strResponse);
		return strResponse;
	}

}
