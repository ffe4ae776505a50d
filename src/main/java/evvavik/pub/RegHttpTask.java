/*
 * Runs one request to the registration server off the main thread and turns the reply into
 * preference updates, flags and dialogs. doInBackground calls postData, which builds the URL from
 * the SERVER_URI string resource plus a path chosen by CMD. postData sends the first argument as a
 * UTF-8 XML body and publishes the response text, or null on failure. onProgressUpdate runs on the
 * UI thread, reads the status code from the shared response field, and branches on status and then
 * on CMD. doInBackground returns null and onPostExecute does nothing, so all handling happens in
 * onProgressUpdate.
 */
package evvavik.pub;

import android.content.Context;
import android.os.AsyncTask;

import com.evvavik.dev.R;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import evvavik.HTTP_CMD;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;

public class RegHttpTask extends AsyncTask<String, String, Double> {

    Context context;
    HTTP_CMD CMD;
	/**
	 * postData writes this field on the worker thread and onProgressUpdate reads it afterwards.
	 * postData resets it to null at the start of each call.
	 */
	HttpResponse response = null;

    /**
     * CMD selects both the HTTP request that is sent and how its reply is handled.
     */
    public RegHttpTask(Context con, HTTP_CMD Cmd) {
	    context = con;
	    CMD = Cmd;
    }

	@Override
    protected Double doInBackground(String... strings) {
         // At least one string must be passed, because postData reads vals[0] before choosing a
         // request.
         postData(strings);
         return null;
     }

