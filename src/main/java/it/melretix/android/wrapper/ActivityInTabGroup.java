/*
 * Base activity for screens hosted in a tab group. When AppContext's tabGroup flag is set, the
 * Back key is consumed on press and, on release, passed to the parent TabGroupActivity's
 * onBackPressed instead of closing this screen. Otherwise both key events get the default Activity
 * handling.
 */
package it.melretix.android.wrapper;

import android.app.Activity;
import android.view.KeyEvent;

import it.melretix.android.wrapper.util.AppContext;

public class ActivityInTabGroup extends Activity {

    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        boolean r = false;  
        
        if(AppContext.getInstance().tabGroup && (keyCode == KeyEvent.KEYCODE_BACK)){
            // do nothing 
            r = true;
        }
        else{
            r = super.onKeyDown(keyCode, event);
            
        }
        return r;
    }
    
    
    /* (non-Javadoc)
     * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) 
    {
        boolean r = false;  
        
        if(AppContext.getInstance().tabGroup && (keyCode == KeyEvent.KEYCODE_BACK)){
            // The cast assumes the parent is a TabGroupActivity whenever tabGroup is set; any
            // other parent throws ClassCastException.
            TabGroupActivity parentActivity = (TabGroupActivity)getParent();
            parentActivity.onBackPressed(); 
            r = true;
        }
        else{
            r = super.onKeyUp(keyCode, event);
            
        }
        return r;
    }
}
