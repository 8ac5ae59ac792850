/*
 * Branch detail screen: it reads the branch held in AppContext.lastFilialeSelected and fills
 * labels with distance, name, address, phone, and either Wi-Fi plus ATM or ATM alone. Tapping the
 * phone label starts a call, and tapping the map image opens a route from the current location to
 * the branch. It extends Activity directly, so Back is not redirected to a tab parent here. The
 * database layer is created in onCreate and onResume and closed and cleared in onPause, so it is
 * held only while the screen is in the foreground.
 */
package it.melretix.android.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import it.melretix.android.wrapper.db.DbLayer;
import it.melretix.android.wrapper.db.beans.Filiali;
import it.melretix.android.wrapper.util.AppContext;
import it.melretix.android.wrapper.util.ConfigFile;
import it.melretix.android.wrapper.util.LogIt;
import it.melretix.civibankmobile.R;

public class DetailsActivity extends Activity 
{
  private static final String TAG = "DetailsActivity";
 
  private Button btnBack;
  ImageView logoMap;
  private TextView tvTel;
  private DbLayer db;
  
  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) 
  {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.filialedetail);
      
      LogIt.d(TAG, " onCreate");
      
      btnBack = (Button)findViewById(R.id.btn_back);
      btnBack.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View view) {
              finish();
          }
      });
      
      logoMap =(ImageView) findViewById(R.id.imageViewMap);
      logoMap.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View view) {
              // The route opens only while the debug.path setting read through ConfigFile is true.
              if( ConfigFile.cfgProps.getBoolProperty("debug.path",true) )
                  clickDistancePath();
          }
      });
      
      // textView208 is the phone label that caricaDatiFiliale fills with the tel label, a space
      // and the number; clickTel relies on that prefix.
      tvTel=(TextView)findViewById(R.id.textView208);
      tvTel.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
              clickTel();
          }
      });    
      
      if( db==null ) db = new DbLayer(this);
     
      AppContext ctx=AppContext.getInstance();
      // lastFilialeSelected must be set before this screen starts, as FiliLisActivity does on an
      // address tap; a null branch fails with NullPointerException on the first field read.
      caricaDatiFiliale(ctx.lastFilialeSelected);
  }
  
  /* (non-Javadoc)
   * @see android.app.Activity#onResume()
   */
  @Override
  protected void onResume() {
      super.onResume();
      if( db == null ) db = new DbLayer(this);
  }

  /* (non-Javadoc)
   * @see android.app.Activity#onPause()
   */
  @Override
  protected void onPause() {
      super.onPause();
      // Closing and nulling db here pairs with the null checks in onCreate and onResume, which
      // create a new DbLayer after every pause.
      if(db !=null){
          db.close(); 
          db=null;
      }
  }

  /* (non-Javadoc)
   * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
   */
  @Override
  public void onConfigurationChanged(final Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
  } 
  
  protected void showToast(String msg)
  {
      Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
      LogIt.w(TAG, msg);
  }
  
  /**
   * Finds the TextView by id, sets its text and returns it. With resetIfEmpty true, a null or
   * empty value becomes ""; with false, the value goes to setText unchanged. Every call in this
   * class passes false.
   */
  private TextView setTxtV(int fldId,String fldVal,boolean resetIfEmpty)
  {
      TextView tv = (TextView)findViewById(fldId);
      if( resetIfEmpty && AppContext.isNullOrEmpty(fldVal) )
          tv.setText("");
      else
          tv.setText(fldVal);
      return (tv);
  }
  
  private void caricaDatiFiliale(Filiali f)
  {
      // Distance label: localized prefix, one space, then the distance string the branch holds for
      // the current location.
      setTxtV(R.id.textView202,
              getResources().getString(R.string.label_filiale_distance_in_km)+" "+
              f.getDistanceStr(),false);
            
      StringBuilder sb = new StringBuilder();
      sb.append(f.getFieldValue(Filiali.flddescr));
      sb.append("\n");
      sb.append(f.getFieldValue(Filiali.fldragsoc));
      setTxtV(R.id.textView204,sb.toString(),false);
      
      // setLength(0) reuses the builder for the address block: region, province and town on
      // separate lines, then street and house number on one line.
      sb.setLength(0);
      sb.append(f.getFieldValue(Filiali.fldregione));
      sb.append("\n");
      sb.append(f.getFieldValue(Filiali.fldprov));
      sb.append("\n");
      sb.append(f.getFieldValue(Filiali.fldcomune));
      sb.append("\n");
      sb.append(f.getFieldValue(Filiali.fldind));
      sb.append(" ");
      sb.append(f.getFieldValue(Filiali.fldindnum));
      setTxtV(R.id.textView206,sb.toString(),false);
      
      setTxtV(R.id.textView208,
              getResources().getString(R.string.label_filiale_tel)+" "+
              f.getFieldValue(Filiali.fldtel),false);
      
      String wifival = f.getFieldValue(Filiali.fldwifi); 
      // Only a Wi-Fi value of "NO", in any letter case, selects the compact layout: the ATM row
      // moves up into the 209/210 slots and the 211/212 pair is hidden. Any other value, including
      // null, shows the Wi-Fi row with the ATM row below it.
      if("NO".equalsIgnoreCase(wifival) ){
          setTxtV(R.id.textView209,getResources().getString(R.string.label_filiale_bancomat),false);
          setTxtV(R.id.textView210,f.getFieldValue(Filiali.fldbancomat),false);
          
          TextView tvno1=(TextView)findViewById(R.id.textView211); 
          tvno1.setVisibility(View.GONE);
          TextView tvno2=(TextView)findViewById(R.id.textView212); 
          tvno2.setVisibility(View.GONE);
      }
      else {
          setTxtV(R.id.textView209,getResources().getString(R.string.label_filiale_wifi),false);
          setTxtV(R.id.textView210,wifival,false);
          
          setTxtV(R.id.textView211,getResources().getString(R.string.label_filiale_bancomat),false);
          setTxtV(R.id.textView212,f.getFieldValue(Filiali.fldbancomat),false);
      }
          
  }
 
  // routine to link the map
  private void clickDistancePath()
  {
      AppContext ctx=AppContext.getInstance();
      // A route needs both a known current location and a non-empty distance string for the
      // selected branch; otherwise the tap does nothing.
      if( ctx.locationCurrent != null &&
          !AppContext.isNullOrEmpty(ctx.lastFilialeSelected.getDistanceStr()) 
        ) {
          try {
              //intent google
              String pathUrl= 
                  "http://maps.google.com/maps?saddr="+
                  ctx.locationCurrent.getLoc().getLatitude()+","+
                  ctx.locationCurrent.getLoc().getLongitude()+
                  "&daddr="+
                  ctx.lastFilialeSelected.getFieldValueDouble(Filiali.fldlat)+","+
                  ctx.lastFilialeSelected.getFieldValueDouble(Filiali.fldlon);
              
              LogIt.d(TAG, "stampo il perrcosro"+pathUrl);
              Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(pathUrl));
              startActivity(intent);
          } 
          catch (Exception e) {
              // Failures such as no app able to view the URL are only logged.
              LogIt.exc(TAG, "clickDistancePath", e);
          }
      }
      return ;
  }
  
  private void clickTel(){
      String number = tvTel.getText().toString();
      // The displayed text must start with the tel label and one space, as set in
      // caricaDatiFiliale. For example, a label "Tel:" gives an offset of 5, leaving just the
      // number. Text shorter than that prefix throws StringIndexOutOfBoundsException.
      number=number.substring(getResources().getString(R.string.label_filiale_tel).length()+" ".length());
      LogIt.d(TAG, "clickTel "+number);  
      phoneCall(number);
  }
  /**
   * Same flow as in ContattiActivity: a null URL skips the call, and any exception is logged and
   * swallowed.
   */
  private void phoneCall(String number)
  {
      try {
          String url = AppContext.getInstance().createTelUrl(number);
          if (url != null) {
              Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              startActivity(intent);
          }
      } catch (Exception e) {
          LogIt.exc(TAG, "phoneCall", e); 
      }
      return ;
  }

}
