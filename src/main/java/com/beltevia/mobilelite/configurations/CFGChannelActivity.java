/*
 * Lets the user pick a wireless channel from 1 to 14 for the router held by the Configuration
 * singleton. onCreate fills the version label and binds the list to DataAdapter, which draws one
 * row per channel and marks the row matching the router's current channel. Tapping a row starts
 * SetChannelTask, which applies the channel off the UI thread and then shows the reconnect
 * message, whose button closes the screen. onPause finishes the activity with result code 100 when
 * Configuration.checkAppEnterBackground() returns true.
 */
package com.beltevia.mobilelite.configurations;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.common.Setting;

public class CFGChannelActivity extends Activity
{
  @Override
  protected void onPause()
  {
    super.onPause();

    // Close this screen once the app has gone to the background
    if (Configuration.checkAppEnterBackground())
    {
      // Result code 100 is handed back to the activity that started this one for a result, before
      // finishing.
      setResult(100);
      finish();
    }
  }

  @Override
  protected void onResume()
  {
    super.onResume();
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    // The custom title feature has to be requested before setContentView or Android throws; the
    // title layout itself can only be set afterwards.
    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    setContentView(R.layout.view_setting_channel);
    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.wt_configuration);  
    
    TextView label_version = (TextView) findViewById(R.id.label_version);
    
    try 
    {
      // Reads versionName of this app's own package; if the lookup fails, the stack trace is
      // printed and the label keeps its layout text.
      PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
      String version = pInfo.versionName;    
      label_version.setText(version);
    } 
    catch (PackageManager.NameNotFoundException e) 
    {
      e.printStackTrace();
    }    
    
    ListView listView = (ListView) findViewById(R.id.lstChannels);
    // A new adapter is built each time the activity is created, so the highlighted row reflects
    // the router channel at that moment.
    listView.setAdapter(new DataAdapter(this));       
    listView.setOnItemClickListener(onItemClickListener);
  }
  
  private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() 
  {
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      // List positions are zero-based and channels start at 1, so tapping position 5 sets channel
      // 6.
      int channel = position + 1;
      new SetChannelTask(channel).execute();
    }
  };
  
  /**
   * Fixed-size adapter whose rows are generated from the position alone, so only getCount and
   * getView carry information.
   */
  public static class DataAdapter extends BaseAdapter
  {
    private LayoutInflater inflater;
    private Activity activity;
    
    public DataAdapter(CFGChannelActivity configurationActivity)
    {
      super();
      
      activity = configurationActivity;
      inflater = LayoutInflater.from(configurationActivity);
    }
    
    public int getCount()
    {
      // Fourteen rows, giving channels 1 through 14.
      return 14;
    }
    
    public Object getItem(int position)
    {
      return null;
    }
    
    public long getItemId(int position)
    {
      return 0;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
      CellViewHolder cellViewHolder;
      
      // Rows are inflated only when the list has no recycled view to offer; the holder stored in
      // the tag saves repeated findViewById calls on reuse.
      if (convertView == null)
      {        
        convertView = inflater.inflate(R.layout.list_item_setting_ap, null);
        // Setting.getScreenPixel turns 56 into the pixel value used as the row's minimum height.
        convertView.setMinimumHeight(Setting.getScreenPixel(56));
        
        cellViewHolder = new CellViewHolder();
        cellViewHolder.title = (TextView) convertView.findViewById(R.id.list_item_title);
        cellViewHolder.icon1 = (ImageView) convertView.findViewById(R.id.list_item_icon1);
        cellViewHolder.icon2 = (ImageView) convertView.findViewById(R.id.list_item_icon2);
        cellViewHolder.icon3 = (ImageView) convertView.findViewById(R.id.list_item_icon3);
                
        convertView.setTag(cellViewHolder);        
      }
      else 
      {
        cellViewHolder = (CellViewHolder) convertView.getTag();
      }
      
      Configuration cfg = Configuration.instance();
      cellViewHolder.title.setText("Channel " + (position + 1));
      // All three icons are hidden first because a recycled view may still show the marker from
      // the row it displayed before.
      cellViewHolder.icon1.setVisibility(View.INVISIBLE);
      cellViewHolder.icon2.setVisibility(View.INVISIBLE);
      cellViewHolder.icon3.setVisibility(View.INVISIBLE);
      // Only the row whose number equals the router's current channel shows icon3; with channel 6
      // that is position 5.
      if (cfg.getRouterInfo().getChannel() == position + 1)
        cellViewHolder.icon3.setVisibility(View.VISIBLE);        
      
      return convertView;
    }
    
    static class CellViewHolder
    {
      TextView title;
      ImageView icon1;
      ImageView icon2;
      ImageView icon3;
    }
  }  
  
  /**
   * Carries the chosen channel from the click listener into the background call.
   */
  private class SetChannelTask extends AsyncTask<Void,Void,Void>
  {
    int channel = 0;

    public SetChannelTask(int channel)
    {
      super();

      this.channel = channel;
    }

    /**
     * Runs on a worker thread, so Configuration.setChannel does not block the UI.
     */
    protected Void doInBackground(Void... params)
    {
        Configuration cfg = Configuration.instance();
        cfg.setChannel(channel);
        return null;
    }

    /**
     * Runs on the UI thread after setChannel returns; the reconnect message gets a listener that
     * closes this screen when its button is pressed.
     */
    protected void onPostExecute(Void result)
    {
        super.onPostExecute(result);
        
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
          
          @Override
          public void onClick(DialogInterface dialog, int which) {

            CFGChannelActivity.this.finish();
          }
        };
        
        Setting.showReconnectMessage(CFGChannelActivity.this, listener);               
    }
  }  
}
