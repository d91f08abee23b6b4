/*
 * Collects an SSID and password and hands them to Configuration.setAccessPoint so the device joins
 * that network. The SSID may arrive in the starting intent's "ssid" extra; when it is present the
 * SSID input is hidden and the title names the network, otherwise the user types it. The join
 * button validates both values, builds a secured WifiNetwork and runs SetAccessPointTask, which
 * applies it off the UI thread and then shows the reconnect message whose button closes the
 * screen. onPause finishes with result code 100 when checkAppEnterBackground() returns true.
 */
package com.beltevia.mobilelite.configurations;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.common.Setting;
import com.beltevia.mobilelite.common.Utils;

public class CFGJoinNetworkActivity extends Activity
{
  private EditText text_ssid;
  private EditText text_password;
  /**
   * SSID passed in by the caller; null or empty means the user must type one.
   */
  private String ssid;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    setContentView(R.layout.view_setting_join_network);
    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.wt_configuration);     
        
    TextView label_version = (TextView) findViewById(R.id.label_version);    
    
    try 
    {
      PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
      String version = pInfo.versionName;    
      label_version.setText(version);
    } 
    catch (PackageManager.NameNotFoundException e) 
    {
      e.printStackTrace();
    }      
    
    Intent intent = getIntent();
    // The starting intent is expected to carry an extras bundle; the "ssid" entry inside it may be
    // absent, leaving ssid null.
    ssid = intent.getExtras().getString("ssid");    
    
    text_ssid = (EditText) findViewById(R.id.text_ssid);
    text_password = (EditText) findViewById(R.id.text_password);


    // The field is filled even when it is later hidden, so it always mirrors the passed SSID.
    text_ssid.setText(ssid);
    if ( Utils.stringIsEmpty(ssid) == false)
    {    
      LinearLayout placeholder_ssid = (LinearLayout) findViewById(R.id.placeholder_ssid);
      placeholder_ssid.setVisibility(View.GONE);
      TextView text_title = (TextView) findViewById(R.id.label_title);
      text_title.setText(Setting.getString(R.string.join_to_network) + " " + ssid);
    }

    Button button_join = (Button) findViewById(R.id.button_join);
    button_join.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // The passed SSID wins over anything typed; the text field is read only when no SSID came
        // with the intent.
        String _ssid = ssid;
                
        if (Utils.stringIsEmpty(_ssid))
        {
          _ssid = text_ssid.getText().toString();
          if (Utils.stringIsEmpty(_ssid)) // show an error if ssid is empty
          {
            AlertDialog dlg = new AlertDialog.Builder(CFGJoinNetworkActivity.this).setMessage(R.string.ssid_is_empty).create();
            dlg.show();            
            return;
          }
        }
        
        // The password is used exactly as typed, without trimming, and only emptiness is checked
        // here.
        String password = text_password.getText().toString(); 
        
        if (Utils.stringIsEmpty(password)) // show an error if password is empty
        {
          AlertDialog dlg = new AlertDialog.Builder(CFGJoinNetworkActivity.this).setMessage(R.string.password_is_empty).create();
          dlg.show();
        }
        else
        {          
          WifiNetwork ap = new WifiNetwork();
          ap.setSsid(_ssid);
          ap.setPassword(password);
          // Marked secured unconditionally, since this path is reached only with a non-empty
          // password.
          ap.setSecured(true);
          new SetAccessPointTask().execute(ap);          
        }
      }
    });    
  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
    
    // Close this screen once the app has gone to the background
    if (Configuration.checkAppEnterBackground())
    {
      setResult(100);
      finish();
    }
  }  
  
  /**
   * Receives the WifiNetwork as its single execute argument, read as params[0].
   */
  private class SetAccessPointTask extends AsyncTask<WifiNetwork,Void,Void>
  {
    protected Void doInBackground(WifiNetwork... params)
    {
        WifiNetwork ap = params[0];
        Configuration cfg = Configuration.instance();
        cfg.setAccessPoint(ap);
        return null;
    }

    /**
     * Back on the UI thread after setAccessPoint returns, the reconnect message is shown and its
     * button finishes this activity.
     */
    protected void onPostExecute(Void result)
    {
        super.onPostExecute(result);
        
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener(){
          public void onClick(DialogInterface dialog, int which) {

            CFGJoinNetworkActivity.this.finish();
          }
        };
        
        Setting.showReconnectMessage(CFGJoinNetworkActivity.this, clickListener);        
    }
  }  
}
