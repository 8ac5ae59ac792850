/*
 * Sets up the app's tab bar with a home tab, an optional filiali tab, a contatti tab and a logout
 * tab. Depending on flags in the shared AppContext, each tab points either at a tab-group activity
 * or directly at its screen. onCreate builds the tabs. onResume runs setup again, opens the
 * database and picks the tab to show. The tab-change listener records the chosen position in
 * AppContext and turns selection of the logout tab into a confirmation dialog, whose answer
 * reaches LogoutActivity through static flags.
 */
package it.melretix.civibankmobile;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.Toast;

import it.melretix.android.wrapper.ContattiActivity;
import it.melretix.android.wrapper.FilialiActivity;
import it.melretix.android.wrapper.HomeActivity;
import it.melretix.android.wrapper.HomeLoginActivity;
import it.melretix.android.wrapper.LogoutActivity;
import it.melretix.android.wrapper.TabGroup1Activity;
import it.melretix.android.wrapper.TabGroup2Activity;
import it.melretix.android.wrapper.TabGroup3Activity;
import it.melretix.android.wrapper.TabGroup4Activity;
import it.melretix.android.wrapper.db.DbLayer;
import it.melretix.android.wrapper.db.beans.Filiali;
import it.melretix.android.wrapper.util.AppConst;
import it.melretix.android.wrapper.util.AppContext;
import it.melretix.android.wrapper.util.LogIt;
import it.melretix.android.wrapper.util.http.AndroidHttpClient;
import it.melretix.android.wrapper.util.ui.CustomDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.http.cookie.Cookie;

public class CiviBankMobileActivity extends TabActivity {

