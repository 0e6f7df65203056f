package com.zentabex.bachatafm.extras;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers whether any network is connected or connecting.
 */
public class CheckInternetConnection {

    private Context mContext;

    public CheckInternetConnection(Context context){
        mContext = context;
    }

    /**
     * Checking for all possible internet providers
     * @return true if phone is Connected, false if not
     */
    public boolean isConnectingToInternet(){
        ConnectivityManager connectivity = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // A connecting network counts as connected; no active network gives false.
            return info != null && info.isConnectedOrConnecting();
        }
        return false;
    }
}
