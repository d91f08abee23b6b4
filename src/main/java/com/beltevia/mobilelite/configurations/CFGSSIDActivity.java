/*
 * Edits the router's network name. onCreate pre-fills the text field with the current name from
 * Configuration, and the save button sends the trimmed text to Configuration.setSSID through
 * SetSSIDTask on a worker thread. When that finishes, the reconnect message is shown and its
 * button closes the screen. onPause finishes with result code 100 when checkAppEnterBackground()
 * returns true.
 */
package com.beltevia.mobilelite.configurations;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.common.Setting;
import com.beltevia.mobilelite.common.Utils;

public class CFGSSIDActivity extends Activity
{

  private EditText text_ssid;
  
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
    
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
      
    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    setContentView(R.layout.view_setting_ssid);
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
    

    text_ssid = (EditText) findViewById(R.id.text_ssid);    
    Button button = (Button) findViewById(R.id.button_save);

    Configuration cfg = Configuration.instance();
    text_ssid.setText(cfg.getRouterInfo().getName());
    
    button.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Surrounding whitespace is removed, so "  home " is saved as "home"; blank input does
        // nothing at all and shows no message.
        String ssid = text_ssid.getText().toString().trim();
        if (! Utils.stringIsEmpty(ssid))
        {
          Button b = (Button)findViewById(R.id.button_save);
          // Disabling save stops a second tap from starting another task; nothing in this class
          // turns it back on, and the screen closes from the reconnect dialog.
          b.setEnabled(false);
          new SetSSIDTask().execute(ssid);
        }
      }
    });    
  }

  private class SetSSIDTask extends AsyncTask<String,Void,Void>
  {
    protected Void doInBackground(String... args)
    {
        String ssid = args[0];
        // Runs off the UI thread so the router call cannot block the interface.
        Configuration.instance().setSSID(ssid);
        return null;
    }

    protected void onPostExecute(Void result)
    {
        super.onPostExecute(result);
        
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener(){
          public void onClick(DialogInterface dialog, int which) {
        
            CFGSSIDActivity.this.finish();
          }
        };
        
        Setting.showReconnectMessage(CFGSSIDActivity.this, clickListener);    	
    }
  }
}
