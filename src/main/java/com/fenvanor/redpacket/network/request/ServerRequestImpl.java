/*
 * Executes one JsonAuthRequest through the shared HttpWorker. On HTTP 200 it reads the whole
 * response body into a byte array and passes it to the request's parseResponseWithListenerType. A
 * non-200 status or any exception sends Error(1) to the request's listener and sets its error
 * flag. The finally block then releases the entity, or reports Error(1) if no entity was obtained
 * and nothing has been reported yet.
 */
package com.fenvanor.redpacket.network.request;

import com.fenvanor.redpacket.network.Error;
import com.fenvanor.redpacket.network.HttpWorker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;

public class ServerRequestImpl implements Runnable {
	
	private JsonAuthRequest mRequest = null;
	
	/**
	 * Kept as a field rather than a local so the finally block can tell whether an entity was
	 * obtained.
	 */
	private HttpEntity entity;
	
	private HttpWorker mHttpWorker;
	
	public ServerRequestImpl(HttpWorker httpWorker, JsonAuthRequest request){
		mRequest = request;
		mHttpWorker = httpWorker;
	}
	
	@Override
	public void run() {
		try {
				HttpResponse resp = mHttpWorker.doHttpRquest(mRequest);
				
				final StatusLine statusLine = resp.getStatusLine();

				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					
					entity = resp.getEntity();
					InputStream input = entity.getContent();
					
					// When the entity has no content stream, neither parsing nor an error callback
					// happens here.
					if (input != null) {
						ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
						int ch;
						while ((ch = input.read()) != -1) {
							bytestream.write(ch);
						}
						byte[] responsedata = bytestream.toByteArray();
						bytestream.close();
				        
						mRequest.parseResponseWithListenerType(responsedata);
						
					}
				}
				else{
					// already reported here, so the finally block must not report again
					mRequest.setErrorFlag(true);
					mRequest.mResponseListener.onError(new Error(1));
				}

		} 
		catch (Exception ex) {
				ex.printStackTrace();
				mRequest.setErrorFlag(true);
				mRequest.mResponseListener.onError(new Error(1));
		}
		finally{
			
				try {
					
					if (entity != null) {
						entity.consumeContent();
					}else{
						
						if(!mRequest.isErrorFlag())
							mRequest.mResponseListener.onError(new Error(1));
					}
					
				} catch (IOException e) {
					e.printStackTrace();
					mRequest.mResponseListener.onError(new Error(1));
				}
		}
	}

}