     protected void onProgressUpdate(String... progress) {
		String GetData = progress[0];

		// A null body means the request threw, no request was made, there was no response entity,
		// or reading the body failed. The server-error dialog appears only while
		// had_show_server_errmsg is false; setting the flag makes later failures skip it.
		if(progress[0] == null) {
        	if(!ProductRef.had_show_server_errmsg) {
        		ProductRef.had_show_server_errmsg = true;
            	DialogSwitch.info( (EvvaVikActivity) ProductRef.cur_activity, POP.CHECK_EVVAVIK.ordinal() );
        	}
		} else {
        	// A non-null body is only published when response was non-null, so response can be
        	// read here.
        	switch(response.getStatusLine().getStatusCode()) {
        	    case HttpStatus.SC_OK:// code=200
                    switch(CMD){
                        case QUERY:
                        {
			                // A 200 reply to QUERY passes the body and these four tag names to
			                // ParseXMLString.getNodeData. It then sets the flags that mark the
			                // account as fetched and the screen as needing a refresh.
			                String[] tagName = {SharedPrefsUtil.REG_FIRST_NAME, SharedPrefsUtil.REG_LAST_NAME, SharedPrefsUtil.REG_GANDER_BOOL, SharedPrefsUtil.REG_COUNTRY};
                            System.out.println("POST SC_OK----------------------------");// 200
                            ParseXMLString.getNodeData(context, GetData, tagName);
                            ProductRef.getRegAcount = true;
                            ProductRef.refashScreen = true;
                        }
                        break;
                        case GET_MODEEL_NAME:
			                ProductRef.modelName_str = ParseXMLString.modelName(GetData,"model");
			                DialogSwitch.info( (EvvaVikActivity) ProductRef.cur_activity, POP.DEVICE_MODEL.ordinal() );
                        break;
                        case RESEND:
                        {
                    		DialogSwitch.info( (EvvaVikActivity) ProductRef.cur_activity, POP.CHECK_EMAIL.ordinal());
                        }
                        break;
                        case REGISTER:
			                ParseXMLString.messageCode(GetData);
                            System.out.println("REGISTER: OK");
                    		DialogSwitch.info( (EvvaVikActivity) ProductRef.cur_activity, POP.CHECK_EMAIL.ordinal());

                            // After a successful register, the current REG_BIRTH (default "0") is
                            // copied into REG_BIRTH_BE_SET.
                            String curBirth = SharedPrefsUtil.getValue(context, SharedPrefsUtil.REG_BIRTH, "0");
                            SharedPrefsUtil.putValue(context, SharedPrefsUtil.REG_BIRTH_BE_SET, curBirth);
                        break;
                        case REG_CONFIRM:
                        {
			                System.out.println("REG_CONFIRM: OK");
			                String[] tagName = {SharedPrefsUtil.REG_EMAIL_CONFIRED};
			                ParseXMLString.getNodeData(context, GetData, tagName);
                            // The parsed REG_EMAIL_CONFIRED must equal "1". If it does, the app
                            // leaves lite mode and stores false under "Basic"; otherwise a
                            // resend-email dialog is shown.
                            if(SharedPrefsUtil.getValue(context, SharedPrefsUtil.REG_EMAIL_CONFIRED, "0").equals("1")){//register ok
                                //set to full version

                                ProductRef.isLiteVersion = false;
                                SharedPrefsUtil.putValue(context, "Basic", ProductRef.isLiteVersion);//true=Basic_version

                        		DialogSwitch.info( (EvvaVikActivity) ProductRef.cur_activity, POP.UPDATA_OK.ordinal());
                            } else {//not confirmed
                        		DialogSwitch.info( (EvvaVikActivity) ProductRef.cur_activity, POP.RESEND_EMAIL.ordinal());
                            }

                        }
                        break;
                        default:
                        break;
                    }//end of switch(CMD){
	            break;
        	    case HttpStatus.SC_NOT_FOUND:// code=404
                    switch(CMD){
                        case QUERY:
                        {
                            System.out.println(GetData);
	                		System.out.println("POST SC_NOT_FOUND ----------------------------"); //result number 404
                            // Only a body of exactly "Not Found" clears the stored registration
                            // fields. It resets gender to "1" and marks the data as not coming
                            // from the server. Any other 404 body for QUERY changes nothing.
                            if(GetData.equals("Not Found")){
							    SharedPrefsUtil.putValue(context, SharedPrefsUtil.REG_FIRST_NAME, null);
							    SharedPrefsUtil.putValue(context, SharedPrefsUtil.REG_LAST_NAME, null);
							    SharedPrefsUtil.putValue(context, SharedPrefsUtil.REG_GANDER_BOOL, "1");
							    SharedPrefsUtil.putValue(context, SharedPrefsUtil.REG_COUNTRY, null);
							    SharedPrefsUtil.putValue(context, SharedPrefsUtil.REG_PRODUCT_MODEL, null);
							    SharedPrefsUtil.putValue(context, SharedPrefsUtil.REG_PRODUCT_SN, null);
							    SharedPrefsUtil.putValue(context, SharedPrefsUtil.REG_PURCHASE, null);

                                ProductRef.refashScreen = true;
                                ProductRef.getRegDataFromServer = false;
								ProductRef.getRegAcount = true;
                            }
                        }
                        break;
                        case REG_CONFIRM:
							// A 404 on confirmation sends the app back to the registration page.
							ProductRef.setScreenType(SCREEN_TYPE.REG_PAGE);
                        break;
                        default:
                        break;
                    }//end of switch(CMD){
	            break;
	            case HttpStatus.SC_CONFLICT: // (409)
                    switch(CMD){
                        // A 409 for QUERY or REGISTER shows the check-email dialog, while
                        // REG_CONFIRM only logs.
                        case QUERY:
		            		System.out.println("QUERY: \ufffd\u0224\ufffdw\ufffds\ufffdb\ufffd\ufffd email \ufffd\ufffd\ufffdT\ufffd{");
		            		DialogSwitch.info( (EvvaVikActivity) ProductRef.cur_activity, POP.CHECK_EMAIL.ordinal());
                        break;
                        case REGISTER:
			                ParseXMLString.messageCode(GetData);
                    		DialogSwitch.info( (EvvaVikActivity) ProductRef.cur_activity, POP.CHECK_EMAIL.ordinal());
                        break;
                        case REG_CONFIRM:
			                System.out.println("REG_CONFIRM: \ufffd\ufffdU");
                            break;
                        default:
                        break;
                    }//end of switch(CMD){
	            break;
        	    // Any other status code, or a CMD with no case under its status, is ignored.
        	    default:
		        break;
        	}
        }
	}



