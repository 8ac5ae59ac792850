package it.melretix.android.wrapper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import it.melretix.android.wrapper.util.AppContext;
import it.melretix.android.wrapper.util.LogIt;
import it.melretix.civibankmobile.R;

public class ContattiActivity extends ActivityInTabGroup 
{
    private static final String TAG = "ContattiActivity";
    
    private TextView tvVersion;
    private TextView tvTelGreen;
    private TextView tvTelEst;
    private TextView tvEmail;
    
    /* (non-Javadoc)
    * @see android.app.Activity#onCreate(android.os.Bundle)
    */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contatti);  
        
        tvVersion=(TextView)findViewById(R.id.textViewCopyrightVersion);
        tvVersion.setText(getText(R.string.label_copyright).toString()+
                          " "+
                          getText(R.string.label_version).toString());
        
        //devinfo
        LogIt.i(TAG, getText(R.string.app_name).toString()+
                     getText(R.string.label_version).toString()+
                     " Android v.rel. "+Build.VERSION.RELEASE+
                     " API SDK "+Build.VERSION.SDK_INT);
        
        tvTelGreen =(TextView)findViewById(R.id.clickTelGreen);
        tvTelGreen.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The number dialled is whatever the label currently displays, so the layout text
                // must be a dialable number.
                clickTel(tvTelGreen.getText().toString());
            }
        });     
        
        tvTelEst =(TextView)findViewById(R.id.clickTelEst);
        tvTelEst.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                clickTel(tvTelEst.getText().toString());
            }
        });
        
        tvEmail =(TextView)findViewById(R.id.clickEmail);
        tvEmail.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The label text is passed as it is; several addresses may be given, separated by
                // semicolons.
                clickEmail(tvEmail.getText().toString());
            }
        });
        
        LogIt.d(TAG, " onCreate");
    }
    
    /* (non-Javadoc)
    * @see android.app.Activity#onResume()
    */
    @Override
    protected void onResume() {
        super.onResume();
        LogIt.d(TAG, " onResume");
    }

    /**
     * Shows msg briefly on screen and also writes it to the log at warning level.
     */
    protected void showToast(String msg)
    {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        LogIt.w(TAG, msg);
    }

    
    /* (non-Javadoc)
    * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
    */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    private void clickTel(String number){
        LogIt.d(TAG, "clickTel "+number);  
        phoneCall(number);
    }
    
    private void phoneCall(String number)
    {
        try {
            String url = AppContext.getInstance().createTelUrl(number);
            // A null URL from createTelUrl means no call is started and the method simply returns.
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
    
    private void clickEmail(String em){
        
        LogIt.d(TAG, "clickEmail "+em);  
        mailCall(em);
        
    }
    
    private void mailCall(String email)
    {
        try {
            String [] mailTo = createMailTo(email);
            if (null != mailTo) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND); 
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_EMAIL  , mailTo);             
                
                // The subject is built as app name, " v. ", app version and a trailing space, e.g.
                // "<app_name> v. <app_version> ".
                StringBuilder subj = new StringBuilder();
                subj.append(getText(R.string.app_name));
                subj.append(" v. ");
                subj.append(getText(R.string.app_version));
                subj.append(" ");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subj.toString());
                startActivity(Intent.createChooser(sendIntent,getText(R.string.label_contatti_sendmail_intent_selection)));
            }
        }
        catch(ActivityNotFoundException anfe) 
        {
            // An ActivityNotFoundException from starting the chooser is logged under its own
            // message, apart from other failures.
            LogIt.exc(TAG, "email act not found", anfe); 
        }
        catch (Exception e) {
            LogIt.exc(TAG, "mailCall", e); 
        }
        return ;
    }
    
    private String [] createMailTo(final String email)
    {
        String [] ret = null;
        
        if (!AppContext.isNullOrEmpty(email)) {
            ret = email.split(";");
        }
        
        return (ret);
    }

}
