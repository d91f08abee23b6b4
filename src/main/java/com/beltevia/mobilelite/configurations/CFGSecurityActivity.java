/*
 * Turns the router's WPA password protection on or off and changes the password. securityOn starts
 * from whether the stored password is non-empty and is flipped by the option button, which also
 * swaps its label and shows or hides the password fields. Save either validates the two entries
 * and sends the password, or sends an empty string when security is off, through SetPasswordTask
 * on a worker thread; afterwards the reconnect message is shown and its button closes the screen.
 * onPause finishes with result code 100 when checkAppEnterBackground() returns true, and onResume
 * calls checkAppEnterForeground().
 */
package com.beltevia.mobilelite.configurations;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.common.Setting;
import com.beltevia.mobilelite.common.Utils;

public class CFGSecurityActivity extends Activity
{
  EditText text_password1;
  EditText text_password2;
  
  Button button_save;
  Button button_security_option;
  RelativeLayout placeholder_password;
  
  /**
   * True while the password fields are in effect; save reads it to choose between validating input
   * and sending an empty password.
   */
  private boolean securityOn;
  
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
  protected void onResume()
  {
    super.onResume();
    
    // Called on every resume, including the first one right after onCreate.
    Configuration.checkAppEnterForeground();
  }  
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    setContentView(R.layout.view_setting_security);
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
    
    button_save = (Button) findViewById(R.id.button_save);
    button_security_option = (Button) findViewById(R.id.button_security_option);
    placeholder_password = (RelativeLayout) findViewById(R.id.placeholder_password);
    
    text_password1 = (EditText) findViewById(R.id.text_password1);
    text_password2 = (EditText) findViewById(R.id.text_password2);
    
    Configuration cfg = Configuration.instance();
    // Both fields start with the stored password, so saving without edits resends the same value.
    String password = cfg.getRouterInfo().getPassword();
    text_password1.setText(password);
    text_password2.setText(password);
    
    // An empty stored password is taken to mean security is currently off.
    securityOn = !Utils.stringIsEmpty(password);
          
    if (securityOn == false)
    {
      button_security_option.setText(R.string.turn_security_on);      
      placeholder_password.setVisibility(View.GONE);
    }
    else
    {
      button_security_option.setText(R.string.turn_security_off);
      placeholder_password.setVisibility(View.VISIBLE);      
    }    
    
    button_security_option.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // reverse
        securityOn = !securityOn; 
                      
        // Label and field visibility follow the new state; typed passwords are kept while hidden,
        // so turning security back on shows them again.
        if (securityOn == false)
        {
          button_security_option.setText(R.string.turn_security_on);        
          placeholder_password.setVisibility(View.GONE);          
        }
        else
        {
          button_security_option.setText(R.string.turn_security_off);        
          placeholder_password.setVisibility(View.VISIBLE);            	
        }
      }
    });
    
    button_save.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        String password;
        
        Configuration.instance();
        // Checks run in a fixed order of empty, then length, then match, and only the first
        // failure is reported; "abc" typed twice gives the length error, not a mismatch.
        if (securityOn)
        {
          String password1 = text_password1.getText().toString();
          String password2 = text_password2.getText().toString();
          
          if ((Utils.stringIsEmpty(password1)) || (Utils.stringIsEmpty(password2)) )
          {
            AlertDialog dlg = new AlertDialog.Builder(
                    CFGSecurityActivity.this).setMessage(
                            R.string.password_is_empty).create();
            dlg.show();
          }
          else
          {
            int length1 = password1.length();
            int length2 = password2.length();
            
            // Each entry is checked on its own, so "12345678" and "1234567" fail on length before
            // they are ever compared.
            if ( (length1 >= 8 && length1 <= 64) == false ||
                 (length2 >= 8 && length2 <= 64) == false ) // password length must be between 8 and 64 characters
            {
              AlertDialog dlg = new AlertDialog.Builder(
                      CFGSecurityActivity.this).setMessage(
                              R.string.password_length_is_incorrect).create();
              dlg.show();
            }
            else
            {            
              // Only an exact, case-sensitive match passes; "Secret123" and "secret123" are
              // reported as a mismatch.
              if (! password1.equals(password2))
	          {
	            AlertDialog dlg = new AlertDialog.Builder(
	                    CFGSecurityActivity.this).setMessage(
	                            R.string.password_mismatch).create();
	            dlg.show();
	          }
	          else
	          {
	            password = password1;
		    
	            new SetPasswordTask().execute(password);    		  
	          }
            }
          }
          
        }
        else
        {                  
          // With security off the fields are ignored and an empty string is sent as the new
          // password, whatever was typed.
          new SetPasswordTask().execute("");    	  
        }          
      }
    }); 
  }

  /**
   * Takes the password as its single execute argument; an empty string is passed straight through
   * to setWPAPassword.
   */
  private class SetPasswordTask extends AsyncTask<String,Void,Void>
  {
    protected Void doInBackground(String... params)
    {
        String password = params[0];

        Configuration cfg = Configuration.instance();
        cfg.setWPAPassword(password);
        return null;
    }

    /**
     * Runs on the UI thread once setWPAPassword returns; the reconnect message's button finishes
     * this activity.
     */
    protected void onPostExecute(Void result)
    {
        super.onPostExecute(result);  

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener(){
          public void onClick(DialogInterface dialog, int which) {

            CFGSecurityActivity.this.finish();
          }
        };
        
        Setting.showReconnectMessage(CFGSecurityActivity.this, clickListener);
    }
  }
}
