/*
 * Drill-down list of bank branches. One class serves four levels chosen by the MODE extra:
 * regions, provinces, towns and addresses; without extras it starts at regions with no filter.
 * Filiali.searchWhat fills the rows for the current level and inherited query. Each tap extends
 * the query with the chosen value and opens the next level, except at the address level, where it
 * loads the matching branch, stores it in AppContext.lastFilialeSelected with its distance
 * computed, and opens DetailsActivity. When AppContext's tabGroup flag is set, child screens go
 * through the parent TabGroupActivity; otherwise plain startActivity is used.
 */
package it.melretix.android.wrapper;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import it.melretix.android.wrapper.db.DbLayer;
import it.melretix.android.wrapper.db.beans.DbTableBean;
import it.melretix.android.wrapper.db.beans.Filiali;
import it.melretix.android.wrapper.util.AppConst;
import it.melretix.android.wrapper.util.AppContext;
import it.melretix.android.wrapper.util.LogIt;
import it.melretix.android.wrapper.util.ui.MenuIconAdapter;
import it.melretix.civibankmobile.R;

import java.util.List;

public class FiliLisActivity extends ListActivityInTabGroup {

    private static final String TAG = "FiliLisActivity";

    Button btnBack;
    private Button btnBackHome;

    private DbLayer db;
    /**
     * mode selects the level shown; mode_query is the SQL condition built by the earlier levels,
     * and mode_title is the value tapped to reach this level.
     */
    private int mode = Filiali.CRIT_REGIONI;
    private String mode_title = "";
    private String mode_query = "";
    
    /**
     * One text per data row; its length bounds which taps are acted on in the click listener.
     */
    private String [] recs = new String[]{};
    
