/*
 * Shares a text post to Google+ through the PlusShare dialog, connecting a GoogleApiClient first
 * when needed. sendPost(String) stores the message and either opens the share intent at once or
 * starts a connection, after which onConnected opens the dialog for the queued message. When a
 * connection fails with a resolution, the resolution is started with request code RC_SIGN_IN. The
 * host activity must forward its onActivityResult here so the client reconnects. The flags
 * mIsResolving, mShouldResolve and mPostIsSending carry this state between the callbacks.
 */
package com.si.azbuka.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;

public class GPlusShareHelper implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	private static final String TAG = GPlusShareHelper.class.getSimpleName();
	
	private Context mContext;
	private Activity mActivity;
	
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Request code for the connection resolution; onActivityResult acts on this code and on no
	 * other.
	 */
	public static final int RC_SIGN_IN = 1;
	/**
	 * True while a resolution activity is showing, so a repeated failure callback does not start a
	 * second one.
	 */
	private boolean mIsResolving = false;
	/**
	 * Cleared when the user cancels a resolution or once a connection succeeds; after that,
	 * connection failures are only logged and no sign-in is prompted.
	 */
	private boolean mShouldResolve = true;
	/**
	 * False only between a sendPost call made while disconnected and the onConnected that sends
	 * it, so each queued message opens the dialog once.
	 */
	private boolean mPostIsSending = true;
	/**
	 * Holds the last message passed to sendPost(String); a newer call made before the connection
	 * completes replaces it.
	 */
	private String mCurrMessage;
	
	public GPlusShareHelper(Activity activity) {
		mActivity = activity;
		mContext = activity.getApplicationContext();
		
		// The client and the share builder use the application context, while the activity is kept
		// for starting the share dialog and resolutions.
		mGoogleApiClient = new GoogleApiClient.Builder(mContext)
	            .addConnectionCallbacks(this)
	            .addOnConnectionFailedListener(this)
	            .addApi(Plus.API)
	            .addScope(new Scope("profile"))
	            .addScope(new Scope("email"))
	            .build();
	}
	
	public void sendPost(String message){
	   	mCurrMessage = message;
	    if (mGoogleApiClient.isConnected()){
	    	mPostIsSending = true;
	    	sendPost();
	    } else {
	    	mPostIsSending = false;
	    	mGoogleApiClient.connect();
	    }
	}
	 
	private void sendPost(){
	    // Builds a plain-text share with the stored message and a fixed content URL.
	    Intent shareIntent = new PlusShare.Builder(mContext)
	            .setType("text/plain")
	            .setText(mCurrMessage)
	            .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.si.azbuka"))
	            .getIntent();
	 
	    // Request code 0 is not RC_SIGN_IN, so onActivityResult returns false for the share
	    // dialog's result.
	    mActivity.startActivityForResult(shareIntent, 0);
	}
	
	/**
	 * This method must to call from "onActivityResult(int requestCode, int resultCode, Intent data)" in activity.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data){
		boolean result = false;
		if (requestCode == RC_SIGN_IN) {
			// A cancelled resolution stops further prompts, but the connect below still runs once
			// more.
			if (resultCode != Activity.RESULT_OK) {
				mShouldResolve = false;
			}
			
			mIsResolving = false;
			mGoogleApiClient.connect();
			result = true;
		}
		
		return result;
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
		// We've resolved any connection errors.  mGoogleApiClient can be used to
	    // access Google APIs on behalf of the user.
		mShouldResolve = false;
		
		// Sends only a message queued while disconnected; a plain reconnection without a pending
		// post opens nothing.
		if(!mPostIsSending) {
			mPostIsSending = true;
			sendPost();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
    public void onConnectionFailed(ConnectionResult result) {
        // Example: on the first failure that has a resolution, both flags allow it, the sign-in
        // screen starts and mIsResolving blocks repeats until onActivityResult resets it.
        if (!mIsResolving && mShouldResolve) {
            if (result.hasResolution()) {
                try {
                    result.startResolutionForResult(mActivity, RC_SIGN_IN);
                    mIsResolving = true;
                } catch (IntentSender.SendIntentException e) {
                    Log.e(TAG, "Could not resolve ConnectionResult.", e);
                    mIsResolving = false;
                    mGoogleApiClient.connect();
                }
            } else {
                // Could not resolve the connection result, show the user an
                // error dialog.
            	Log.e(TAG, "Could not resolve the connection result, show the user an error dialog");
            }
        } else {
            // Show the signed-out UI
        	Log.e(TAG, "Show the signed-out UI");
        }
    }

}
