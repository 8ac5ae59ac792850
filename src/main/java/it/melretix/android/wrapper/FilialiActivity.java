/*
 * Shows a screen with two buttons that open either the geolocated branch view or the branch list
 * in region mode. Each target runs inside the parent tab group when AppContext reports tab mode,
 * otherwise as an ordinary activity. On each resume it opens a DbLayer, and if the online branch
 * table is empty, it runs a background task that loads zipped CSV data behind a wait dialog. The
 * database handle, the task and the dialog are fields shared by the lifecycle callbacks and the
 * task, and location fixes are handed to FiliMapActivity.
 */
package it.melretix.android.wrapper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import it.melretix.android.wrapper.db.DbLayer;
import it.melretix.android.wrapper.db.beans.DbTableBean;
import it.melretix.android.wrapper.db.beans.Filiali;
import it.melretix.android.wrapper.util.AppConst;
import it.melretix.android.wrapper.util.AppContext;
import it.melretix.android.wrapper.util.LogIt;
import it.melretix.civibankmobile.R;

public class FilialiActivity extends ActivityInTabGroup implements LocationListener {
    Button btnGeoloc;
    Button btnElenco;
    LocationManager locationManagerThis;
	private static final String TAG = "FilialiActivity";
	/**
	 * Non-null from doUpdateDB until releaseTask cancels the task and sets it back to null.
	 */
	private DbUpdateTask taskDbUpdate = null;
	/**
	 * Length of the last successful load in milliseconds, written on the background thread and
	 * read in onPostExecute.
	 */
	private long elapsedMs;
    private DbLayer db;
    /**
     * Created in onPreExecute and dismissed either in onPostExecute or by releaseTask while the
     * task is still running.
     */
    ProgressDialog progressDialog= null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.filiali);
		LogIt.d(TAG, " onCreate");

        btnGeoloc=((Button)findViewById(R.id.btn_geoloc));
     	btnGeoloc.setOnClickListener(new View.OnClickListener() {	
	 	    public void onClick(View v) { 
		 	     
		         	// In tab mode the parent must be a TabGroupActivity, and the string is the id
		         	// it is given with the child intent.
		         	if(AppContext.getInstance().tabGroup){
			         	Intent i = new Intent(FilialiActivity.this.getParent(), FiliGeoActivity.class);
			            String event = "FiliGeoActivity";
			            ((TabGroupActivity)FilialiActivity.this.getParent()).startChildActivity(event, i);
		         	}else{
				         	Intent i = new Intent();
				            i.setClass(FilialiActivity.this, FiliGeoActivity.class);
				            startActivity(i);
		         	}    		         	
	 	    }
	 	});
     	btnElenco=((Button)findViewById(R.id.btn_elefiliali));
    	btnElenco.setOnClickListener(new View.OnClickListener() {	
	 	    public void onClick(View v) { 
	 	     
	        	if(AppContext.getInstance().tabGroup){
			        Intent i = new Intent(FilialiActivity.this.getParent(), FiliLisActivity.class);
			        // Both branches open the list in region mode.
			        i.putExtra(AppConst.MODE, Filiali.CRIT_REGIONI);
			        String event = "FiliLisActivityRegion";
			        ((TabGroupActivity)FilialiActivity.this.getParent()).startChildActivity(event, i);
		        }else{
		        	 Intent i = new Intent();
		             i.setClass(FilialiActivity.this, FiliLisActivity.class);
		             i.putExtra(AppConst.MODE, Filiali.CRIT_REGIONI);
		             startActivity(i);
		             
		        }
	 	         
	 	    }
	 	});

	}

 
    protected void onResume() {
        super.onResume();
        LogIt.d(TAG, " onResume");
        // Registers this activity as the location listener on every resume, the first one
        // included. The manager is released again in onPause, onStop and onDestroy.
        locationManagerThis = FiliMapActivity.getLocationManagerAndListener(this,this,true);
		// onPause closes db and sets it to null, so each resume after a pause opens a new DbLayer
		// before the table is checked.
		if (db == null){
			db = new DbLayer(this);
	    }
		// The load starts only when the table has no rows, so once it has been filled, later
		// resumes skip it.
		if  (db.isEmptyTable(Filiali.TABLE_NAME_ONLINE)) {
			doUpdateDB(); 
		}
         
    } // end onResume
    
    protected void onPause() {
        super.onPause();

        FiliMapActivity.releaseLocationManagerAndListener("onPause",this, locationManagerThis,this);

        // Leaving the foreground cancels any load in progress and closes its dialog before the
        // database is closed.
        releaseTask(true,true,"onPause");
		if (db!= null) {
			db.close();
			db = null;
		}
    }
    @Override
    protected void onStop() {
        super.onStop();
        // The same releases repeat in onStop and onDestroy; releaseTask does nothing once the task
        // field is null.
        FiliMapActivity.releaseLocationManagerAndListener("onStop",this, locationManagerThis,this);
        releaseTask(true,true,"onStop");
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        FiliMapActivity.releaseLocationManagerAndListener("onDestroy",this, locationManagerThis,this);

        releaseTask(true,true,"onDestroy");
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }
	protected void showToast(String msg) {
		// The toast takes its context from the window's root view.
		Context cx = this.getWindow().getDecorView().getRootView().getContext(); 
		Toast t= Toast.makeText(cx,msg , Toast.LENGTH_LONG);
 		t.show();
		LogIt.w(TAG, msg);
	}