    private static final String TAG = "civiAppActivity";
	/**
	 * Id passed to showDialog; onCreateDialog builds the logout confirmation for it.
	 */
	private static final int DIALOG_DO_LOGOUT = 1;
	private TabHost tabHost;
	/**
	 * Indexed by tab position, with MAX_TABS + 1 = 4 slots, enough for all four tabs when the
	 * filiali tab is present.
	 */
	private String[] tabIndicator = new String[MAX_TABS + 1];
	private Intent[] tabIntent = new Intent[MAX_TABS + 1];
	/**
	 * Index of the logout tab when filiali is shown; without filiali, the logout tab sits at
	 * MAX_TABS - 1 = 2.
	 */
	private static final int MAX_TABS = 3;
	/**
	 * Set only in onResume and cleared in onPause.
	 */
	private DbLayer db;
	/**
	 * Set in onCreate once the cookie check passes, and read through getInstance.
	 */
	private static CiviBankMobileActivity instance;


	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        try {
            // If an auth cookie with the PREFIX_ASPSESS prefix is already held, this instance
            // finishes at once, without building tabs or setting instance.
            final Cookie authCookie = AndroidHttpClient.getAuthCookie(AndroidHttpClient.PREFIX_ASPSESS);
            if (authCookie != null)
            {
                this.finish();
                return;
            }

            Resources res = getResources(); //getting tab resources
            instance = this;


            //getting the tab host instance and assigning it to class variable
            tabHost=getTabHost();

            //disable hihlight of bottom tab
            setupTabs(tabHost);

            // attempt to setup
            AppContext ctx = AppContext.getInstance();
            // init runs before the tabGroup and tabFiliali flags are read below; its return code
            // is checked only in onResume.
            ctx.init(this);
            LogIt.d(TAG, "inited onCreate");
            // Counts tab positions as tabs are added. Home is 0 and filiali is 1 when present;
            // contatti and logout follow, so logout ends at 3 with filiali and at 2 without.
            int rowNum = 0;

            //home tab set properties
            tabIndicator[rowNum] = getResources().getText(R.string.tab_home).toString();
            // tabGroup decides whether the tab hosts a tab-group activity or opens its screen
            // directly; the same choice repeats for each tab below.
            if(ctx.tabGroup){
                tabIntent[rowNum]= new Intent().setClass(this, TabGroup1Activity.class);
            }
            else{
                tabIntent[rowNum]= new Intent().setClass(this, HomeLoginActivity.class);
            }

            // The spec tags "home", "filiali", "contatti" and "esci" are what onTabChanged later
            // receives as tabId.
            TabSpec spec = tabHost.newTabSpec("home").setIndicator(tabIndicator[rowNum], res.getDrawable(R.drawable.ic_tab_home)).setContent(tabIntent[rowNum]);

            //added tab in tab host
            tabHost.addTab(spec);

            if(ctx.tabFiliali)
            {
                rowNum++;
                //filiali tab set properties
                tabIndicator[rowNum] = getResources().getText(R.string.tab_filiali).toString();
                if(ctx.tabGroup){
                    tabIntent[rowNum]= new Intent().setClass(this, TabGroup2Activity.class);
                }
                else{
                    tabIntent[rowNum]= new Intent().setClass(this, FilialiActivity.class);
                }
                spec = tabHost.newTabSpec("filiali").setIndicator(tabIndicator[rowNum], res.getDrawable(R.drawable.ic_tab_filiali)).setContent(tabIntent[rowNum]);

                //added tab in tab host
                tabHost.addTab(spec);
            }
            // contatti
            rowNum++;
            tabIndicator[rowNum] = getResources().getText(R.string.tab_contatti).toString();
            if(ctx.tabGroup){
                tabIntent[rowNum]= new Intent().setClass(this, TabGroup3Activity.class);
            }
            else{
                tabIntent[rowNum]= new Intent().setClass(this, ContattiActivity.class);
            }
            spec = tabHost.newTabSpec("contatti").setIndicator(tabIndicator[rowNum], res.getDrawable(R.drawable.ic_tab_contatti)).setContent(tabIntent[rowNum]);

            //added tab in tab host
            tabHost.addTab(spec);
            
            // logout
            rowNum++;
            tabIndicator[rowNum] = getResources().getText(R.string.tab_logout).toString();
            if(ctx.tabGroup){
                tabIntent[rowNum]= new Intent().setClass(this, TabGroup4Activity.class);
            }
            else{
                tabIntent[rowNum]= new Intent().setClass(this, LogoutActivity.class);
            }
            spec = tabHost.newTabSpec("esci").setIndicator(tabIndicator[rowNum], res.getDrawable(R.drawable.ic_tab_logout)).setContent(tabIntent[rowNum]);

            //added tab in tab host
            tabHost.addTab(spec);

            //change color of selected tab to red
            tabHost.setOnTabChangedListener(new OnTabChangeListener()
            {
                @Override
                public void onTabChanged(final String tabId)
                {

                    // Position of the newly selected tab, used for coloring; the loop below
                    // separately looks up tabId among the tabIndicator texts.
                    int curTab = tabHost.getCurrentTab();

                    setTabColor(curTab);

                    // Stays -1 when no indicator text equals tabId ignoring case. That -1 is then
                    // stored as the saved position, so the next onResume falls back to its default
                    // tab choice.
                    int tabChanged = -1;
                    for (int i = 0; i < tabIndicator.length; i++)
                    {
                        Log.d("dadsa", " " + i);
                        Log.d("fsdfsdf2", tabId);
                        if (tabIndicator[i].equalsIgnoreCase(tabId))
                        {
                            tabChanged = i;
                            break;
                        }
                    }

                    AppContext ctx = AppContext.getInstance();
                    ctx.lastTabGroupSelectedRowPos = tabChanged;

                    // print warnings
                    if (tabChanged != curTab)
                    {
                        LogIt.e(TAG, curTab + " different from " + tabChanged);
                    }
                    // With filiali shown, the logout dialog opens without further checks. Without
                    // filiali, it opens only while an auth cookie is held.
                    if (ctx.tabFiliali)
                    {
                        if (tabChanged == MAX_TABS)
                        {
                            showDialog(DIALOG_DO_LOGOUT);
                        }
                    }
                    else
                    {
                        if (tabChanged == MAX_TABS - 1)
                        {
                            final Cookie authCookie = AndroidHttpClient.getAuthCookie(AndroidHttpClient.PREFIX_ASPSESS);
                            if (authCookie != null)
                            {
                                showDialog(DIALOG_DO_LOGOUT);
                            }
                            else
                            {
                                Log.d("logout", "non sono loggato");
                                // No auth cookie: the saved position goes back to home, and this
                                // activity is started again with CLEAR_TOP, which closes any
                                // activities stacked above it in the task.
                                ctx.lastTabGroupSelectedRowPos = 0;
                                Intent i = new Intent();
                                i.setClass(CiviBankMobileActivity.this, CiviBankMobileActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                CiviBankMobileActivity.this.startActivity(i);
                            }
                        }

                    }
                }
            });
            DisplayMetrics mm = new DisplayMetrics();

            getWindowManager().getDefaultDisplay().getMetrics(mm);

            // The size bits and the long bits are masked out of screenLayout separately and passed
            // with the display metrics to AppConst, which returns the message toasted below.
            int screenLayoutAll = getResources().getConfiguration().screenLayout;
            int screenLayoutSize = screenLayoutAll & Configuration.SCREENLAYOUT_SIZE_MASK;
            int screenLayoutLong = screenLayoutAll & Configuration.SCREENLAYOUT_LONG_MASK;

            String message = AppConst.setIngressoDensity(screenLayoutSize, screenLayoutLong, mm);
            // The density message is only toasted at log level DEBUG.
            if (LogIt.levelCurr == LogIt.DEBUG_INT)
            {
                showToast(message, Toast.LENGTH_LONG);
            }

        }
        catch(Exception e){
            // A failure during setup is reported only as toasts, so the activity stays open with
            // whatever tabs were added before the exception.
            showToast("CRASH onCreate", Toast.LENGTH_LONG);
            if(e!=null){
                showToast(e.getMessage(), Toast.LENGTH_LONG);

            }
        }

	}

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Closing the database here and nulling the field makes onResume open a fresh DbLayer each
        // time the activity returns to the foreground.
        if(db != null){
            db.close();
            db = null;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig); 
    }

	@Override
	protected void onResume()
    {
        super.onResume();
        try
        {
	        AppContext.disableRotation(TAG, this);

	        // attempt to setup
	        AppContext ctx = AppContext.getInstance();
	        // Any code from init other than SETUP_ENV_ALL_DONE only produces a toast and leaves tab
	        // selection untouched.
	        int needSetup = ctx.init(this);
	        int curTab = -1;
            LogIt.d(TAG, "inited onResume");
	        if (needSetup != AppContext.SETUP_ENV_ALL_DONE)
	        {
	            switch (needSetup)
	            {
	            case AppContext.SETUP_ENV_ALL_TODO:
	                showToast("SETUP_ENV_ALL_TODO", Toast.LENGTH_LONG);
	                break;
	            default:
	                showToast("SETUP_ENV unknown error code: " + needSetup, Toast.LENGTH_LONG);
	                break;
	            }
	        }
	        else
	        {
	            LogIt.d(TAG, " onResume");
                if (db == null)
                {
                    db = new DbLayer(this);
                }

                // -1 means no tab choice is saved yet. With filiali shown, an empty online filiali
                // table selects the filiali tab (1), and otherwise home (0); without filiali, home
                // is selected.
                if(ctx.lastTabGroupSelectedRowPos==-1){
                	if(ctx.tabFiliali){
                		if(db.isEmptyTable(Filiali.TABLE_NAME_ONLINE)){
                			tabHost.setCurrentTab(1);
                			curTab = 1;
                		}
                		else{
                			tabHost.setCurrentTab(0);
                			curTab = 0;
                		}
                	}
                	else{
                		tabHost.setCurrentTab(0);
                		curTab = 0;
                	}

                }
                else{
                	// Restores the position stored by the tab-change listener, or the 0 set by the
                	// logout paths.
                	tabHost.setCurrentTab(ctx.lastTabGroupSelectedRowPos);
                	curTab = ctx.lastTabGroupSelectedRowPos;
                }
                // setCurrentTab does not fire the tab-change listener when that tab is already
                // current, so the colors are set directly here.
                setTabColor(curTab);
	        }
        }
        catch(Exception e){
            showToast("CRASH onResume", Toast.LENGTH_LONG);

            if(e!=null){
                showToast(e.getMessage(), Toast.LENGTH_LONG);

            }
        }
    }
	@Override
	protected void onStop()
	{
	    super.onStop();
	}

	/**
	 * Shows the message on screen and also logs it at warning level under this class's tag.
	 */
	protected void showToast(final String msg, final int toastlen)
	{
		Toast.makeText(this, msg, toastlen).show();
        LogIt.w(TAG, msg);
	}

    /**
     * Returns the activity last stored by onCreate, or null if none has got past the cookie check.
     */
    public static CiviBankMobileActivity getInstance(){
    	return instance;
    }
    

	@Override
	protected Dialog onCreateDialog(final int id) {
        // Ids other than DIALOG_DO_LOGOUT return null, meaning no dialog exists for that id. The
        // framework keeps the dialog from the first call, so later showDialog calls reuse it.
        CustomDialog cd = null;
        switch (id) {
        case DIALOG_DO_LOGOUT: //logout
        	cd = new CustomDialog.Builder(getWindow().getDecorView().getRootView().getContext())
            .setTitle(R.string.label_empty)
            .setMessage(R.string.label_logout_dialog_question)
            .setButton(1, R.string.label_logout_dialog_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                	HomeActivity.isLogin=true;
                	dialog.dismiss();
                    doLogout(true);
                }
            })
            .setButton(2, R.string.label_logout_dialog_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                	dialog.dismiss();
                	doLogout(false);
                }

            })
            .setButton(3, null, null)
            .setButton(4, null, null)
            .create();

        	cd.getWindow().setGravity(Gravity.CENTER);
            break;
        default:
        }
        return cd;
	}

	/**
	 * Passes the dialog answer to LogoutActivity through its static fields. Both answers clear
	 * waitingDialogAnswer, and exitDialogAnswerNo records whether the answer was no. On no, the
	 * saved position is reset and the home tab is selected, which moves the user off the logout
	 * tab.
	 */
	private void doLogout(final boolean doIt)
	{
        if (doIt)
        {
            LogoutActivity.exitDialogAnswerNo = false;
        	LogoutActivity.waitingDialogAnswer = false;
        }
        else
        {
            LogoutActivity.exitDialogAnswerNo = true;
        	LogoutActivity.waitingDialogAnswer = false;
		    // simply go to home tab 
            AppContext ctx = AppContext.getInstance();
		    ctx.lastTabGroupSelectedRowPos = 0;
	        // Moving to tab 0 from another tab fires the tab-change listener, which repaints the
	        // tab colors and saves the position again.
	        tabHost.setCurrentTab(ctx.lastTabGroupSelectedRowPos);
		}
	}

	/**change color of actual tab and default of other
	 * */
	private void setTabColor(final int curTab) {
    	// Paints every tab black first and then the tab at curTab dark red, so exactly one tab is
    	// highlighted; curTab must be a valid child index of the tab widget.
    	for(int i=0;i<tabHost.getTabWidget().getChildCount();i++)
    	{
    		tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#000000")); //default color
    	}
    	tabHost.getTabWidget().getChildAt(curTab).setBackgroundColor(Color.parseColor("#990000")); //selected tab color
	}
	
	/**
	 * Turns off the strip drawn under the tab bar by setting TabWidget's private mDrawBottomStrips
	 * field through reflection. If that field does not exist, it calls setStripEnabled(false)
	 * through reflection instead. Any other exception is ignored, and the strip stays as drawn by
	 * default.
	 */
	private void setupTabs(TabHost tabHost2){
		
		TabWidget tw = tabHost2.getTabWidget();
		
		try {
			// hide the bottom strip through the private field
            Field mDrawBottomStrips = tw.getClass().getDeclaredField("mDrawBottomStrips");
 
            if (!mDrawBottomStrips.isAccessible()) {
                    mDrawBottomStrips.setAccessible(true);
            }
 
            mDrawBottomStrips.set(tw, false);
		} catch (NoSuchFieldException e) {
			// field missing: fall back to setStripEnabled
			try {
                Method stripEnabled = tw.getClass().getDeclaredMethod("setStripEnabled", Boolean.TYPE);
                stripEnabled.invoke(tw,false);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {}
	}
}
