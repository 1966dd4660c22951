/*
 * Handles an NFC NDEF tap: it reads the tag id and the first NDEF message, takes the last path
 * segment of the first record's URI as a code, and looks it up on the server in GetTagTask. The
 * server's ServerTag goes to processTag. When the server gives null, a custom tag built from a
 * decrypted text record goes there instead. processTag then either runs GetProductsTask for the
 * three collectible products or shows a character image or opens a store page, depending on the
 * tag's action. nTagHandler writes record1, record2 and uid before any task starts, and the tasks'
 * onPostExecute reads them on the UI thread.
 */
package com.galdevio.interceptor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Launcher extends Activity {
	
	/**
	 * record1 and record2 are the first two records of the first message. record2 stays null for a
	 * one-record message, and then a failed server lookup shows nothing.
	 */
	private NdefRecord record1;
	private NdefRecord record2;
	/**
	 * Tag hardware id; its first four bytes become the decryption salt for the fallback payload.
	 */
	private byte[] uid;
	private Uri data;
	private Button continueBtn;
	private LinearLayout dialogheading;
	private LinearLayout interstitial;
	private ImageView interstitialImage;
	private Context context;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// The application context is what the tasks hand to Sounds and ServerAdapter.
    	context = getApplicationContext();
    	
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.launcher);

    	continueBtn = this.findViewById(R.id.continueBtn);
    	interstitialImage = this.findViewById(R.id.interstitial_image);
    	interstitial = this.findViewById(R.id.interstitial_body);
    	dialogheading = this.findViewById(R.id.dialog_heading);
    	
    	// Closing the activity here also ends the process through onDestroy.
    	continueBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

    }

    @Override
    protected void onResume() {
		Intent intent = getIntent();
        // Only an NDEF_DISCOVERED intent triggers a lookup; a plain ACTION_MAIN start just shows
        // the layout.
        if ((intent != null) && !intent.getAction().equals(Intent.ACTION_MAIN)) {
        	if (intent.getAction().equals(NfcAdapter.ACTION_NDEF_DISCOVERED)) {
        		nTagHandler(intent);
        		// Clearing the intent stops a later onResume, for example after returning from the
        		// store, from handling the same tap twice. getIntent then returns null, and the
        		// check above skips it.
        		setIntent(null);
        	}
        }
        
        super.onResume();
    }
    

    private void nTagHandler(Intent intent) {
    	Tag ntag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		uid = ntag.getId();
		
        NdefMessage[] msgs = getNdefMessages(intent);
		// The length check guards an empty NDEF extra. Without the extra, getNdefMessages returns
		// one message holding a single empty unknown-type record.
		if (msgs.length >= 1) {
			NdefRecord[] records = msgs[0].getRecords();
			record1 = records[0];
			if (records.length > 1) {
				record2 = records[1];
			}
			if (UriRecord.isUri(record1)) {
				UriRecord mUri = UriRecord.parse(record1);
				String rawdata = mUri.getUri().getLastPathSegment();
				new GetTagTask().execute(rawdata);
			}
		}
    }
    
    private NdefMessage[] getNdefMessages(Intent intent) {
        // Parse the intent
        NdefMessage[] msgs = null;
        Parcelable[] rawMsgs = intent.getParcelableArrayExtra(
                NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (rawMsgs != null) {
            msgs = new NdefMessage[rawMsgs.length];
            for (int i = 0; i < rawMsgs.length; i++) {
                msgs[i] = (NdefMessage) rawMsgs[i];
            }
        } else {
            // Unknown tag type
            byte[] empty = new byte[0];
            // Gives callers at least one message with at least one record even when the intent
            // carried no NDEF data.
            NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, empty, empty);
            NdefMessage msg = new NdefMessage(new NdefRecord[] {
                    record
            });
            msgs = new NdefMessage[] {
                    msg
            };
        }
        return msgs;
    }

	private class GetTagTask extends AsyncTask<String, Void, ServerTag> {
		
		/**
		 * Set in doInBackground and reused in onPostExecute as the code of the fallback custom
		 * tag.
		 */
		String code = null; 
		
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(ServerTag result) {
			if (result == null) {
				//will handle both blank records and when server cannot successfully retrieve a record
				//format as a custom tag type
				if (record2 != null) {
					if (TextRecord.isText(record2)) {
						ServerTag mTag = new ServerTag(code, GlobalData.ACTION_CUSTOM);
						String name = "json";
						String jsonvalue = TextRecord.parse(record2).getText();
						//decrypt the contents before building the ServerTagData
						try {
							DesEncrypter myEncrypter = new DesEncrypter(GlobalData.PAYLOAD_PASSPHRASE);
				    		// The salt repeats the first four uid bytes to make eight: uid 04 A1
				    		// B2 C3 9F gives salt 04 A1 B2 C3 04 A1 B2 C3. A shorter uid leaves
				    		// the encrypter's own salt.
				    		if (uid.length >= 4) {
								byte[] usalt = {uid[0],uid[1],uid[2],uid[3],
										uid[0],uid[1],uid[2],uid[3]}; 
								myEncrypter.setSalt(usalt);
							}
				    		// If construction or decryption throws, the exception is swallowed and
				    		// jsonvalue keeps the raw record text, which processTag then tries to
				    		// parse as JSON.
				    		jsonvalue = myEncrypter.decrypt(jsonvalue);
				    	} catch (Exception e) {
				    	}						
						// Stored as type ACTION_CUSTOM under key "json", which is exactly what
						// processTag reads back with getValue.
						ServerTagData mTagData = new ServerTagData(GlobalData.ACTION_CUSTOM, name, jsonvalue);
						mTag.addData(mTagData);
						
						processTag(mTag);
					}
				}
			} else {
				//store server tag in global context
				GlobalData gdata = GlobalData.getInstance();
				// Only server results are stored globally; fallback tags built from the record are
				// not.
				gdata.setCurrentTag(result);
		
				processTag(result);
			}
			super.onPostExecute(result);
		}

		@Override
		protected ServerTag doInBackground(String... data) {
			code = data[0];
			
			// Runs on the worker thread; the device's ANDROID_ID is passed to ServerAdapter
			// alongside the code.
			ServerAdapter server = new ServerAdapter(context,
					Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
			return server.getTagFromAPI(code);
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the whole process after the activity is destroyed, so the next tap starts fresh
		// with an empty GlobalData.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	private void processTag(ServerTag mTag) {

		this.getResources().getIdentifier(mTag.getIconName(),"drawable","com.galdevio.interceptor");
    	
		switch (mTag.getProduct()) {
			case GlobalData.PRODUCT_NUT:
				// For a nut tag this builds {'product':'51','find':'52,53'}; org.json accepts the
				// single quotes, and getInt in GetProductsTask turns '51' into 51.
				String nfind = "{'product':'" + GlobalData.PRODUCT_NUT + "','find':'" + GlobalData.PRODUCT_SUNSHROOM + "," + GlobalData.PRODUCT_FUZZ + "'}";
				new GetProductsTask().execute(nfind);
			break;
			case GlobalData.PRODUCT_SUNSHROOM:
				String sfind = "{'product':'" + GlobalData.PRODUCT_SUNSHROOM + "','find':'" + GlobalData.PRODUCT_NUT + "," + GlobalData.PRODUCT_FUZZ + "'}";
				new GetProductsTask().execute(sfind);
				break;
			case GlobalData.PRODUCT_FUZZ:
				String ffind = "{'product':'" + GlobalData.PRODUCT_FUZZ + "','find':'" + GlobalData.PRODUCT_NUT + "," + GlobalData.PRODUCT_SUNSHROOM + "'}";
				new GetProductsTask().execute(ffind);
				break;
			default:
				String jsonvalue = "";
				switch (mTag.getAction()) {
					case GlobalData.ACTION_CUSTOM:
						//custom tag actions
						jsonvalue = mTag.getValue(GlobalData.ACTION_CUSTOM, "json");
						if (!jsonvalue.equals("")) {
							JSONObject tagobj;
							try {
								tagobj = new JSONObject(jsonvalue);
								// The "character" value names a drawable resource that is resolved
								// at runtime by name.
								if (tagobj.has("character")) {
									Sounds.PlaySuccess(context, false);
									String mcharacter = tagobj.getString("character");
									dialogheading.setVisibility(View.GONE);
									interstitialImage.setImageResource(getResources().getIdentifier(mcharacter,"drawable","com.galdevio.interceptor"));
									interstitial.setVisibility(View.VISIBLE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						break;
					case GlobalData.ACTION_MARKET:
						String market = mTag.getValue(GlobalData.ACTION_MARKET, "android");
						if (market.equals(this.getPackageName())) { 
							jsonvalue = mTag.getValue(GlobalData.ACTION_CUSTOM, "json");
							if (!jsonvalue.equals("")) {
								JSONObject tagobj;
								try {
									tagobj = new JSONObject(jsonvalue);
									if (tagobj.has("character")) {
										Sounds.PlaySuccess(context, false);
										String mcharacter = tagobj.getString("character");
										dialogheading.setVisibility(View.GONE);
										interstitialImage.setImageResource(getResources().getIdentifier(mcharacter,"drawable","com.galdevio.interceptor"));
										interstitial.setVisibility(View.VISIBLE);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Sounds.PlaySuccess(context, false);
								dialogheading.setVisibility(View.GONE);
								// Without a JSON payload the default "bluefuzz" image is shown.
								interstitialImage.setImageResource(getResources().getIdentifier("bluefuzz","drawable","com.galdevio.interceptor"));
								interstitial.setVisibility(View.VISIBLE);
							}
						} else {
							Intent marketmintent = new Intent(Intent.ACTION_VIEW);
							marketmintent.setData(Uri.parse("market://details?id=" + market));
							startActivity(marketmintent);
						}
						// The market branch closes after 5 seconds and the default branch after 2;
						// the ACTION_CUSTOM branch schedules no close.
						finisher(5);
						break;
					default:
						finisher(2);
						break;
				}
				
			break;
		} /* End switch */
    }
   
    
	
	private class GetProductsTask extends AsyncTask<String, Void, List<Product>> {
		
		/**
		 * Both fields are set in doInBackground from the JSON request and read in onPostExecute.
		 * If parsing fails, product stays 0 and plist stays null.
		 */
		int product;
		String plist = null; 
		
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(List<Product> result) {
			
			// Splits on commas with optional spaces, so "52, 53" gives ["52","53"]. Each returned
			// product type found in the list is removed. With find "52,53", getting back types 52
			// and 53 empties the list and shows nut_collection with the collection sound. Getting
			// back only 52 leaves ["53"] and shows plain nut.
			ArrayList<String> plistarray = new ArrayList<String>(Arrays.asList(plist.split("\\s*,\\s*")));
			
			for (Product prod : result) {
				String processing = Integer.toString(prod.getProduct_type());
				if (plistarray.contains(processing)) {
					plistarray.remove(processing);
				}
			}
			
			if (plistarray.size() == 0) {
				Sounds.PlayCollection(context, false);
				switch(product) {
				case GlobalData.PRODUCT_FUZZ: 
					dialogheading.setVisibility(View.GONE);
					interstitialImage.setImageResource(getResources().getIdentifier("bluefuzz_collection","drawable","com.galdevio.interceptor"));
				break;
				case GlobalData.PRODUCT_NUT: 
					dialogheading.setVisibility(View.GONE);
					interstitialImage.setImageResource(getResources().getIdentifier("nut_collection","drawable","com.galdevio.interceptor"));
				break;
				case GlobalData.PRODUCT_SUNSHROOM: 
					dialogheading.setVisibility(View.GONE);
					interstitialImage.setImageResource(getResources().getIdentifier("sunshroom_collection","drawable","com.galdevio.interceptor"));
				break;
				}
			} else {
				Sounds.PlaySuccess(context, false);
				switch(product) {
				case GlobalData.PRODUCT_FUZZ: 
					dialogheading.setVisibility(View.GONE);
					interstitialImage.setImageResource(getResources().getIdentifier("bluefuzz","drawable","com.galdevio.interceptor"));
				break;
				case GlobalData.PRODUCT_NUT: 
					dialogheading.setVisibility(View.GONE);
					interstitialImage.setImageResource(getResources().getIdentifier("nut","drawable","com.galdevio.interceptor"));
				break;
				case GlobalData.PRODUCT_SUNSHROOM: 
					dialogheading.setVisibility(View.GONE);
					interstitialImage.setImageResource(getResources().getIdentifier("sunshroom","drawable","com.galdevio.interceptor"));
				break;
				}
			}
			interstitial.setVisibility(View.VISIBLE);
			finisher(5);
			
			super.onPostExecute(result);
		}

		@Override
		protected List<Product> doInBackground(String... data) {
			try {
				JSONObject dataobj = new JSONObject(data[0]);
				plist = dataobj.getString("find");
				product = dataobj.getInt("product");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			ServerAdapter server = new ServerAdapter(context,Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
			return server.getProductsFromAPI(plist);
		}
	}
	
	/**
	 * time is in seconds: finisher(5) posts finish after 5000 ms. It is always called on the UI
	 * thread, so the Handler runs finish there.
	 */
	private void finisher(int time) {
		if (GlobalData.AUTO_CLOSE) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, time * 1000);
		}
	}

}