    /* (non-Javadoc)
     * @see android.app.ListActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.filialilist);
        LogIt.d(TAG, " onCreate");        

        mode = Filiali.CRIT_REGIONI;
        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            mode = extras.getInt(AppConst.MODE);
            // Title and query are read only below the region level; the region level always starts
            // with an empty query and the layout's own title.
            if(mode!=Filiali.CRIT_REGIONI){
                mode_title = extras.getString(AppConst.MODE_TITLE);
                mode_query = extras.getString(AppConst.MODE_QUERY);
            }
        }
        btnBack = (Button)findViewById(R.id.btn_back); 
        btnBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        
        btnBackHome = (Button)findViewById(R.id.btn_back_home); 
        btnBackHome.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // Home asks the parent TabGroupActivity to go back to its first screen; the cast
                // assumes this list is running inside a tab group.
                TabGroupActivity parentActivity = (TabGroupActivity)getParent();
                parentActivity.backToFirst(); 
            }
        });
        
        TextView tvTitle = (TextView)findViewById(R.id.textViewTitle); 
        if(!AppContext.isNullOrEmpty(mode_title))
            tvTitle.setText(mode_title);
        
        if(db==null)
            db = new DbLayer(this);
        // Row texts for this level come from searchWhat, using the current mode and the inherited
        // query.
        recs = Filiali.searchWhat(db,mode,mode_query,true);
        
        // add a last empty item
        String [] menuTexts = new String[recs.length+1];
        // menuIcons takes its size from menuTexts so both arrays stay index-aligned for
        // MenuIconAdapter.
        int [] menuIcons = new int[menuTexts.length];
        
        int i = 0; 
        for(i=0;i<recs.length;i++){
            menuIcons[i]= R.drawable.forward_base;
            menuTexts[i]=recs[i];
        }
        // Rows from recs.length on are blank, with NO_ICON instead of a drawable id. For example,
        // 3 records give 4 rows and row 3 is the blank one.
        for(i=recs.length;i<menuIcons.length;i++){
            menuIcons[i]= MenuIconAdapter.NO_ICON;
            menuTexts[i]="";
        }     
        
        MenuIconAdapter mia = new MenuIconAdapter(this,menuTexts,menuIcons);
        setListAdapter(mia);
        
        
        // ListView Click Listener Response
        //get the listview 
        ListView lv = getListView();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                // The range check ignores taps on the trailing blank row and any position outside
                // recs.
                if( position >= 0 && position < recs.length ) 
                {
                    Intent i = new Intent();
                    
                    StringBuilder sb = new StringBuilder();
                    sb.setLength(0);
                    
                    switch(mode)
                    {
                    // Province tap: the inherited region query gets " AND ", the province field
                    // and the comparison that getValueForDBString builds from " = " and the tapped
                    // text. The result becomes the town-level query, e.g. " WHERE <regione cond>
                    // AND <prov cond>".
                    case Filiali.CRIT_PROVINCE: //prov
                        sb.append(mode_query);
                        sb.append(" AND ");
                        sb.append(Filiali.fldprov);
                        sb.append(DbTableBean.getValueForDBString(" = ", recs[position], true, false));
                        
                        if(AppContext.getInstance().tabGroup){
                            // In a tab group the Intent is built on the parent's context and
                            // handed to the parent's startChildActivity under a fixed id for each
                            // level, rather than started directly.
                            i= new Intent(getParent(), FiliLisActivity.class);
                            i.putExtra(AppConst.MODE, Filiali.CRIT_COMUNI);
                            i.putExtra(AppConst.MODE_QUERY,sb.toString());
                            i.putExtra(AppConst.MODE_TITLE,recs[position]);
                            
                            // Execute new activity in embeded Tab
                            ((TabGroupActivity)getParent()).startChildActivity("FiliLisActivityCom",i);
                           
                        }
                        else{
                            i.setClass(FiliLisActivity.this, FiliLisActivity.class);
                            i.putExtra(AppConst.MODE, Filiali.CRIT_COMUNI);
                            i.putExtra(AppConst.MODE_QUERY,sb.toString());
                            i.putExtra(AppConst.MODE_TITLE,recs[position]);
                            startActivity(i);
                        }
                        break;
                    // Town tap: the comune condition is appended in the same way, and the next
                    // level lists addresses.
                    case Filiali.CRIT_COMUNI: //comune
                        sb.append(mode_query);
                        sb.append(" AND ");
                        sb.append(Filiali.fldcomune);
                        sb.append(DbTableBean.getValueForDBString(" = ", recs[position], true, false));
                        
                        if(AppContext.getInstance().tabGroup){
                            i= new Intent(getParent(), FiliLisActivity.class);
                            i.putExtra(AppConst.MODE, Filiali.CRIT_INDIRIZZI);
                            i.putExtra(AppConst.MODE_QUERY, sb.toString());
                            i.putExtra(AppConst.MODE_TITLE,recs[position]);
                            
                            // Execute new activity in embeded Tab
                            ((TabGroupActivity)getParent()).startChildActivity("FiliLisActivityInd",i);
                            
                        }
                        else {
                            i.setClass(FiliLisActivity.this, FiliLisActivity.class);
                            i.putExtra(AppConst.MODE, Filiali.CRIT_INDIRIZZI);
                            i.putExtra(AppConst.MODE_QUERY,sb.toString());
                            i.putExtra(AppConst.MODE_TITLE,recs[position]);
                            
                            startActivity(i);
                        }
                        
                        break;
                    // Address tap: the street condition completes the region, province, town and
                    // street filter. Filiali.search loads the matching branches and only the first
                    // is shown; an empty result leaves the tap with no effect.
                    case Filiali.CRIT_INDIRIZZI:  //indirizzo
                        sb.append(mode_query);
                        sb.append(" AND ");
                        sb.append(Filiali.fldind);
                        sb.append(DbTableBean.getValueForDBString(" = ", recs[position], true, false));
                        
                        List<Filiali> l = Filiali.search(db, sb.toString(), true);
                        if( l.size() != 0 ) {
                            AppContext ctx=AppContext.getInstance();
                            ctx.lastFilialeSelected=l.get(0);
                            // The distance is computed now because DetailsActivity displays it and
                            // requires it before offering a route.
                            ctx.lastFilialeSelected.setDistanceFromCurLoc();
                            
                            if(AppContext.getInstance().tabGroup) {
                                i = new Intent(getParent(), DetailsActivity.class);
                                
                                // Execute new activity in embeded Tab
                                ((TabGroupActivity)getParent()).startChildActivity("DetailsActivity",i);
                            }
                            else {
                                i.setClass(FiliLisActivity.this, DetailsActivity.class);
                                startActivity(i);
                            }
                        }                       
                        break;
                        
                    // Region level, also used for any unknown mode: the query starts fresh with "
                    // WHERE " because no earlier condition exists, and the next level is
                    // provinces.
                    case Filiali.CRIT_REGIONI: //regioni
                    default:
                        sb.append(" WHERE ");
                        sb.append(Filiali.fldregione);
                        sb.append(DbTableBean.getValueForDBString(" = ", recs[position], true, false));
                        
                        if(AppContext.getInstance().tabGroup){
                            i= new Intent(getParent(), FiliLisActivity.class);
                            i.putExtra(AppConst.MODE, Filiali.CRIT_PROVINCE);
                            i.putExtra(AppConst.MODE_QUERY, sb.toString());
                            i.putExtra(AppConst.MODE_TITLE,recs[position]);
                            
                            // Execute new activity in embeded Tab
                            ((TabGroupActivity)getParent()).startChildActivity("FiliLisActivityProv",i);
                            
                        }
                        else {
                            i.setClass(FiliLisActivity.this, FiliLisActivity.class);
                            i.putExtra(AppConst.MODE, Filiali.CRIT_PROVINCE);
                            i.putExtra(AppConst.MODE_QUERY, sb.toString());
                            i.putExtra(AppConst.MODE_TITLE,recs[position]);
                            
                            startActivity(i);
                        }
                        break;
                    }
                }
            }
        });
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogIt.d(TAG, " onResume");
        // Only the database handle is reopened here, not the list. The click listener still needs
        // db for the address lookup after onPause has closed it.
        if(db==null)
            db = new DbLayer(this);
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Closing and clearing db here pairs with the null check in onResume, which creates a new
        // DbLayer when the screen returns.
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
    
    /**
     * Shows msg briefly on screen and also logs it at warning level.
     */
    protected void showToast(String msg)
    {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        LogIt.w(TAG, msg);
    }
    
  
}
