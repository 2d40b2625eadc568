/*
 * Shows a grid of discounts the player can buy with earned coins, or of coupons already bought,
 * switched by one toggle button. onCreate works out the coin balance from badge coins and the
 * value returned by getTotalBuyedDiscounts. While the beta flag is set, it also shows a dialog
 * that ends the activity when dismissed. The toggle's unchecked state loads offered discounts from
 * the server in GetDiscountsTask; its checked state lists stored coupons and has
 * ValidateDiscountsTask refresh their active flags. Tapping an offer opens discountDialog, which
 * can start GetPromoCode to buy a coupon, store it and lower the balance. The progDialog field is
 * shared: each path shows it before starting a task, and that task's onPostExecute dismisses it.
 */
package com.si.azbuka.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.si.azbuka.R;
import com.si.azbuka.adapter.DiscountsAdapter;
import com.si.azbuka.adapter.UserDiscountsAdapter;
import com.si.azbuka.domain.DiscountDomain;
import com.si.azbuka.domain.UserDiscountDomain;
import com.si.azbuka.service.BadgeService;
import com.si.azbuka.service.UserDiscountService;
import com.si.azbuka.utils.AnalyticsUtil;
import com.si.azbuka.utils.XmlUtils;
import com.si.azbuka.view.DialogTimer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.xmlpull.v1.XmlPullParserException;

