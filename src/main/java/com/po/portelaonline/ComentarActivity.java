/*
 * Collects a comment or blessing request from a form and posts it as URL-encoded form fields.
 * Three AsyncTasks share the activity's fields. Estados fills the state spinner. Picking a state
 * stores its id in EstadoSelecionado and starts Cidades, which fills the city spinner for that
 * state, and the comment button starts Sender. Spinner positions index straight into the estados
 * and cidades lists, so each list is stored in its field just before its adapter is set, and
 * sending needs both lists loaded. The tipo "bencao" changes the title, hides the terms checkbox
 * and makes Sender always send the terms flag as accepted.
 */
package com.po.portelaonline;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.po.portelaonline.classes.Cidade;
import com.po.portelaonline.classes.Configs;
import com.po.portelaonline.classes.Estado;
import com.po.portelaonline.classes.EstadosCidades;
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
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ComentarActivity extends Activity {

	/**
	 * Shares its name with the Estados task class; where a simple name could mean either, Java
	 * picks this field over the class.
	 */
	public Spinner Estados;
	public Spinner Cidades;
	/**
	 * Id of the chosen state. The spinner listener writes it on the main thread, and Cidades reads
	 * it in the background.
	 */
	public int EstadoSelecionado;	
	/**
	 * Replaced each time the Estados task finishes; its positions match the items of the state
	 * spinner.
	 */
	public ArrayList<Estado> estados;
	public ArrayList<Cidade> cidades;
	/**
	 * Each showProgressDlg call replaces this dialog, so hideProgressDlg closes only the latest
	 * one.
	 */
	public ProgressDialog pd;    
	public int idNoticia;
	public String tipo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comentar);

		this.Estados = (Spinner) findViewById(R.id.spEstado);
		this.Cidades = (Spinner) findViewById(R.id.spCidade);

		Bundle b = getIntent().getExtras();
		// getInt returns 0 when the extra is missing.
		this.idNoticia = b.getInt("idNoticia");
		this.tipo = b.getString("tipo");
		
		// When Estados sets its adapter, the spinner selects its first item, which fires the
		// listener below and loads that state's cities.
		new Estados().execute(0); 
		
		this.Estados.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes estados, which Estados.onPostExecute stored before setting the
				// adapter.
				Estado e = estados.get(position);
				EstadoSelecionado = e.getIdEstado();
				// Each selection starts a new Cidades task that reads EstadoSelecionado when it
				// runs in the background.
				new Cidades().execute(0);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		findViewById(R.id.btnComentar).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new Sender().execute(0);
			}
		});
		
        // For "bencao" the checkbox is hidden, since Sender sends the terms flag as "1" anyway.
        if(this.tipo.equals("bencao")){
        	this.setTitle("Peça uma bênção ou oração");
        	this.findViewById(R.id.cbTermos).setVisibility(View.INVISIBLE);
        }else{
        	this.setTitle("Participe e comente esta notícia");
        	this.findViewById(R.id.cbTermos).setVisibility(View.VISIBLE);
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates no menu items.
		return true;
	}

	public void showProgressDlg(String msg){
		pd = new ProgressDialog(this);
		pd.setCancelable(false);
		pd.setMessage(msg);
		pd.setIndeterminate(true);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.show();
	}

	public void hideProgressDlg(){
		pd.dismiss();		
	}

	private class Estados extends AsyncTask<Integer, Integer, Integer> {

		/**
		 * Filled in the background and then copied to the activity field on the main thread in
		 * onPostExecute.
		 */
		ArrayList<Estado> estados;
		@Override
		protected void onPreExecute() {
			showProgressDlg("Carregando Estados...");
		}

		@Override
		protected Integer doInBackground(Integer... param) {
			estados = EstadosCidades.getEstados(getApplicationContext());
			return 0;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		@Override
		protected void onPostExecute(Integer result) {
			// The field is set before the adapter, so the selection listener's
			// estados.get(position) reads the new list.
			ComentarActivity.this.estados = estados;
			List<String> SpinnerArray =  new ArrayList<String>();
			Estado e;

			for(int i = 0; i < this.estados.size(); i++){
				e = this.estados.get(i);
				SpinnerArray.add(e.getNomeEstado());
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					ComentarActivity.this, android.R.layout.simple_spinner_item, SpinnerArray);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 

			ComentarActivity.this.Estados.setAdapter(adapter);

			hideProgressDlg();
		}		
	}

	private class Cidades extends AsyncTask<Integer, Integer, Integer> {

		/**
		 * Holds the cities of the state chosen when the task started.
		 */
		ArrayList<Cidade> cidades;
		@Override
		protected void onPreExecute() {
			showProgressDlg("Carregando Cidades...");
		}

		@Override
		protected Integer doInBackground(Integer... param) {
			cidades = EstadosCidades.getCidades(getApplicationContext(),String.valueOf(EstadoSelecionado));
			return 0;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		@Override
		protected void onPostExecute(Integer result) {
			// Set before the adapter, so Sender's lookup by spinner position uses the list that
			// matches the spinner.
			ComentarActivity.this.cidades = this.cidades;
			List<String> SpinnerArray =  new ArrayList<String>();
			Cidade c;

			for(int i = 0; i < cidades.size(); i++){
				c = cidades.get(i);
				SpinnerArray.add(c.getNomeCidade());
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					ComentarActivity.this, android.R.layout.simple_spinner_item, SpinnerArray);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 

			ComentarActivity.this.Cidades.setAdapter(adapter);

			hideProgressDlg();
		}		
	}

	private class Sender extends AsyncTask<Integer, Integer, Integer> {
		/**
		 * Each Sender gets its own client and request, and a new Sender is made for every button
		 * tap.
		 */
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("https://www.sambanews.example/site/comentario_enviar.php");
		HttpResponse response;
		String nome; String email;
		String estado;  String cidade;
		String comentario;
		String tdu; String noticia;
		
		@Override
		protected void onPreExecute() {
			showProgressDlg("Enviando Comentário...");
			// The form is read in onPreExecute because views may only be touched on the main
			// thread; doInBackground then uses these copies.
			nome = ((TextView)findViewById(R.id.etNome)).getText().toString();
			email = ((TextView)findViewById(R.id.etEmail)).getText().toString();
			// Sends the ids of the selected state and city, looked up by spinner position, not
			// their display names.
			estado = String.valueOf(estados.get(Estados.getSelectedItemPosition()).getIdEstado());
			cidade = String.valueOf(cidades.get(Cidades.getSelectedItemPosition()).getIdCidade());
			comentario = ((TextView)findViewById(R.id.etComentario)).getText().toString();
			if(tipo.equals("bencao")){
				tdu = "1";
			}else{
				// The terms flag is "1" when the box is checked and "0" otherwise.
				tdu = ((CheckBox)findViewById(R.id.cbTermos)).isChecked() ? "1" : "0";
			}
			noticia = String.valueOf(idNoticia);
		}
		
		@Override
		protected Integer doInBackground(Integer... param) {
			Integer result = 0;
			try {
				Configs conf = new Configs(getApplicationContext());
		        // The capacity of 2 is only a starting size; the list grows to hold every field.
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		        nameValuePairs.add(new BasicNameValuePair("nome", nome));
		        nameValuePairs.add(new BasicNameValuePair("email", email));
		        nameValuePairs.add(new BasicNameValuePair("estado", estado));
		        nameValuePairs.add(new BasicNameValuePair("cidade", cidade));
		        nameValuePairs.add(new BasicNameValuePair("comentario", comentario));
		        nameValuePairs.add(new BasicNameValuePair("tdu", tdu));
		        nameValuePairs.add(new BasicNameValuePair("noticia", noticia));
		        // Fixed values sent unchanged with every request, along with the app flag and the
		        // device id from Configs.
		        nameValuePairs.add(new BasicNameValuePair("captcha", "VZlWzVFbaNlUspFWjdUMXJVboVVVB1TP"));
		        nameValuePairs.add(new BasicNameValuePair("capt", "97910"));
		        nameValuePairs.add(new BasicNameValuePair("app", "1"));
		        nameValuePairs.add(new BasicNameValuePair("simSerial", conf.getDeviceId()));
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		        // Any completed request counts as result 1, whatever its HTTP status; only
		        // protocol or I/O exceptions give 0.
		        response = httpclient.execute(httppost);
		        // The body is read here, off the main thread; onPostExecute reads it from memory.
		        response.setEntity(new BufferedHttpEntity(response.getEntity()));
		        result = 1;
		    } catch (ClientProtocolException e) {
		    	result =  0;
			} catch (IOException e) {
				result =  0;
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			
			return result;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		@Override
		protected void onPostExecute(Integer result) {
			String responseStr = "";
			try {
				// no response when the request failed
				if(response != null){
					// The body text is what the success toast shows to the user.
					responseStr = EntityUtils.toString(response.getEntity());
				}
			} catch (ParseException e) {
				Util.toast(ComentarActivity.this, "Ocorreu um erro ao salvar seu omentário. Tente novamente");
			} catch (IOException e) {
				Util.toast(ComentarActivity.this, "Ocorreu um erro ao salvar seu omentário. Tente novamente");
			}
			// Result 0 shows the generic error toast; otherwise the server's body text is shown as
			// a long toast.
			if(result==0){
				Util.toast(ComentarActivity.this, "Ocorreu um erro ao salvar seu omentário. Tente novamente");
			}else{
				Util.toast(ComentarActivity.this, responseStr, Toast.LENGTH_LONG);
    			hideProgressDlg();
			}
			// Runs on both branches, so the spinner closes whether or not sending worked.
			hideProgressDlg();
		}		
	}
}
