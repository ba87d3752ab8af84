/*
 * Shows one poll, chosen by the integer extra "id", and lets the user vote in it. onCreate wires
 * the cancel, send and results buttons, then starts GetEnquete. GetEnquete loads the poll off the
 * main thread, fills the question, prize, answer radio buttons and phone field, and enables voting
 * or results from the poll's closed and answered flags. Sender checks the chosen answer and phone
 * on the main thread, posts them as a form in the background, and shows the server's reply. Both
 * tasks share the enquete field and the pd dialog.
 */
package com.po.portelaonline;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.po.portelaonline.classes.Enquete;
import com.po.portelaonline.classes.Enquetes;
import com.po.portelaonline.classes.RespostaEnquete;
import com.po.portelaonline.classes.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class EnqueteActivity extends Activity {
    /**
     * Holds only the id until GetEnquete replaces it with the loaded poll. The button listeners
     * and Sender read whichever object is current at the time they run.
     */
    Enquete enquete = new Enquete();
    /**
     * Latest dialog made by showProgressDlg. Each show overwrites it, so hideProgressDlg dismisses
     * only the most recent one and needs a show to have happened first.
     */
    private ProgressDialog pd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A missing extras bundle throws here and finish is requested. onCreate still runs to
            // its end, so the layout is set and GetEnquete starts with whatever id the new Enquete
            // holds.
            enquete.setIdEnquete(this.getIntent().getExtras().getInt("id"));
        }
        catch(Exception ex){
            ex.printStackTrace();
            finish();
        }

        setContentView(R.layout.activity_enquete);

        findViewById(R.id.bCancelarResposta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                finish();
            }
        });

        findViewById(R.id.bEnviarResposta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh Sender is needed per click because an AsyncTask instance can be executed
                // only once.
                new Sender().execute(0);
            }
        });
        findViewById(R.id.bResultado).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the results page with the same "tipo" and "idEnquete" extras that
                // EnquetesActivity sends for closed polls.
                Intent i = new Intent(EnqueteActivity.this, NoticiaActivity.class);
                i.putExtra("tipo", "enquete");
                i.putExtra("idEnquete", enquete.getIdEnquete());
                startActivity(i);
            }
        });
        try {
            new GetEnquete().execute(0);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    // Tasks
    public class GetEnquete extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected void onPreExecute(){
            showProgressDlg("Carregando enquete...");
        }

        @Override
        protected Integer doInBackground(Integer... urls) {
            // The poll object is swapped out on the worker thread, and onPostExecute reads the new
            // one. getEnquete returns null when no poll was found, which onPostExecute reports.
            enquete = Enquetes.getEnquete(getApplicationContext(), enquete.getIdEnquete());
            return enquete == null ? 0 : enquete.getRespostas().size();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(Integer result) {
            if(enquete != null) {
                ((TextView) findViewById(R.id.tvPerguntaEnquete)).setText(enquete.getPergunta());

                ((TextView) findViewById(R.id.tvPromocao)).setText(enquete.getPromocao());

                // A blank prize (spaces only count as blank because of trim) hides the row and
                // collapses it to zero height and padding. INVISIBLE alone would still reserve its
                // space in the layout.
                if(enquete.getPremio().trim().length() == 0){
                    TextView tv = (TextView) findViewById(R.id.tvPremio);
                    tv.setVisibility(View.INVISIBLE);
                    tv.setPadding(0, 0, 0, 0);
                    tv.setHeight(0);
                }
                else{
                    ((TextView) findViewById(R.id.tvPremio)).setText("Premiação: "+enquete.getPremio());
                }

                RadioGroup rg = (RadioGroup) findViewById(R.id.rgOpcoesEnquete);
                // Adds one button per answer, in list order. Sender maps the checked child's index
                // straight back into getRespostas, so the group must hold only these buttons, in
                // this order.
                RadioButton[] rb = new RadioButton[enquete.getRespostas().size()];
                for(int i=0; i<enquete.getRespostas().size(); i++) {
                    rb[i] = new RadioButton(getApplicationContext());
                    rb[i].setText(enquete.getRespostas().get(i).getResposta());
                    rb[i].setTextColor(Color.BLACK);
                    rg.addView(rb[i]);
                }
                String telefone = Util.getPhoneNumber(getApplicationContext());
                EditText et = (EditText) findViewById(R.id.etTelefone);
                // A number found on the device fills the field and locks it. When none is found,
                // the field stays empty and editable for the user to type one.
                et.setEnabled(telefone.trim().length() > 0 ? false : true);
                et.setText(telefone);

                // Voting is possible only while the poll is neither closed nor already answered.
                // Results open only once it has been answered.
                findViewById(R.id.bEnviarResposta).setEnabled(enquete.isFechada() || enquete.isRespondida() ? false : true);
                findViewById(R.id.bResultado).setEnabled(enquete.isRespondida());

                hideProgressDlg();

                String alerta = enquete.getAlerta();
                // The alert is shown as a long toast. Elsewhere in this class a non-empty alert also
                // makes the phone number mandatory.
                if(alerta.trim().length() > 0) Util.toast(getApplicationContext(), alerta, Toast.LENGTH_LONG);
            }
            else{
                Util.toast(getApplicationContext(), "Nenhuma enquete encontrada", Toast.LENGTH_LONG);
                finish();
            }
        }
    }

    /**
     * Validates the vote in onPreExecute and clears ok on any failed check. doInBackground then
     * skips the request, and onPostExecute only closes the dialog, so the user can fix the input
     * and press send again.
     */
    private class Sender extends AsyncTask<Integer, Integer, Integer> {
        String telefone;
        HttpResponse response;
        /**
         * The client and request are built with the task, so each Sender makes at most one
         * request, and the finally block shuts its connection manager down whichever way
         * doInBackground exits.
         */
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost("https://www.escola-votos.example/app/responderEnquete.php");
        /**
         * Starts true and is set false by either validation check. Both checks run, so a missing
         * answer and a missing phone can each show their own toast.
         */
        boolean ok = true;
        int id_resposta;
        String responseStr = "";

        @Override
        protected void onPreExecute(){
            showProgressDlg("Salvando Resposta...");
            RadioGroup rg = (RadioGroup) findViewById(R.id.rgOpcoesEnquete);
            int radioButtonID = rg.getCheckedRadioButtonId();
            View radioButton = rg.findViewById(radioButtonID);
            // When nothing is checked, the id is -1, findViewById returns null and indexOfChild
            // gives -1. The get below then throws IndexOutOfBoundsException, which asks for an answer.
            int index = rg.indexOfChild(radioButton);
            try {
                id_resposta = enquete.getRespostas().get(index).getIdResposta();
                Log.e("IDRESP", String.valueOf(id_resposta));
            }
            catch (IndexOutOfBoundsException e){
                Util.toast(getApplicationContext(), "É necessário selecionar uma resposta.");
                ok = false;
            }
            // The number is read from the field even when it was locked with the device's number,
            // so the field's text is what gets sent.
            telefone = ((EditText) findViewById(R.id.etTelefone)).getText().toString();
            // A non-empty alert makes the phone mandatory. A number made only of spaces counts as
            // missing because of trim.
            if(!enquete.getAlerta().isEmpty()){
                if(telefone.trim().isEmpty()){
                    Util.toast(getApplicationContext(), "O número do telefone é obrigatório");
                    ok = false;
                }
            }
        }

        @Override
        protected Integer doInBackground(Integer... urls) {
            try {
                if (ok) {// Dados do envio
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("id_resposta", String.valueOf(id_resposta)));
                    nameValuePairs.add(new BasicNameValuePair("telefone", telefone));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    // Faz a requisicao e obtem resposta
                    response = httpclient.execute(httppost);
                    try {
                        responseStr = EntityUtils.toString(response.getEntity());
                    }
                    catch(ParseException e) {
                        Util.toast(EnqueteActivity.this, "Ocorreu um erro ao salvar seu voto. Tente novamente");
                    }
                    catch(IOException e) {
                        Util.toast(EnqueteActivity.this, "Ocorreu um erro ao salvar seu voto. Tente novamente");
                    }
                    // Returns 1 once the server answered, even if reading the body failed. In that
                    // case responseStr stays empty.
                    return 1;
                }
            } catch (ClientProtocolException e) {

            } catch (IOException e) {

            } finally {
                httpclient.getConnectionManager().shutdown();
            }
        // Reached when validation failed and no request was made, or when the request threw a
        // protocol or I/O error.
        return 0;
        }

        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(Integer result){

            // ok false means no request was sent, so the screen stays open for another try.
            if(!ok) {
                hideProgressDlg();
            } else {
                // Result 0 with ok true means the request failed. The screen stays open so the
                // vote can be sent again.
                if(result == 0){
                    Util.toast(EnqueteActivity.this, "Ocorreu um erro ao salvar seu voto. Tente novamente");
                } else{
                    // Results are enabled only for this exact reply text. Any reply the server
                    // sends is shown as a long toast, and then the screen closes.
                    findViewById(R.id.bResultado).setEnabled(responseStr.equals("Voto computado com sucesso!"));
                    Util.toast(EnqueteActivity.this, responseStr, Toast.LENGTH_LONG);
                    hideProgressDlg();
                    finish();
                }
                hideProgressDlg();
            }
        }
    }

    public void showProgressDlg(String msg){
        // Each call makes a new spinner that cannot be cancelled, so the back key cannot dismiss
        // it while a task is running.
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