	public void postData(String[] vals) {
		BasicHttpParams params = new BasicHttpParams();
		response = null;

        // Only the connection phase is limited here, to 3000 ms.
        HttpConnectionParams.setConnectionTimeout(params, 3000);// 3sec

		HttpClient httpclient = new DefaultHttpClient(params); // Create HTTP Client

		String url_str = context.getResources().getString(R.string.SERVER_URI);

		try {
			StringEntity entity;
			// The body entity is built for every command, but the GET branch never attaches it.
			entity = new StringEntity(vals[0],"UTF-8");

            switch(CMD){
                case GET_MODEEL_NAME:
                {
					// The model lookup uses a fixed path under the server URI.
					url_str += "/models/OU-2001AN 1.0.8 (2022.03.10.1627)";

                    // spaces are not allowed in a request URI
                    HttpGet get = new HttpGet(url_str.replace(" ", "%20"));
	                System.out.println(url_str);
                    response = httpclient.execute(get); // Execute HTTP Get Request
				}
                break;
                case REGISTER:
				{
					url_str += "/user/";
					// The stored REG_EMAIL becomes the last path segment of the PUT target.
					url_str += SharedPrefsUtil.getValue(context, SharedPrefsUtil.REG_EMAIL, null);

					HttpPut httppost = new HttpPut(url_str);
                	httppost.addHeader("Content-Type","text/xml; charset=UTF-8");
					httppost.setEntity(entity);
					response = httpclient.execute(httppost); // Execute HTTP Put Request
                }
                break;
                // QUERY falls through to REG_CONFIRM, so both post to /query and only their bodies
                // differ.
                case QUERY:

                case REG_CONFIRM:
				{
					url_str += "/query";

					HttpPost httppost = new HttpPost(url_str);
                	httppost.addHeader("Content-Type","text/xml; charset=UTF-8");
					httppost.setEntity(entity);
					response = httpclient.execute(httppost); // Execute HTTP Post Request
                }
				break;
                case RESEND:
				{
					url_str += "/resend";

					HttpPost httppost = new HttpPost(url_str);
                	httppost.addHeader("Content-Type","text/xml; charset=UTF-8");
					httppost.setEntity(entity);
					response = httpclient.execute(httppost); // Execute HTTP Post Request
				}
				break;
                // Any other command sends nothing, so response stays null and null is published,
                // which the UI handles as a server error.
                default:
                break;
            }

            String tempStr=null;
			if(response!=null){
				HttpEntity  resEntity = response.getEntity();

				// With no entity the body stays null; a parse or read failure also leaves null.
				if(resEntity!= null)
					try{
						System.out.println("-------------------");
						tempStr = EntityUtils.toString(resEntity);
					}catch(ParseException e){tempStr = null;
					}catch(IOException e){tempStr = null;
					}
			}

			// This hands the body to onProgressUpdate on the UI thread.
			publishProgress(new String[]{tempStr}); // From Post(void) to  onProgressUpdate(Object...)
		}catch(ClientProtocolException connException) {
			// Protocol and I/O failures also publish null, so the UI path always runs once per
			// postData that reaches this point.
			publishProgress(new String[]{null}); // From Post(void) to  onProgressUpdate(Object...)
        } catch(IOException  ioexception) {
			publishProgress(new String[]{null}); // From Post(void) to  onProgressUpdate(Object...)
        }

	  }

	@Override
	protected void onPostExecute(Double result) {
    }
}