public class SaleActivity extends Activity implements View.OnClickListener {
	/**
	 * While true, onCreate shows the beta-version dialog; its close button and its cancel both end
	 * the activity with CONST_SALE_BACK_RESULT_CODE.
	 */
	private static final boolean mBBetaVersion = true;
	public static final String SERVER = "http://server1.example/";
	private Activity activity;
	private ProgressDialog progDialog;
	/**
	 * Coins still available to spend, shown on the exchange button. discountDialog and
	 * GetPromoCode compare it with a discount's cost, and GetPromoCode's onPostExecute lowers it
	 * after a successful purchase.
	 */
	private int total;
	/**
	 * Set by a grid tap just before discountDialog(false); GetPromoCode reads it on its worker
	 * thread, and its onPostExecute subtracts its cost.
	 */
	private DiscountDomain currentDiscount = null;
	private UserDiscountDomain currentUserDiscount = null;
	/**
	 * Stored coupons shown when the toggle is checked. ValidateDiscountsTask changes these same
	 * objects in place, so the adapter built over this list only needs notifyDataSetChanged.
	 */
	private List<UserDiscountDomain> userDiscounts =new ArrayList<UserDiscountDomain>();
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_screen);
		activity = this;
		// Each service is opened just for one query and closed straight after; every service call
		// in this class follows this open, call, close order.
		BadgeService.getIstance(this).open();
		total = BadgeService.getIstance(this).getTotalCoins();
		BadgeService.getIstance(this).close();
		
		UserDiscountService.getIstance(this).open();
		int totalBuyedDiscounts = UserDiscountService.getIstance(this).getTotalBuyedDiscounts();
		UserDiscountService.getIstance(this).close();
		
		// Example: 12 badge coins and a value of 5 from getTotalBuyedDiscounts leave a balance of
		// 7, shown on the button as "7x ".
		total -= totalBuyedDiscounts;
		
		
		
		((Button)findViewById(R.id.exchangeMonetsBtn)).setText(total + "x ");
		
		
		if (mBBetaVersion) {
			// Closing and cancelling both finish the activity, so leaving the beta notice also
			// leaves the sale screen.
			final DialogTimer dialog = new DialogTimer(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_beta_version);
			
			Button button = (Button) dialog.findViewById(R.id.btDBVClose);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					activity.setResult(BadgesActivity.CONST_SALE_BACK_RESULT_CODE);
					activity.finish();
				}
			});
			
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface di) {
					dialog.cancel();
					activity.setResult(BadgesActivity.CONST_SALE_BACK_RESULT_CODE);
					activity.finish();
				}
			});
			
			dialog.show(10,button);
		}	
		
	}

	
	/**
	 * Shows the progress dialog before starting GetDiscountsTask, whose onPostExecute dismisses it
	 * and fills the grid with offered discounts.
	 */
	private void updateDiscounts(){//uncheck request

		progDialog = ProgressDialog.show(this, "",   
		  getResources().getString(R.string.discountsFromServer),
		  true);   
		new GetDiscountsTask().execute();
		
	}
	
	/**
	 * Builds the detail dialog either for a stored coupon (userDiscount true, reads
	 * currentUserDiscount and adds its promo code to the title) or for an offered discount (reads
	 * currentDiscount). For an offer, the action button reads as exchange only when total covers
	 * the cost: with total 7, a cost of 5 shows exchange and a cost of 9 shows close. If the
	 * matching field is null, the dialog keeps the layout's own texts.
	 */
	private void discountDialog(final boolean userDiscount) {
		
		final DialogTimer dialog = new DialogTimer(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.discount_dialog);
		final TextView title = (TextView) dialog.findViewById(R.id.titleTV);
		TextView description = (TextView) dialog.findViewById(R.id.descriptionTV);
		Button button = (Button) dialog.findViewById(R.id.actionBtn);
		
		if (userDiscount) {
			
			if (currentUserDiscount != null) {
				
				final String codeText = activity.getResources().getString(R.string.promoCode) + " " + currentUserDiscount.getPromoCode();
				
				
				title.setText(currentUserDiscount.getTitle() + "\n" + codeText);
				description.setText(currentUserDiscount.getDescription());
				button.setText(R.string.closse);	
			}
		} else {	
			
			if (currentDiscount != null) {
				
				title.setText(currentDiscount.getTitle());
				description.setText(currentDiscount.getDescription());
				if (total >= currentDiscount.getCost()) {
					button.setText(R.string.exch);
				}  else {
					button.setText(R.string.closse);
				}
			}
		}
		
		
		button.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// A coupon dialog only closes. For an offer, affordability is checked again at
				// click time; only then is the progress dialog shown and GetPromoCode started, and
				// the detail dialog closes in either case.
				if (userDiscount) {

					dialog.cancel();
				} else {
				
					if (currentDiscount != null && total >= currentDiscount.getCost()) {
	
						progDialog = ProgressDialog.show(SaleActivity.this, "",   
								  getResources().getString(R.string.discountsFromServer),
								  true);   
						new GetPromoCode().execute();
						
					}
					
					dialog.cancel();
				}
				
			}
		});
		dialog.show(10, button);
		
	}
	
	@Override
	public void onClick(View v) {
		
		// Checked toggle: read stored coupons from the local database, show them at once, then
		// validate them on the server. Unchecked: fetch offered discounts. Both paths replace the
		// adapter and the item listener of the same grid.
		if (v.getId() == R.id.exchBtn) {
			
			
			ToggleButton toggle = (ToggleButton) v;
			
			if (toggle.isChecked()) {
				progDialog = ProgressDialog.show(this, "",   
						  getResources().getString(R.string.discountsFromServer),
						  true);   
				
				GridView discounts = (GridView) findViewById(R.id.discountsLV);
				
				//get user discounts
				UserDiscountService.getIstance(v.getContext()).open();
				// The field must be reassigned before ValidateDiscountsTask starts, because that
				// task loops over this field when it applies the server's flags, not over its own
				// parameter.
				userDiscounts = UserDiscountService.getIstance(v.getContext()).getAllMyUserDiscounts();
				UserDiscountService.getIstance(v.getContext()).close();
				
				UserDiscountsAdapter adapter = new UserDiscountsAdapter(this, userDiscounts);
				discounts.setAdapter(adapter);
				
				discounts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						currentUserDiscount = (UserDiscountDomain) parent.getAdapter().getItem(position);
						discountDialog(true);
					}
					
				});
				
				// create new thread for check discount flags
				new ValidateDiscountsTask().execute(userDiscounts);
				
			} else {
				updateDiscounts();
				
			}
			
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsUtil.sendScreen(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		
	}	
	
	/**
	 * Downloads the discount catalogue XML and parses it into discounts. On any failure the field
	 * keeps its empty list, so the grid is shown empty instead of the task crashing.
	 */
	private class GetDiscountsTask extends AsyncTask<Void,Void,Void>{
		List<DiscountDomain> discounts = new ArrayList<DiscountDomain>();	
		
		@Override
		protected Void doInBackground(Void... params) {
		
			BasicHttpParams httpParams = new BasicHttpParams();
			// The 3000 ms limit applies only to opening the connection, which caps how long the
			// progress dialog waits for the server to accept it; reading the reply has no limit
			// set here.
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
			// create HttpClient
	        HttpClient httpclient = new DefaultHttpClient(httpParams);
	        
	        HttpPost httppost;
	        
	        HttpResponse response = null;
	        
	        try {
	        		        	
	        	httppost = new HttpPost(SERVER + "tilimili_azbuka/discounts.xml");
								
				// make POST request to the given URL
				response = httpclient.execute(httppost);
				
				discounts = XmlUtils.pullParserDiscounts(getResponseToString(response));
				
	        } catch (UnsupportedEncodingException e) {
				Log.e("Error", e.getMessage(), e);
			} catch (ClientProtocolException e) {
				Log.e("Error", e.getMessage(), e);
			} catch (IOException e) {
				Log.e("Error", e.getMessage(), e);
			} catch (XmlPullParserException e) {
				Log.e("Error", e.getMessage(), e);
			} catch (ParseException e) {
				Log.e("Error", e.getMessage(), e);
			} catch (Exception e) {
				Log.e("Error", "Other error. e="+e.getMessage(), e);
			} finally {
				// Shutting down the connection manager in finally releases the connection whether
				// the request and parsing succeeded or threw.
				httpclient.getConnectionManager().shutdown();
			}
			return null;
			
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// The isShowing check keeps dismiss harmless when the dialog was already closed.
			if (progDialog != null && progDialog.isShowing()) {
				progDialog.dismiss();
			}
			
			DiscountsAdapter adapter = new DiscountsAdapter(SaleActivity.this, discounts);
			GridView discountsGV = (GridView) findViewById(R.id.discountsLV);
			discountsGV.setAdapter(adapter);
			
			discountsGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					currentDiscount = (DiscountDomain) parent.getAdapter().getItem(position);
					discountDialog(false);
					
				}
			});
			
			
		}
		
	}
	
	/**
	 * Buys a coupon for currentDiscount. The request URL carries the discount id and the key from
	 * getKey. The task returns true only when a coupon row was created.
	 */
	private class GetPromoCode extends AsyncTask<Void,Void,Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
		
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
			// create HttpClient
	        HttpClient httpclient = new DefaultHttpClient(httpParams);    			
	        try {

	        	// Checked again on the worker thread because total and currentDiscount are fields
	        	// that the UI thread can change meanwhile.
	        	if (currentDiscount != null && total >= currentDiscount.getCost()) {
	        	
	        		// Example: discount id 4 on a device that reports no id gives SERVER +
	        		// "tilimili_azbuka/get_coupon/4/NOT_PHONE".
	        		String url = SERVER + "tilimili_azbuka/get_coupon/"+ currentDiscount.getId()+"/" + getKey(SaleActivity.this);
					HttpPost httppost = new HttpPost(url);
									
					// make POST request to the given URL
					HttpResponse response = httpclient.execute(httppost);
					
					String promoCode = getResponseToString(response);
					
					// Only a successful answer carries a coupon; an error page is no promo code.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK
							&& !TextUtils.isEmpty(promoCode)) {
						//create UserDiscount domain
						UserDiscountDomain domain = new UserDiscountDomain(); 
						// The stored coupon copies cost, title, description and id from the offer
						// and starts active, so it appears in the checked view and is included in
						// later validation.
						domain.setActive(true);
						domain.setCost(currentDiscount.getCost());
						domain.setTitle(currentDiscount.getTitle());
						domain.setDescription(currentDiscount.getDescription());
						domain.setPromoCode(promoCode);
						domain.setDiscountId(currentDiscount.getId());
						
						//create userDiscount
						UserDiscountService.getIstance(SaleActivity.this).open();
						UserDiscountService.getIstance(SaleActivity.this).createUserDiscount(domain);
						UserDiscountService.getIstance(SaleActivity.this).close();
						return true;
					}
										
	        	}
				
	        } catch (UnsupportedEncodingException e) {
				Log.e("Error", e.getMessage(), e);
			} catch (ClientProtocolException e) {
				Log.e("Error", e.getMessage(), e);
			} catch (IOException e) {
				Log.e("Error", e.getMessage(), e);
			} catch (Exception e) {
				Log.e("Error", "Other error. e="+e.getMessage(), e);
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return false;
			
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if (progDialog != null && progDialog.isShowing()) {
				progDialog.dismiss();
			}
			if (result) {
				//update remaining coins
				Button enterCarbon = (Button) findViewById(R.id.exchangeMonetsBtn);
										
				// Lowers the balance only in memory after a successful purchase; for example, 7
				// coins and a cost of 5 leave 2, shown as "2x ". A new onCreate recomputes it from
				// the two services.
				total = total - currentDiscount.getCost();
				enterCarbon.setText(total + "x ");


			} else {
				// A false result covers a non-200 status, an empty body, any caught exception, and
				// an offer no longer affordable.
				Toast.makeText(SaleActivity.this, R.string.notExchanged , Toast.LENGTH_SHORT).show();
			}
			
		}
		
	}	
	
	/**
	 * Sends every stored promo code to the server in one request and copies the returned active
	 * flags onto the matching coupons, saving each one.
	 */
	private class ValidateDiscountsTask extends AsyncTask<List<UserDiscountDomain>,Void,Void>{

		@Override
		protected Void doInBackground(List<UserDiscountDomain>... params) {
			
			
			List<UserDiscountDomain> list = params[0];
			
			// Example for stored codes A and B:
			// <discounts><discount><id>A</id></discount><discount><id>B</id></discount></discounts>;
			// with no stored coupons only the empty root element is sent.
			StringBuilder request = new StringBuilder();
			request.append("<discounts>");
			
			
			for (UserDiscountDomain userDiscountDomain : list) {
				
				request.append("<discount><id>");
				request.append(userDiscountDomain.getPromoCode());
				request.append("</id></discount>");
			}
			
			
			request.append("</discounts>");
			
						
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
			// create HttpClient
	        HttpClient httpclient = new DefaultHttpClient(httpParams);    			
	        try {
	        		        	
        		HttpPost httppost = new HttpPost(SERVER + "tilimili_azbuka/coupons_validate");
				
        		List<NameValuePair> valuePair = new ArrayList<NameValuePair>();
				
        		// The XML goes as the single form field coupons_list in a URL-encoded POST body.
        		valuePair.add(new BasicNameValuePair("coupons_list", request.toString()));
        		
				httppost.setEntity(new UrlEncodedFormEntity(valuePair));
				
				// make POST request to the given URL
				HttpResponse response = httpclient.execute(httppost);

				String discounts = getResponseToString(response);
												
				List<UserDiscountDomain> tempList = new ArrayList<UserDiscountDomain>();
								
				tempList = XmlUtils.pullParserUserFlags(discounts);
				
				//update userDiscounts active or not
				for (UserDiscountDomain ds: userDiscounts) {
					for (UserDiscountDomain upDISt: tempList) {
						if (ds.getPromoCode().trim().equals(upDISt.getPromoCode().trim())) {
							ds.setActive(upDISt.isActive());
							UserDiscountService.getIstance(SaleActivity.this).open();
							UserDiscountService.getIstance(SaleActivity.this).updateUserDiscount(ds);
							UserDiscountService.getIstance(SaleActivity.this).close();
							break;
						}
					}					
				}
			
				
				
	        }  catch (UnsupportedEncodingException e) {
				Log.e("Error", e.getMessage(), e);
			} catch (ClientProtocolException e) {
				Log.e("Error", e.getMessage(), e);
			} catch (IOException e) {
				Log.e("Error", e.getMessage(), e);
			} catch (XmlPullParserException e) {
				Log.e("Error", e.getMessage(), e);
			} catch (ParseException e) {
				Log.e("Error", e.getMessage(), e);
			} catch (Exception e) {
				Log.e("Error", "Other error. e="+e.getMessage(), e);
			} finally {
				httpclient.getConnectionManager().shutdown();
			}			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if (progDialog != null && progDialog.isShowing()) {
				progDialog.dismiss();
			}
			
			// The grid's adapter wraps userDiscounts, whose objects were changed in place, so
			// notifying it is enough to redraw the new flags.
			GridView userDicsVG = (GridView) findViewById(R.id.discountsLV);
			UserDiscountsAdapter adapter  =  (UserDiscountsAdapter) userDicsVG.getAdapter();
			adapter.notifyDataSetChanged();			
		}
	}
	
	
	/**
	 * Returns the telephony device id, or "NOT_PHONE" when that id is null or empty, so the coupon
	 * URL always has a non-empty last segment.
	 */
	public String getKey(Context activity) {
		String key = "";
		
		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
		key = telephonyManager.getDeviceId();
		
		if (TextUtils.isEmpty(key)) {
			key = "NOT_PHONE";
		}
		
		return key;
		
	}
	
	/**
	 * Reads the entity body line by line and joins the lines without separators, so line breaks
	 * are dropped. It returns "" when the response has no entity. The reader decodes with the
	 * platform default charset, and the finally block closes the stream even when reading throws.
	 */
	public String getResponseToString(HttpResponse response) throws IllegalStateException, IOException {
		String result ="";
		
		//read response
		HttpEntity  entity = response.getEntity();
		
		// if response has an entity
		if(entity != null)
		{
			// get content of response
			InputStream inputStream = entity.getContent();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));			
			
				StringBuffer xmlString = new StringBuffer();   
				String line;
				while ((line = reader.readLine()) != null) {
					xmlString.append(line);
				}
				result = xmlString.toString();
			} finally {
				// close the stream, also when reading fails
				inputStream.close();
			}
		}
		return result;
	}
}
