/*
 * Lists every poll returned by Enquetes.getEnquetes and opens the voting screen for open polls or
 * the results page for closed ones. onCreate colours the title and option bars, wires the contact,
 * schedule and share buttons, and starts GetEnquetes, which loads the list off the main thread and
 * builds one row per poll. The lifecycle callbacks start and stop background services based on
 * Configs flags. The news service runs only while this screen is paused, the radio service is
 * stopped on stop unless radio playback is set, and the blessing service is started on start when
 * it is enabled and not already running.
 */
package com.po.portelaonline;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.po.portelaonline.classes.Configs;
import com.po.portelaonline.classes.Enquete;
import com.po.portelaonline.classes.Enquetes;
import com.po.portelaonline.classes.ListModel;
import com.po.portelaonline.classes.MyAdapterEnquetes;
import com.po.portelaonline.classes.Util;
import com.po.portelaonline.service.BencaoService;
import com.po.portelaonline.service.NoticiasService;
import com.po.portelaonline.service.RadioService;

import java.util.ArrayList;

public class EnquetesActivity extends Activity {

    /**
     * Filled by GetEnquetes in server order. Row positions in the list view equal indexes here,
     * and oiclEnquete relies on that.
     */
    public ArrayList<Enquete> enquetes;
    public ProgressDialog pd;
    public Configs configs;
    public Intent radioServiceIntent;
    public Intent noticiasServiceIntent;
    public Intent bencaoServiceIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enquetes);

        configs = new Configs(getApplicationContext());

        radioServiceIntent = new Intent(getApplicationContext(), RadioService.class);
        noticiasServiceIntent = new Intent(getApplicationContext(), NoticiasService.class);
        bencaoServiceIntent = new Intent(getApplicationContext(), BencaoService.class);

        findViewById(R.id.rlTituloEnq).setBackgroundColor(Color.rgb(54, 54, 54));
        findViewById(R.id.rlOptionsBarEnq).setBackgroundColor(Color.rgb(54, 54, 54));
        ((TextView) findViewById(R.id.tvTituloEnq)).setTextColor(Color.WHITE);

        setOnClickListeners();
        new GetEnquetes().execute(0);
    }

    @Override
    public void onPause(){
        super.onPause();

        // Starting the news service on pause and stopping it on resume keeps it running only while
        // this screen is out of the foreground, and only when news notices are enabled.
        if(configs.isAvisarNoticias()) {
            getApplicationContext().startService(noticiasServiceIntent);
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        if(isServiceRunning(NoticiasService.class.getName())){
            getApplicationContext().stopService(noticiasServiceIntent);
        }
    }
    @Override
    public void onStop() {
        // Radio keeps playing after the screen stops only when the radio setting is on. Otherwise
        // a running radio service is stopped here.
        if(!configs.isTocarRadio()){
            if (isServiceRunning(RadioService.class.getName())) {
                getApplicationContext().stopService(radioServiceIntent);
            }
        }
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();

        try{
            // Any exception from the running check or the start is swallowed, so a service problem
            // cannot stop the screen from starting.
            if (!isServiceRunning(BencaoService.class.getName())) {
                if(configs.isAvisarBencao()) getApplicationContext().startService(bencaoServiceIntent);
            }
        }
        catch(Exception e){
        }
    }

    public void setOnClickListeners(){
        findViewById(R.id.ibContatoEnq).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Contact mode 0 sends an email through a chooser. Modes 1 to 3 pick a fixed
                // number for the SMS screen, and any other value opens that screen with an empty
                // address.
                if (configs.getfContato() == 0) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/html");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contato@escola-votos.example"});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Contato - Portela Online para Android");
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(Intent.createChooser(intent, "Contato por Email"));
                } else {
                    String num = "";
                    if (configs.getfContato() == 1) num = "5550000001";
                    else if (configs.getfContato() == 2) num = "5550000002";
                    else if (configs.getfContato() == 3) num = "5550000003";
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                    smsIntent.setType("vnd.android-dir/mms-sms");
                    smsIntent.putExtra("address", num);
                    startActivity(smsIntent);
                }
            }
        });

        findViewById(R.id.ibProgramacaoEnq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(EnquetesActivity.this, NoticiaActivity.class);
                i.putExtra("tipo", "programacao");
                i.putExtra("titulo", "Programação - Radio PO");
                // The schedule page is opened with tipo "programacao" and a news id of 0.
                i.putExtra("idNoticia", 0);
                startActivity(i);
            }
        });

        findViewById(R.id.ibShareEnq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The share text goes through a chooser, so the user picks the app to send it
                // with.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Baixe o Aplicativo Android do Portela Online  https://play.google.com/store/apps/details?id=com.po.portelaonline");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Compartilhar"));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Walks each running service the system reports, with no limit on the count, and matches its
     * fully qualified class name against cls.
     */
    private boolean isServiceRunning(String cls){
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (cls.equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    // Tasks
    public class GetEnquetes extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected void onPreExecute(){
            showProgressDlg("Carregando enquetes...");
        }

        @Override
        protected Integer doInBackground(Integer... urls) {
            enquetes = Enquetes.getEnquetes(getApplicationContext());
            return 0;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(Integer result) {
            // An empty list leaves the list view without an adapter or click listener and only
            // shows a toast. The dialog is closed in both cases.
            if(enquetes.size() > 0){
                ArrayList<ListModel> alListModel = new ArrayList<ListModel>();
                for(int i=0; i<enquetes.size(); i++) {
                    Enquete e = enquetes.get(i);
                    // Closed polls are labelled to see results and open ones to vote, which
                    // matches the screen oiclEnquete opens for each.
                    ListModel lm = new ListModel(null, e.getPergunta(), e.isFechada() ? "Veja o resultado" : "Vote");
                    alListModel.add(lm);
                }
                ListView listView = (ListView) findViewById(R.id.lvContentsEnq);
                MyAdapterEnquetes adapter = new MyAdapterEnquetes(EnquetesActivity.this, alListModel);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(oiclEnquete);
            }
            else {
                Util.toast(getApplicationContext(), "Não há enquetes");
            }

            hideProgressDlg();
        }
    }

    public AdapterView.OnItemClickListener oiclEnquete = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Position i indexes enquetes directly because the rows were built from this list in
            // the same order.
            Enquete e = enquetes.get(i);
            Intent intent;
            // A closed poll goes to the results page with "idEnquete". An open poll goes to
            // EnqueteActivity with the "id" extra, which that activity reads in onCreate.
            if(e.isFechada()){
                intent = new Intent(EnquetesActivity.this, NoticiaActivity.class);
                intent.putExtra("tipo", "enquete");
                intent.putExtra("idEnquete", e.getIdEnquete());
            }
            else {
                intent = new Intent(EnquetesActivity.this, EnqueteActivity.class);
                intent.putExtra("id", e.getIdEnquete());
            }
            startActivity(intent);
        }
    };

    public void showProgressDlg(String msg){
        // Same as the helper in EnqueteActivity: a new non-cancellable spinner replaces pd each
        // time it is called.
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage(msg);
        pd.setIndeterminate(true);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.show();
    }

    public void hideProgressDlg() {
        pd.dismiss();
    }
}