@Override
public void onLocationChanged(Location location) {
	// FiliMapActivity handles every new fix.
	FiliMapActivity.isLocationChanged(location,this);
}
@Override
public void onProviderDisabled(String provider) {
}
@Override
public void onProviderEnabled(String provider) {
}
@Override
public void onStatusChanged(String provider, int status, Bundle extras) {
}
/**
 * Cancels and drops the DB update task, closing its wait dialog if it still runs. Later calls do
 * nothing once it is null. Only aDbUpdateTask is checked.
 */
private void releaseTask(boolean aDownloadTask,boolean aDbUpdateTask,String where) {
	   if (aDbUpdateTask && taskDbUpdate != null) {
		   // The dialog is dismissed here only while the task is RUNNING; once onPostExecute has
		   // run, the status is FINISHED and the dialog is already gone.
		   if (taskDbUpdate.getStatus() == AsyncTask.Status.RUNNING)
			   progressDialog.dismiss();
		   // cancel(true) may interrupt the worker thread, but doInBackground checks isCancelled
		   // only once, before the load begins.
		   taskDbUpdate.cancel(true);
		   taskDbUpdate=null;
	       LogIt.d(TAG, "releaseTask db "+where);
	   }
}
private void doUpdateDB() {
	taskDbUpdate = new DbUpdateTask();
	taskDbUpdate.execute();

}
private class DbUpdateTask extends AsyncTask<Void, Void, Boolean>   {

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	/**
	 * The dialog is indeterminate and the user can cancel it (both last arguments true), but
	 * dismissing it this way does not cancel the task.
	 */
	@Override
	protected void onPreExecute() {
		
		//se non l'ho scaricato apro pop up di attesa 
   		progressDialog = ProgressDialog.show(FilialiActivity.this.getWindow().getDecorView().getRootView().getContext(),
				getText(R.string.label_filiali_wait_title).toString(),getText(R.string.label_filiali_wait_message).toString(), true,true
		);
		
	}
	@Override
	protected Boolean doInBackground(Void... arg0) {
		AppContext actx = AppContext.getInstance();
		try{
			boolean result = false;
			if(isCancelled()) {
				return false;
			} else {
				long startMs = SystemClock.elapsedRealtime();
				// The load uses the activity's db field, and the elapsed time is stored only on
				// success: a start of 1000 ms and a stop of 4500 ms give 3500.
				result = db.loadCsvZippedRaw(FilialiActivity.this.getWindow().getDecorView().getRootView().getContext(),db);
		        if (result) {
		        	long stopMs = SystemClock.elapsedRealtime();
					elapsedMs= stopMs-startMs;
		        }
		        
			}
			return result;
		} catch (Exception e) {
			LogIt.exc("FilialiActivity",
					"DbUpdateTask.doInBackground"+e.getMessage(),e);

		} finally {
			// The stream reference shared through AppContext is cleared whether the load succeeds,
			// fails or throws.
			actx.lastUpdateFileStream=null;
		}

	// Reached only after an exception, which onPostExecute then reports as a failure.
	return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		//chiudo pop up di attesa
	     progressDialog.dismiss();

		if (result) {
			// For example, 3500 ms becomes 3.5 seconds, which is logged with one decimal.
			double sec = elapsedMs / 1000.0;
			LogIt.d(TAG, "Impiegati "+ DbTableBean.utFormattaDouble(sec, 1)+" secondi");

			showToast(getText(R.string.label_filiali_completed_message).toString());
		} else {
			showToast(getText(R.string.label_filiali_unavailable_message).toString());
			
		}
	}

}	
}
